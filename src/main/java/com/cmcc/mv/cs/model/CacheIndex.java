package com.cmcc.mv.cs.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One request of the client: its url and how it is cached, parsed and shown, the reply once
 * it came, and what the screen keeps beside it. HttpImpl keys its tasks by cacheUrlHashCode.
 */
public class CacheIndex implements Serializable, Cloneable
{
	private static final long serialVersionUID = 2925384715376623317L;

	public long id;

	public String cacheUrl;

	public int cacheUrlHashCode;

	/** 1, 2; 3 is never stored, 4 is purged on exit */
	public int cacheType;

	/** XmlUtils parse type, -1 for none */
	public int parseXmlType = -1;

	/** the screen's code for what to do with the reply */
	public int flushType;

	/** "jsp", "action", "file", "special_jsp", "update" or "upload" */
	public String httpType;

	public String cacheVersion;

	public byte[] xmlData;

	/** when the reply was stored, in server time */
	public long cacheLong;

	public boolean isExsitINDB;

	public boolean isAccessed;

	public boolean mIsCancled;

	public int httpRetryTimes = 3;

	public int errorCode;

	public String contentLength;

	public String contentType;

	public String apkDownloadProcess;

	public boolean mediaOutNeedFinish;

	public Map<String, Object> dataMap = new HashMap<String, Object>();

	public Map<String, Object> mustRemmenberInfo = new HashMap<String, Object>();

	public Map<String, String> postPair = new HashMap<String, String>();

	public CacheIndex()
	{
	}

	public CacheIndex(String cacheUrl, int cacheType, int parseXmlType, int flushType, String httpType)
	{
		this.cacheUrl = cacheUrl;
		this.cacheUrlHashCode = cacheUrl == null ? 0 : cacheUrl.hashCode();
		this.cacheType = cacheType;
		this.parseXmlType = parseXmlType;
		this.flushType = flushType;
		this.httpType = httpType;
	}

	@Override
	public CacheIndex clone()
	{
		try
		{
			return (CacheIndex) super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new AssertionError(e);
		}
	}

	@Override
	public String toString()
	{
		return "CacheIndex [cacheUrl=" + cacheUrl + ", cacheType=" + cacheType + ", parseXmlType="
				+ parseXmlType + ", flushType=" + flushType + ", httpType=" + httpType + "]";
	}
}
