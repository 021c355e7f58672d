/*
 * Chat listener that only traces incoming messages and forwards nothing. For chat-type messages it
 * builds the same "from|subject|body" string used by the packet listener; for any other type that
 * string stays null in the trace.
 */
package com.calnolor.video.msgpush.androidpn;

import com.calnolor.video.Util;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.packet.Message;

public class MyMessageListeners implements MessageListener{
	public void processMessage(Chat chat, Message message) {
		String RecvMessage = null;
		String RecvBody = message.getBody();
		String RecvFrom = message.getFrom();
		String RecvSubject = message.getSubject();
		if(message.getType() == Message.Type.chat){
			Util.Trace("message.getType()" + message.getType());
			RecvMessage = RecvFrom+"|"+RecvSubject+"|"+RecvBody;
			Util.Trace("RecvMessage " + RecvMessage);

		}	
		Util.Trace("RecvMessage11 " + RecvMessage);
		
		Util.Trace("getFrom " + message.getFrom()+ "getTo " +message.getTo() + "getType " +message.getType() + "getSubject " +message.getSubject());
        Util.Trace("body: " + message.getBody());
	}
}
