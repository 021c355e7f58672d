/*
 * Turns each incoming XMPP message into one "from|subject|body" string and, for chat-type
 * messages, hands it to the native layer through VenusActivity as event 12. A single shared
 * instance is created lazily by getInstance.
 */
package com.calnolor.video.msgpush.androidpn;

import com.calnolor.video.Util;
import com.calnolor.video.VenusActivity;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

public class MyImPacketListener implements PacketListener {
	private static MyImPacketListener sInstance=null; 
	public static MyImPacketListener getInstance(){
		if( sInstance == null ){
			sInstance = new MyImPacketListener(); 
		}
		return sInstance;
    }
	public void processPacket(Packet packet) {
		Util.Trace("MyImPacketListener connection" + XmppManager.getConnection());
		Util.Trace("IM");
		if (packet!=null){
			Message m =(Message) packet;
			if(m.getType() == Message.Type.chat){
				Util.Trace("==MyPacketListener==from:"+m.getFrom()+",to:"+m.getTo()+",body:"+m.getBody());	
			}
	    	String  RecvBody = ((Message)packet).getBody();
	    	String RecvFrom = ((Message)packet).getFrom();
	    	String RecvSubject = ((Message)packet).getSubject();
	    	String RecvMessage = null;
	    	// Java string concatenation writes a missing part as "null", so a chat from "a@host"
	    	// with no subject and body "hi" becomes "a@host|null|hi".
	    	RecvMessage = RecvFrom+"|"+RecvSubject+"|"+RecvBody;
	    	if(((Message)packet).getType() == Message.Type.chat){
	    		Util.Trace("message.getType()" + ((Message)packet).getType());
	    		Util.Trace("RecvMessage " + RecvMessage);
	    		if (RecvMessage != null) {
	        		VenusActivity.getInstance().nativesendeventstring(12, RecvMessage);
	        	}	
	    	}
	    	Util.Trace("RecvMessage1 " + RecvMessage);
		}
	}
}
