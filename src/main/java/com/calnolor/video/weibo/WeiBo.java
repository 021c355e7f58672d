/*
 * Handles share requests that arrive through execute, which picks a method by action name. The
 * methods send text or an image to another app through an explicit ACTION_SEND intent, or report
 * whether one of two known packages is installed. shareToApp looks up the target activity for a
 * package in module/sharecfg.xml under MyApplication.appAbsPath, copies JPEG or PNG images into
 * that directory, widens file permissions with chmod and checks the activity through testActivity
 * before launching. checkWeiboExist reassigns the static pk_weibo that share targets, so calling
 * it first changes which package share addresses. For the two com.sina packages, launch failures
 * are sent back through nativesendeventstring as a fixed JSON string.
 */
package com.calnolor.video.weibo;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Xml;

import com.calnolor.video.MyApplication;
import com.calnolor.video.Util;
import com.calnolor.video.VenusActivity;
import com.calnolor.video.luatojava.base.LuaContent;
import com.calnolor.video.luatojava.base.LuaResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;

public class WeiBo extends LuaContent{
	private static final String ACTION_SHARE = "share";
	private static final String ACTION_SHARE_TO_APP = "shareToApp";
	private static final String ACTION_CHECK_WEIBO = "checkWeiboExist";
	/**
	 * Holds the most recently constructed instance: getInstance creates one only when the field is
	 * null, and the constructor overwrites it on every new.
	 */
	private static WeiBo instance = null;
	/**
	 * Target package for share. checkWeiboExist reassigns it to whichever of the two package names
	 * is installed, checking com.sina.weibo first.
	 */
	private static String pk_weibo = "com.sina.weibo";
	
	public static WeiBo getInstance(){
		if(instance == null){
			instance = new WeiBo();
		}
		return instance;
	}
	
	public WeiBo(){
		instance = this;
	}
	

	/**
	 * Argument order per action: share takes text, image path and type; shareToApp takes text,
	 * image path, type and package name; checkWeiboExist takes none. A missing or mistyped
	 * argument raises JSONException and yields a JSON_EXCEPTION result. callbackId is not used.
	 */
	@Override
	public LuaResult execute(String action,JSONArray args,String callbackId) {
			
		LuaResult.Status status = LuaResult.Status.OK;
		LuaResult result = null;
		// Stays empty except for checkWeiboExist, whose boolean is appended as "true" or "false".
		String msg = "";		
		
		Util.Trace("action = "+action+", args = "+args.toString() );
		
		try {
			if (action.equals(ACTION_SHARE)) {				
				share(args.getString(0), args.getString(1),args.getInt(2));
			} 
			else if (action.equals(ACTION_CHECK_WEIBO)) {
				msg += checkWeiboExist();
			}
			else if (action.equals(ACTION_SHARE_TO_APP)) {
				shareToApp(args.getString(0), args.getString(1), args.getInt(2), args.getString(3));
			}
			else {
				status = LuaResult.Status.INVALID_ACTION;
				// Unknown actions return early with no message and skip the OK result built below.
				return new LuaResult(status);
			}
				result=new LuaResult(status, msg);
		}
		catch (JSONException e) {
			result=new LuaResult(LuaResult.Status.JSON_EXCEPTION);	 
		}
		return result;
		
	}
	
		
	/**
	 * Share with weibo.
	 * @param text
	 * @param imagePath
	 * @param type:  0--text,1--image
	 */
	private void share(String text, String imagePath,int type) {		
		Util.Trace("text = "+text + ", path = "+imagePath +", type = "+type);	
	     Intent intent = new Intent(Intent.ACTION_SEND);	   
	     intent.setType("image/*");	    
	     // The component is explicit, so the intent goes straight to this activity in pk_weibo. A
	     // missing package or activity makes startActivity throw, which lands in the catch below.
	     ComponentName comp = new ComponentName(pk_weibo,"com.sina.weibo.EditActivity");       
	     intent.putExtra(Intent.EXTRA_SUBJECT, "\u95ab\u590b\u5ae8\u9352\u55d5\u97e9\u93c2\u7470\u7d21");	     
	     intent.putExtra(Intent.EXTRA_TEXT, text);  
	     intent.setComponent(comp);
	    
	     // Any non-zero type counts as an image. The path is parsed as a URI exactly as given,
	     // without the copy step that shareToApp applies.
	     if(type !=0){
	    	 String pathName  = MyApplication.appAbsPath+"cache2";
	    	
	     	// Recursively sets mode 777 on the cache2 directory under the app path before the URI
	     	// is handed to another package.
	     	runCommand("chmod -R 777  "+pathName);
		    
		     Uri uri=Uri.parse(imagePath);	     
		     intent.putExtra(Intent.EXTRA_STREAM, uri);  
	     }	   
	     intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
	   
	     try{
	    	 VenusActivity.appActivity.startActivity(intent);	    	    	 
	     }catch(Exception e){
	    	 e.printStackTrace();
	    	 Util.Trace("sina weibo exception");	    	   	    	
				// Fixed failure payload sent to the native side; shareToApp builds the same
				// string.
				String strContent = "{\"success\":\"false\",\"weiboType\":\"SINA\",\"code\":\"0000\",\"desc\":\"\u935a\ue21a\u59e9\u93c2\u7248\u6c2e\u5bf0\ue1bc\u5d25\u6fb6\u8fab\u89e6\"}";
				Util.Trace("the strContent is =="+strContent);				
				VenusActivity.getInstance().nativesendeventstring(20, strContent);	    	
	     }
	}
	
	
	/**
	 * Runs one command string, which Runtime.exec splits on whitespace, then waits for it and
	 * closes its three streams. It returns true whenever no exception occurs, whatever the exit
	 * code, and false otherwise.
	 */
	private boolean runCommand(String cmd){		
		try{
			
			Process p = Runtime.getRuntime().exec(cmd);
			p.waitFor();
			p.getInputStream().close();
			p.getOutputStream().close();
			p.getErrorStream().close();
						
			Util.Trace("$$$The Command is : "+cmd);			
			return true;
		}catch(Exception e){
			Util.Trace("Unexpected error - " + e.getMessage());
		}
		return false;
	}
	
	/**
	 * The array form passes each element as exactly one argument, so a path containing spaces
	 * stays a single argument, unlike in the string overload.
	 */
	private boolean runCommand(String[] cmd){
		try{
			Process p = Runtime.getRuntime().exec(cmd);
			p.waitFor();
			p.getInputStream().close();
			p.getOutputStream().close();
			p.getErrorStream().close();
			Util.Trace("$$$The Command is : "+java.util.Arrays.toString(cmd));
			return true;
		}catch(Exception e){
			Util.Trace("Unexpected error - " + e.getMessage());
		}
		return false;
	}
	
	/**
	 * Compares canonical paths, so .. segments and symlinks are resolved first. Example: with base
	 * /data/app/x the prefix is /data/app/x/, so /data/app/x/share.png passes, while
	 * /data/app/xy/a.png fails because the separator is required. An IOException while
	 * canonicalising yields false.
	 */
	private boolean isInsideAppPath(String path){
		try{
			String base = new File(MyApplication.appAbsPath).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.equals(base) || target.startsWith(prefix);
		}catch(IOException e){
			return false;
		}
	}
	
	
	/**
	 * Share text or image and text to an app.
	 * @param text 
	 * @param imagePath 图片url or 本地路径
	 * @param type        1 = image and text, 0 = text only
	 * @param packageName
	 */
	private void shareToApp(String text, String imagePath,
			int type, String packageName) 
	{			
		// A missing or empty entry in sharecfg.xml ends the call silently: no intent is sent and
		// nothing is reported back.
		String activityName = getAcitvityNameFromXML(packageName);
			if (activityName==null || activityName.equals("")) return;		
						
			// Marks the app directory executable for all users, which lets other processes
			// traverse it to reach the copied image.
			new File(MyApplication.appAbsPath).setExecutable(true, false);
			
			// Only these exact lower-case and upper-case suffixes trigger a copy. Any other
			// extension, including mixed case such as .Jpg, keeps the original path.
			if(imagePath.endsWith(".jpg")||imagePath.endsWith(".JPG")||
					imagePath.endsWith(".jpeg")||imagePath.endsWith(".JPEG")){
				// The old copy is deleted first so the exists check below reflects only this copy.
				// If the source is missing or the copy fails, imagePath stays unchanged.
				new File(MyApplication.appAbsPath + "share.jpg").delete();
				copyFile(imagePath,MyApplication.appAbsPath + "share.jpg");
				if(new File(MyApplication.appAbsPath + "share.jpg").exists())
					imagePath = MyApplication.appAbsPath + "share.jpg";
			}else if(imagePath.endsWith(".png")||imagePath.endsWith(".PNG")){
				new File(MyApplication.appAbsPath + "share.png").delete();
				copyFile(imagePath,MyApplication.appAbsPath + "share.png");
				if(new File(MyApplication.appAbsPath + "share.png").exists())
					imagePath = MyApplication.appAbsPath + "share.png";
			}
			
			Util.Trace("~~~~~~text = "+text + ", path = "+imagePath +", type = "+type+", package = "+packageName);				
			Intent intent = new Intent(Intent.ACTION_SEND);			
			if (type == 0) { // text only			
				intent.setType("text/*");
			} else {
				intent.setType("image/*"); 
			}
			
			// For com.sina.weibog3 and com.qzone this may replace the configured activity with a
			// fallback class.
			String real_activity = testActivity(packageName, activityName);
			
			Util.Trace("the real activity is=="+real_activity);
			
			ComponentName comp = new ComponentName(packageName, real_activity);
			intent.putExtra(Intent.EXTRA_SUBJECT, "\u95ab\u590b\u5ae8\u9352\u55d5\u97e9\u93c2\u7470\u7d21");	
			intent.putExtra(Intent.EXTRA_TEXT, text);
			 intent.setComponent(comp);
			 
			 // A non-zero type attaches the image. The second chmod runs only when the image path
			 // lies inside the app directory, which holds after a successful JPEG or PNG copy
			 // above.
			 if(type !=0){
		    	 String pathName  = MyApplication.appAbsPath+"cache2";
		    	 
		    	 runCommand("chmod -R 777  "+pathName);
		    	 if(isInsideAppPath(imagePath)){
		    		 runCommand(new String[]{"chmod", "-R", "777", imagePath});
		    	 }
			     			     
			     Uri uri=Uri.parse(imagePath);		     
			     intent.putExtra(Intent.EXTRA_STREAM, uri);  
		     }
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									
			try {
				// For com.tencent.mobileqq the explicit intent is wrapped in a chooser before
				// launch.
				if(packageName.equals("com.tencent.mobileqq")){
					Intent chooserIntent = Intent.createChooser(intent, "Select");
					  VenusActivity.appActivity.startActivity(chooserIntent);					  
				}else{
					 VenusActivity.appActivity.startActivity(intent);
				}
							
			} catch (Exception e) {
				Util.Trace("exception: "+e);
				// Failure is reported to the native side only for the two com.sina packages; for
				// any other package it is only traced.
				if(packageName.equals("com.sina.weibo") || packageName.equals("com.sina.weibog3")){
					Util.Trace("sina weibo exception");						
					String strContent = "{\"success\":\"false\",\"weiboType\":\"SINA\",\"code\":\"0000\",\"desc\":\"\u935a\ue21a\u59e9\u93c2\u7248\u6c2e\u5bf0\ue1bc\u5d25\u6fb6\u8fab\u89e6\"}";
					Util.Trace("the strContent is =="+strContent);								
					VenusActivity.getInstance().nativesendeventstring(20, strContent);
				}				
				
			}			
		
	}
	
	
	/**
	 * Returns the activity to share to, falling back to a known activity
	 * for packages whose configured activity may not exist.
	 */	
    private String testActivity(String packageName,String activityName){
        
    	// Only com.sina.weibog3 and com.qzone are probed. When resolveActivity returns null the
    	// configured class is not installed, and a fixed class in that package is used instead.
    	// Every other package gets activityName back unchanged, whether or not that activity
    	// exists.
    	Util.Trace("the judag packageNmae is=="+packageName+"== the judge activityName is=="+activityName);
        
       String result =  activityName;
       
        if(packageName.equals("com.sina.weibog3")){
            Intent editIntent = new Intent();
            editIntent.setClassName(packageName, activityName);
            if (VenusActivity.appActivity.getPackageManager().resolveActivity(editIntent, 0) == null) {
                //not found, fall back to the edit activity
                result = "com.sina.weibog3.EditActivity";
            } 
        }else if(packageName.equals("com.qzone")){
            Intent editIntent = new Intent();
            editIntent.setClassName(packageName, activityName);
            if (VenusActivity.appActivity.getPackageManager().resolveActivity(editIntent, 0) == null) {
                //not found, fall back to the publish mood activity
                result = "com.qzonex.module.operation.ui.QZonePublishMoodActivity";
            } 
        }        
        
        return result;       
    }
	
	/**
	 * Copies in chunks of up to 1444 bytes; for example, a 3000-byte file takes reads of 1444,
	 * 1444 and 112 before read returns -1. A missing source does nothing, and any exception is
	 * traced and swallowed, so callers must check the destination themselves.
	 */
	public  void copyFile(String oldPath, String newPath)   {
		   try {   		
		    		File oldfile=new File(oldPath);
		    		if(oldfile.exists()){
		    			InputStream inStream = new FileInputStream(oldPath); 
					      FileOutputStream fs = new FileOutputStream( newPath);
					      byte[] buffer = new byte[1444];
					      int byteread = 0; 
					      while ( (byteread = inStream.read(buffer)) != -1) {
					         fs.write(buffer, 0, byteread);
					        }
					      inStream.close();
					      fs.close();
		    		}		     
		   }
		   catch (Exception  e) {
		     Util.Trace( "copyFile error!");   
		     e.printStackTrace();   
		   }   
		
	}
	
	
	  /**
	   * Streams module/sharecfg.xml and returns the second attribute of the first item element
	   * whose first attribute equals packageName. Attributes are read by position, not by name.
	   * Returns an empty string when the file is missing or unparsable, or when no item matches.
	   */
	  private String getAcitvityNameFromXML(String packageName) 
	  { 
		  Util.Trace("getActivityNameFromXML");	
	      String result = "";	      
	      FileInputStream is = null;
	          try{
	        	  
	        	  String fileName = MyApplication.appAbsPath + "module/sharecfg.xml";
	        	  
	        	    is = new FileInputStream(fileName);
	        	    XmlPullParser xmlPullParser=Xml.newPullParser();
	        	    xmlPullParser.setInput(is,"UTF-8");
	        	    int eventCode = xmlPullParser.getEventType();		
	        		while(eventCode != XmlPullParser.END_DOCUMENT)
	        		{
	        			switch(eventCode)
	        			{
	        				
	        				case XmlPullParser.START_TAG:
	         					if(xmlPullParser.getName().equals("item")){
	         						String packageAtt = xmlPullParser.getAttributeValue(0);
	        						String classAtt = xmlPullParser.getAttributeValue(1);	        					
	        						 Util.Trace("Share package="+packageAtt+", class = "+classAtt);	
	        							if(packageAtt.equals(packageName)){
	                					result = classAtt;
	                					// This early return still runs the finally block, which
	                					// closes the stream.
	                					return result;
	                				}
	        					}
	        					break;
	        				}
	        			eventCode = xmlPullParser.next();
	        		}			
			
	           }catch(Exception e){
	        	   Util.Trace("Share exception: "+e.getMessage());	 
	        	   e.printStackTrace();
	        }finally{
	        	   if(is != null){
	        		   try{ is.close(); }catch(IOException e){}
	        	   }
	        }
	    
	      Util.Trace("result = "+result);
	      return result;
	  } 
	  
	  
	  /**
	   * Checks com.sina.weibo before com.sina.weibog3, so when both are installed pk_weibo becomes
	   * the former. If neither is installed, pk_weibo keeps its previous value.
	   */
	  private boolean checkWeiboExist(){
		  boolean rect = false;
						
		   if(checkWeibo("com.sina.weibo")){
			 pk_weibo = "com.sina.weibo";
			 rect = true;
		   }else if(checkWeibo("com.sina.weibog3")){
			 pk_weibo = "com.sina.weibog3";
			 rect = true;
		   }			  
		
		  return rect;
	    }
	  
		/**
		 * A package counts as installed when getApplicationInfo does not throw
		 * NameNotFoundException; any other exception propagates to the caller.
		 */
		private boolean checkWeibo(String packageName){
				boolean rect = false;
				
				try{
					PackageManager pm = VenusActivity.appActivity.getPackageManager();
					pm.getApplicationInfo(packageName, PackageManager.GET_ACTIVITIES);		
					rect = true;
				}catch (PackageManager.NameNotFoundException e1) {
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
