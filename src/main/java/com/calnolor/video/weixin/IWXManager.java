/*
 * Shares content through the WeChat open SDK, creating and registering one API object per Context.
 * Each share method fills a WXMediaMessage, adds a thumbnail where one is needed, and passes the
 * message to send. send wraps the message in a request, picks the scene and returns sendReq's
 * result to the caller.
 */
package com.calnolor.video.weixin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.calnolor.video.MyApplication;
import com.calnolor.video.Util;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享: sends text, an image or a web page to a WeChat chat (timeline false) or to moments
 * (timeline true) through the WeChat open SDK, under the app id of string weixin_app_id.
 */
public class IWXManager {
	private static final int THUMB_SIZE = 150;
	private static IWXManager instance = null;
	private final Context mContext;
	private final IWXAPI api;

	private IWXManager(Context context) {
		mContext = context;
		String appId = MyApplication.getInstance().getResString("weixin_app_id");
		api = WXAPIFactory.createWXAPI(context, appId);
		// The app is registered once here, before any sendReq.
		api.registerApp(appId);
	}

	public static synchronized IWXManager getInstance(Context context) {
		// A different Context gets a new API object; the same one reuses the cached object.
		if (instance == null || instance.mContext != context) {
			instance = new IWXManager(context);
		}
		return instance;
	}

	public boolean shareText(String text, boolean timeline) {
		WXTextObject textObject = new WXTextObject();
		textObject.text = text;
		WXMediaMessage msg = new WXMediaMessage(textObject);
		msg.description = text;
		return send("text", msg, timeline);
	}

	public boolean shareImage(String path, boolean timeline) {
		WXImageObject imageObject = new WXImageObject();
		imageObject.setImagePath(path);
		WXMediaMessage msg = new WXMediaMessage(imageObject);
		msg.thumbData = thumb(path);
		return send("img", msg, timeline);
	}

	public boolean shareWebPage(String url, String title, String imagePath, String description, boolean timeline) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;
		msg.thumbData = thumb(imagePath);
		return send("webpage", msg, timeline);
	}

	private boolean send(String type, WXMediaMessage msg, boolean timeline) {
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction is the type plus the current milliseconds, for example "img" followed by
		// the time, so it is unique unless two shares of one type fall in the same millisecond.
		req.transaction = type + System.currentTimeMillis();
		req.message = msg;
		req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		boolean sent = api.sendReq(req);
		Util.Trace("[IWXManager]..." + type + " timeline=" + timeline + " sent=" + sent);
		return sent;
	}

	// 缩略图, 图片读不出时没有
	private static byte[] thumb(String path) {
		Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return null;
		}
		// The image is squeezed to 150 by 150 whatever its shape.
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG at quality 85 keeps the thumbnail bytes small.
		scaled.compress(Bitmap.CompressFormat.JPEG, 85, out);
		return out.toByteArray();
	}
}
