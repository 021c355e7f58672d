/*
 * Passes share requests by action name to IWXManager, turning the integer target flag into a
 * boolean, and answers an install check for package com.tencent.mm. mContext is taken from
 * VenusActivity.appActivity when the object is constructed and is handed to each
 * IWXManager.getInstance call.
 */
package com.calnolor.video.weixin;

import android.content.Context;
import android.content.pm.PackageManager;

import com.calnolor.video.Util;
import com.calnolor.video.VenusActivity;
import com.calnolor.video.luatojava.base.LuaContent;
import com.calnolor.video.luatojava.base.LuaResult;

import org.json.JSONArray;
import org.json.JSONException;

public class WXObserver extends LuaContent {
	
	private static final String TAG = "WXObserver";
	private static final String ACTION_ShareWebPage = "shareWebPage";
	private static final String ACTION_ShareText = "shareText";
	private static final String ACTION_ShareImage = "shareImage";
	private static final String ACTION_CHECK_WEIXIN = "checkWeixinExist";

	public Context mContext = null;
	/**
	 * Created on the first getInstance call when still null.
	 */
	private static WXObserver instance = null;
	
	public static WXObserver getInstance(){
		if(instance == null){
			instance = new WXObserver();
		}
		return instance;
	}

	/**
	 * Reads appActivity only once, so an instance keeps whatever value that field held at
	 * construction time.
	 */
	public WXObserver() {
		mContext = VenusActivity.appActivity;
	}

	/**
	 * Argument order per action: shareText takes text and flag; shareImage takes path and flag;
	 * shareWebPage takes url, title, image path, dest and flag. Unmatched actions fall through to
	 * an OK result with an empty message rather than INVALID_ACTION.
	 */
	@Override
	public LuaResult execute(String action,JSONArray args,String callbackId) {
		
		LuaResult.Status status = LuaResult.Status.OK;
		LuaResult result = null;
		String msg = "";	
		Util.Trace("action ="+action+"...callbackId=="+callbackId);
		try{
			if(action.equals(ACTION_ShareText)){
				shareText(args.getString(0),args.getInt(1));
			}
			else if(action.equals(ACTION_ShareImage)){
				shareImage(args.getString(0),args.getInt(1));
			}
			else if(action.equals(ACTION_ShareWebPage)){
				shareWeb(args.getString(0),args.getString(1),args.getString(2),args.getString(3),args.getInt(4));
			}
			else if(action.equals(ACTION_CHECK_WEIXIN)){
				// The boolean is appended as "true" or "false".
				msg += checkWeixinExist();
			}
				
			result =new LuaResult(status,msg);
		}catch (JSONException e) {
			result=new LuaResult(LuaResult.Status.JSON_EXCEPTION);
		}
		return result;		
	}
	
	/**
	 * A flag of 0 maps to false; any other value, negatives included, maps to true. The same
	 * mapping applies in shareImage and shareWeb.
	 */
	private void shareText(String text,int isFriendCircle){
		Util.Trace("[WXshare]text=="+text);
		if(isFriendCircle == 0)
				IWXManager.getInstance(mContext).shareText(text,false);
		else
				IWXManager.getInstance(mContext).shareText(text,true);
	}
	
	private void shareImage(String path,int isFriendCircle){
        Util.Trace("[WXshare]image=="+path);
		if(isFriendCircle == 0)
				IWXManager.getInstance(mContext).shareImage(path,false);
		else
				IWXManager.getInstance(mContext).shareImage(path,true);
	}
	
	private void shareWeb(String url,String title,String imagePath,
			String dest, int isFriendCircle){
        
        Util.Trace("[WXshare]title=="+title+"...imagePath=="+imagePath+"...dest=="+dest);
        
		if(isFriendCircle == 0)
				IWXManager.getInstance(mContext).shareWebPage(url,title,imagePath,dest, false);
		else
				IWXManager.getInstance(mContext).shareWebPage(url,title,imagePath,dest, true);
	}
	
	/**
	 * Queries with GET_UNINSTALLED_PACKAGES, so a package that was uninstalled with its data kept
	 * can still count as present.
	 */
	private boolean checkWeixinExist(){
        boolean rect = false;
       
        String packageName = "com.tencent.mm";
			try
			{
				// The result of getInstance is discarded; the package manager comes from
				// appActivity.
				VenusActivity.getInstance();
				PackageManager pm = VenusActivity.appActivity.getPackageManager();
				pm.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
				rect = true;
			}
			catch (PackageManager.NameNotFoundException e1)
			{
				rect = false;
		    }
        return rect;
	}
	

	/**
	 * Returns false for every action.
	 */
	@Override
	public boolean isSynch(String action) {
		return false;
	}

}
