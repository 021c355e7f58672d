package com.cmcc.mv.cs.controller;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads small XML replies and config files by tag name. A document that does not parse
 * reads as one without any tag.
 */
public class XMLParserAPN
{
	private static final MyLogger logger = MyLogger.getLogger();

	private Document mDocument = null;

	public XMLParserAPN(byte[] data)
	{
		this(data == null ? null : new ByteArrayInputStream(data));
	}

	public XMLParserAPN(InputStream is)
	{
		if (is == null)
		{
			return;
		}
		try
		{
			mDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
		}
		catch (Exception e)
		{
			logger.e(e);
		}
	}

	/**
	 * @return the text of the first element with this tag, or null
	 */
	public String getValueByTag(String tag)
	{
		Node node = firstNode(tag);
		return node == null ? null : node.getTextContent().trim();
	}

	/**
	 * @return child element name to text, of the first element with this tag; empty when
	 *         there is none
	 */
	public Map<String, String> getDataByTag(String tag)
	{
		Map<String, String> map = new HashMap<String, String>();
		Node node = firstNode(tag);
		if (node != null)
		{
			NodeList children = node.getChildNodes();
			for (int i = 0; i < children.getLength(); i++)
			{
				Node child = children.item(i);
				if (child.getNodeType() == Node.ELEMENT_NODE)
				{
					map.put(child.getNodeName(), child.getTextContent().trim());
				}
			}
		}
		return map;
	}

	private Node firstNode(String tag)
	{
		if (mDocument == null)
		{
			return null;
		}
		NodeList list = mDocument.getElementsByTagName(tag);
		return list.getLength() > 0 ? list.item(0) : null;
	}
}
