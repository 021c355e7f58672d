/*
 * Watches incoming SMS for a fixed prefix and end marker, takes the message id between them and
 * asks the HTTP controller to fetch the matching record. When the client status is 0, it first
 * registers itself for HTTP events; on completion it parses the reply, stores it as an SMS message
 * record and, if still in status 0, sets status 1 and opens StartActivity with the fetched data.
 * Listeners are removed again on completion or failure.
 */
package com.cmcc.mv.ui.other;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.telephony.SmsMessage;

import com.cmcc.mobilevideo.MVApplication;
import com.cmcc.mobilevideo.StartActivity;
import com.cmcc.mv.cs.controller.CacheIndexParcelable;
import com.cmcc.mv.cs.controller.Controller;
import com.cmcc.mv.cs.controller.GlobalSetting;
import com.cmcc.mv.cs.controller.MyLogger;
import com.cmcc.mv.cs.controller.MyPreference;
import com.cmcc.mv.cs.listener.HttpEventListener;
import com.cmcc.mv.cs.model.CacheIndex;
import com.cmcc.mv.cs.model.Video;

import java.util.Map;

public class SMSReceiver extends BroadcastReceiver implements HttpEventListener {


    private MyLogger logger = MyLogger.getLogger();
    private MVApplication app = null;
    private Controller c = null;
    private Context context;
    /**
     * The prefix's only equals sign is its last character, which the id extraction below relies
     * on.
     */
    private String SMS_START_FLAG = "SM"+"1:1;Ay;Hoff;Cmain;TsmsListenerID=";
    private String SMS_END_FLAG = ";NonRecommend;";
    @Override
    public void onReceive(Context cxt, Intent intent) {
        app = MVApplication.getInstance();
        c = app.getController();
        context = cxt;
        Bundle bundle = intent.getExtras();
        SmsMessage[] msgs = null;
        String msgStr = null;
        // 如果bundle不等于null，就意味着有消息进来
        if (bundle != null) {
            // A long SMS arrives as several PDUs; their bodies are joined in order so the markers
            // can span parts.
            Object[] pdus = (Object[]) bundle.get("pdus");
            msgs = new SmsMessage[pdus.length];
            logger.i("msgs.length:" + msgs.length);
            for (int i = 0; i < msgs.length; i++) {
                msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                logger.i("getOriginatingAddress:" + msgs[i].getOriginatingAddress());
                msgStr = (msgStr == null ? "" : msgStr) + msgs[i].getMessageBody();
                logger.i("msgs[i].getMessageBody():" + msgStr);
            }

            if (msgStr != null && msgStr.startsWith(SMS_START_FLAG) && msgStr.contains(SMS_END_FLAG)) {
                // indexOf("=") lands on the end of the prefix, so the id is the text up to the
                // first end marker: a body of the prefix, "42" and ";NonRecommend;" yields "42".
                String msgId = msgStr.substring(msgStr.indexOf("=") + 1, msgStr.indexOf(SMS_END_FLAG));
                logger.d("--msgid---"+msgId);
                CacheIndex index = new CacheIndex(Contants.SERVER_URL_MSG + Uri.encode(msgId), 3, -1, 13, "special_jsp");
                // 0: client not logged in yet
                if (GlobalSetting.CLIENT_CURRENT_STATUS == 0) {
                    // Registration comes before createTask so that events for this task can reach
                    // this receiver.
                    addEventToHttpAndSystem();
                }
                c.getHttpController().createTask(index);
            }
        }
    }


    @Override
    public void handleHttpEvent(Message msg) {
        CacheIndex task = (CacheIndex) msg.obj;
        // Only tasks whose flushType is 13 are handled; the logs mark 3002 as start, 3003 as
        // complete and 3004 as fail.
        if (task != null && task.flushType == 13) {
            switch (msg.what) {
                case 3002:
                    logger.i("sms  http  start");
                    break;
                case 3003:
                    logger.i("sms   http  complete");
                    doHttpComplete((CacheIndex)msg.obj);
                    // Listeners are removed after both completion and failure, so each registered
                    // fetch ends with this receiver unregistered.
                    deleteEventFromHttpAndSystem();
                    break;
                case 3004:
                    logger.i("sms   http  fail");
                    deleteEventFromHttpAndSystem();
                    if(GlobalSetting.CLIENT_CURRENT_STATUS==0){
                        UIUtils.exitMobileVideoIncludeNet(null, false);
                    }
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Uses the context saved by onReceive, so it depends on onReceive having run on this instance.
     */
    private void doHttpComplete(CacheIndex index) {
        if (index != null && index.flushType == 13 && index.xmlData != null) {
            Map<String, Object> dataMap = MVApplication.getInstance().getController().parseXML(index.xmlData, 7);

            index.dataMap = dataMap;
            // Both keys must be present; otherwise nothing is saved and no activity is opened.
            if (dataMap.containsKey("phonenumber") && dataMap.containsKey("videoContent")) {
                logger.d("---save--sms---");

                Video cont = (Video)dataMap.get("videoContent");
                String number = (String)dataMap.get("phonenumber");
                com.cmcc.mv.cs.model.Message msg = new com.cmcc.mv.cs.model.Message();
                msg.msgName=cont.name;
                msg.msgNumber=number;
                msg.msgUrl=index.cacheUrl;
                msg.parseXmlType=index.parseXmlType;
                msg.msgVersion=index.cacheVersion;
                msg.msgLong=index.cacheLong;
                msg.xmlData=index.xmlData;
                msg.isRead = "0";
                // Delete runs before save, so a record matched by the delete is replaced rather
                // than kept beside the new one.
                MVApplication.getInstance().getController().getDatabase().deleteSmsCacheIndexByTName(msg,true);
                MVApplication.getInstance().getController().getDatabase().saveSmsCacheIndex(msg,true);
                //继续执行后续操作
                if (GlobalSetting.CLIENT_CURRENT_STATUS == 0) {
                    // Status moves to 1 and is persisted before the activity starts, so later SMS
                    // arrivals skip the status-0 steps.
                    GlobalSetting.CLIENT_CURRENT_STATUS = 1;
                    MyPreference.getInstance(context).storeLoginSMS(GlobalSetting.CLIENT_CURRENT_STATUS);
                    Intent in=new Intent(context, StartActivity.class);
                    CacheIndexParcelable cp=new CacheIndexParcelable(index);
                    in.putExtra("intent_to_next_page",cp);
                    // Starting an activity from a non-activity context such as a receiver's
                    // requires FLAG_ACTIVITY_NEW_TASK.
                    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(in);
                } else {
                	logger.d("in login page do nothing on sms come in");
                }

            } else {
            	logger.d("--------data-----is------not----correct------");
            }
        }
    }


    /**
     * Registers the same five event codes that deleteEventFromHttpAndSystem removes;
     * handleHttpEvent acts on 3002, 3003 and 3004 and ignores the rest.
     */
    public void addEventToHttpAndSystem() {
        Controller c = MVApplication.getInstance().getController();
        c.addHttpEventListener(3002, this);
        c.addHttpEventListener(3005, this);
        c.addHttpEventListener(3003, this);
        c.addHttpEventListener(3004, this);
        c.addHttpEventListener(3006, this);
    }

    public void deleteEventFromHttpAndSystem() {
        Controller c = MVApplication.getInstance().getController();
        c.removeHttpEventListener(3002, this);
        c.removeHttpEventListener(3005, this);
        c.removeHttpEventListener(3003, this);
        c.removeHttpEventListener(3004,this);
        c.removeHttpEventListener(3006, this);
    }
}
