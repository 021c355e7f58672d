/*
 * Sets up the app's process-wide state when Android creates the application: player rendering
 * settings and the user agent in GlobalSetting, the Controller singleton, a version-gated copy of
 * a native library archive, and cache and download paths. onCreate runs these steps in a fixed
 * order. initSdcard reads GlobalSetting.userAgent, so it must follow initPlayerConfig, which is
 * where that value is requested. The constructor stores the framework-created instance in
 * sInstance so that static callers reach it through getInstance.
 */
package com.cmcc.mobilevideo;

import android.app.Application;
import android.os.Environment;

import com.cmcc.mv.cs.controller.Controller;
import com.cmcc.mv.cs.controller.GlobalSetting;
import com.cmcc.mv.cs.controller.MyLogger;
import com.cmcc.mv.cs.controller.MyPreference;
import com.cmcc.mv.cs.controller.Utils;
import com.cmcc.mv.ui.other.UIUtils;

import java.io.File;

/********************************
 * EN:
 * Application of STVApp.
 * CN:
 * 影音平台Application类
 ********************************/
public class MVApplication extends Application
{
	/**
	 * Set by the constructor; getInstance builds an instance itself only when none exists yet.
	 */
	private static MVApplication sInstance = null;
	private Controller mController     = null;
	private MyLogger logger;
	
	public MVApplication()
	{
		logger = MyLogger.getLogger();
		logger.d("STVApplication() ---> Enter");
		sInstance = this;
		logger.d("STVApplication() ---> Exit");
		
	}
	
	public static MVApplication getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new MVApplication();
		}
		return sInstance;
	}
	
	@Override
	public void onCreate()
	{
		logger.d("onCreate() ---> Enter");
		/**
		 * 播放初始化
		 * type ：播放类型
		 * ua :配置文件ua type
		 * sysType ：系统类型 0 为oms
		 */
		initPlayerConfig(1, 3, "android", 1, true, "JAVA_RENDER", "PUSH_BUFFER", "JAVA_RENDER");
		initSo();
		initSdcard();
		logger.d("----create---over--");
	}
	
	/**
	 * Copies libPELib.zip again when the stored version differs from the running one or the
	 * replace flag is false. Example: stored 1.0 and current 1.1 gives a copy. The version is
	 * saved before copying, so if the copy fails, the next launch sees matching versions but a
	 * false flag and still copies.
	 */
	private void initSo()
	{
		//升级库文件,有新版本库文件时执行
		String histroyVersion = MyPreference.getInstance(this).getVersion();
		boolean needReplaceSo = MyPreference.getInstance(this).getReplaceSo();
		String currentVersion = UIUtils.getAppVersion();
		String fileName = "libPELib.zip";
		
		logger.e("currentVersion:"+currentVersion);
		logger.e("needReplaceSo:"+needReplaceSo);
		logger.e("histroyVersion:"+histroyVersion);
		logger.e("before if(null != currentVersion)");
		if (null != currentVersion) {
			logger.e("enter if(null != currentVersion)");
			if(!histroyVersion.equalsIgnoreCase(currentVersion ) || !needReplaceSo) {
				
				MyPreference.getInstance(this).storeVersion(currentVersion);
				if(UIUtils.copySo(fileName)) {
					//更新库复制成功只用一次，如果失败时下次启动仍然执行它
					MyPreference.getInstance(this).storeReplaceSo(true);
				}
			}
		} 
		list(getFilesDir());
	}
	
	//测试文件路径就是下面语句
	private void list(File file) {
		if (file != null) {
			if(file.isDirectory()) {
				logger.e("---dir---"+file.getAbsolutePath());
				File[] temps = file.listFiles();
				for(File f : temps) {
					list(f);
				}
			} else {
				logger.e(file.getAbsoluteFile());
				logger.i(file.canRead());
				logger.i(file.canWrite());
				logger.e(file.length());
			}
		}
	}
	
	/**
	 * onCreate passes playerType 3, so the else branch copies the given render type, format, pixel
	 * format and outside flag into GlobalSetting, and the fallback block below is skipped even
	 * though flag stays false. Types 1 and 2 load a named config instead; if that returns false, a
	 * fixed device-specific setup or the default canvas setup is used.
	 */
	private void initPlayerConfig(int playerProvider, int playerType, String UA, int sysType,
			boolean outside, String rendertype,
			String format, String pixelformat)
	{
		GlobalSetting.systemUAType = UA;
		// The UA config is fetched only while no user agent is set, so a later call keeps the
		// existing one.
		if (GlobalSetting.userAgent == null)
		{
			UIUtils.getUAConfig(GlobalSetting.systemUAType);
		}
		mController = Controller.getInstance(this);
		// sysType 1 is not 0, 2 or 3, so Controller picks the generic Android system
		// implementation.
		mController.initMustController(sysType);
		boolean flag = false;
		if (playerType == 1)
		{

			flag = UIUtils.getPlayerConfig("oms");
		}
		else if (playerType == 2)
		{
			flag = UIUtils.getPlayerConfig("android");
		}
		else
		{
			GlobalSetting.v_rendertype = rendertype;
			GlobalSetting.v_format = format;
			GlobalSetting.v_pixelformat = pixelformat;
			GlobalSetting.ifDisplayOutside = outside;
		}
		if (!flag && playerType != 3)
		{
			if (GlobalSetting.userAgent != null && GlobalSetting.userAgent.contains("SAMSUNG_GT-I7680_TD"))
			{
				GlobalSetting.v_rendertype = "OVERLAY_OMAP3";
				GlobalSetting.v_format = "OVERLAY_FORMAT_YCbYCr_422_I";
				GlobalSetting.v_pixelformat = null;
				GlobalSetting.ifDisplayOutside = false;
			}
			else
			{
				GlobalSetting.v_rendertype = "CANVAS";
				GlobalSetting.v_format = "";
				GlobalSetting.v_pixelformat = "RGBX";
				GlobalSetting.ifDisplayOutside = true;
			}
		}
		GlobalSetting.init(playerProvider, 0);

		logger.e("--v_rendertype--" + GlobalSetting.v_rendertype + "---v_format--" + GlobalSetting.v_format + "---v_pixelformat --- " + GlobalSetting.v_pixelformat);
	}
	
	
	
	private void initSdcard()
	{
		if (GlobalSetting.userAgent.contains("mt870_android2.2"))
		{
			GlobalSetting.HAS_INMOUNTED = true;
		}
		GlobalSetting.CACHE_PIC_MAIN = 	getFilesDir().getAbsolutePath()+ "/.mobilevideo/main_pic/";
		GlobalSetting.CACHE_PIC_CONTENT = getFilesDir().getAbsolutePath()+ "/.mobilevideo/content_pic/";
		// The upgrade download path is assigned only when an SD card is present; otherwise it
		// keeps whatever value GlobalSetting already held.
		if(Utils.checkSDCard()) {
			String temp = Environment.getExternalStorageDirectory().getPath();
			
			GlobalSetting.UPK_DOWNLOAD_PATH = temp+"/.mobilevideo/update_upk/";
		}
		
		logger.d(GlobalSetting.CACHE_PIC_MAIN);
		logger.d(GlobalSetting.CACHE_PIC_CONTENT);
		logger.d(GlobalSetting.UPK_DOWNLOAD_PATH);
		Utils.initStore();
	} 
	
	
	public Controller getController()
	{
		return mController;
	}

}
