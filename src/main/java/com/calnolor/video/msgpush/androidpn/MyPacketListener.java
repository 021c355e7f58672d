/*
 * Watches raw message packets by serializing each one back to XML and walking it with a pull
 * parser, looking for a body element that carries a "topic" attribute. When that attribute's first
 * '|'-separated part is "103", the whole raw XML is sent to the native layer as event 13. Other
 * elements are only traced or ignored. Parsing stops at the closing message tag or at the end of
 * the document, and any exception is printed and ends the walk.
 */
package com.calnolor.video.msgpush.androidpn;

import android.util.Xml;

import com.calnolor.video.Util;
import com.calnolor.video.VenusActivity;

import java.io.StringReader;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MyPacketListener implements PacketListener {
	
	public void processPacket(Packet packet) {
		Util.Trace("ServiceManager.xmppType" + ServiceManager.xmppType);
    	String rawxml = packet.toXML();
    	Util.Trace("PacketTypeFilter(Message.class),Message=" + rawxml);
    	
    	StringReader sr = new StringReader(rawxml);
    	XmlPullParser parser = Xml.newPullParser();
    	try {
			parser.setInput(sr);
			boolean done = false;
			while (!done) {
				int eventType = parser.next();
				Util.Trace("eventType=" + eventType);
				// Namespace and name are read for every event but only mean something on
				// START_TAG; on text events the name can be null, so elementName is used only
				// inside that branch.
				String nsp = parser.getNamespace();
				String elementName = parser.getName();
				Util.Trace("parser.getName()=" + parser.getName());
				if (eventType == XmlPullParser.START_TAG) {
					if (elementName.equals("subject")) {
			    		
					} else if (elementName.equals("body")) {
						// a body without attributes is point-to-point, otherwise it carries a "topic|nodeId" attribute
			    		int attributeCount = parser.getAttributeCount();
			    		if(attributeCount==0){
			    			Util.Trace("111111111 PTP bodyAttributeCount=" + attributeCount);
			    		}else{
			    			Util.Trace("11111111111 bodyAttributeCount=" + attributeCount);
			    			String topicNoid = parser.getAttributeValue(null, "topic");
		    				// The attribute must contain a '|': for "103|n1" topic becomes "103"
		    				// and nodeId "n1", while a value without one makes the index-1 lookup
		    				// throw, which the general catch below prints, ending the parse.
		    				String[] topicNoidTemp = topicNoid.split("\\|");
		    				String topic = topicNoidTemp[0];
		    				String nodeId = topicNoidTemp[1];
		    				Util.Trace("111111111 topic=" + topicNoid);
		    				Util.Trace("111111111 topicName=" + topic);
		    				Util.Trace("111111111 nodeId=" + nodeId);
		    				if(topic.equals("103")){
		    					Util.Trace("111111111 weifangtan process1111111111");
								VenusActivity.getInstance().nativesendeventstring(13, rawxml);
		    				}else{
		    					Util.Trace("111111111111111111 topicName=" + topic);
		    				}
			    			
			    		}
					} else if (elementName.equals("thread")) {
						Util.Trace("thread==" + parser.nextText());
					} else if (elementName.equals("error")) {
						
			    	}else if (elementName.equals("x") && nsp.equals("jabber:x:event")){
						
			    	}
				}else if(eventType == XmlPullParser.END_TAG){
			    	if(parser.getName().equals("message")){
			    		done = true;
			    	}
			    }else if(eventType == XmlPullParser.END_DOCUMENT){
			    	done =true;
			    	Util.Trace("eventType == XmlPullParser.END_DOCUMENT");
			    }
			}
    	} catch (XmlPullParserException e) {
    		e.printStackTrace();
    		
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
	}
}
