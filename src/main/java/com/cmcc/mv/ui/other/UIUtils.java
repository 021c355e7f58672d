/*
 * Shared static helpers for the video client's screens. User actions such as menu picks, play,
 * search, download and collect become CacheIndex requests sent through ParentActivity.sendRequest,
 * and doParentHttpComplete later switches on a finished request's flushType to open a page, show a
 * message, save a file or send the next queued request. Other helpers read device config files
 * into GlobalSetting, unpack assets, format times and phone lists, and shut the client down. State
 * is shared through GlobalSetting fields and MyPreference: getSeverDate sets TIME_DIFFERENCE,
 * which compareDate and getCurrentLiveTime add to the phone clock, and case 36 stores the login
 * picture's path and size, which changeLoginBg and getLoginBgPicture compare against. Values under
 * mustRemmenberInfo keys travel inside the CacheIndex from the helper that sends it to the
 * completion handler.
 */
package com.cmcc.mv.ui.other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.cmcc.mobilevideo.MVApplication;
import com.cmcc.mobilevideo.R;
import com.cmcc.mobilevideo.StartActivity;
import com.cmcc.mv.cs.controller.CacheIndexParcelable;
import com.cmcc.mv.cs.controller.GlobalSetting;
import com.cmcc.mv.cs.controller.MyLogger;
import com.cmcc.mv.cs.controller.MyPreference;
import com.cmcc.mv.cs.controller.ThreadPool;
import com.cmcc.mv.cs.controller.Utils;
import com.cmcc.mv.cs.controller.XMLParserAPN;
import com.cmcc.mv.cs.model.CacheIndex;
import com.cmcc.mv.cs.model.DownloadItem;
import com.cmcc.mv.cs.model.Fee;
import com.cmcc.mv.cs.model.History;
import com.cmcc.mv.cs.model.Live;
import com.cmcc.mv.cs.model.Message;
import com.cmcc.mv.cs.model.Multi;
import com.cmcc.mv.cs.model.Player;
import com.cmcc.mv.cs.model.Root;
import com.cmcc.mv.cs.model.Session;
import com.cmcc.mv.cs.model.Video;
import com.cmcc.mv.cs.port.IHttp;
import com.cmcc.mv.ui.activity.CollectedActivity;
import com.cmcc.mv.ui.activity.DetailActivity;
import com.cmcc.mv.ui.activity.HelpActivity;
import com.cmcc.mv.ui.activity.IndexActivity;
import com.cmcc.mv.ui.activity.Media_Activity;
import com.cmcc.mv.ui.activity.MessageBoxActivity;
import com.cmcc.mv.ui.activity.MultiActivity;
import com.cmcc.mv.ui.activity.MultiDelActivity;
import com.cmcc.mv.ui.activity.MyOrderActivity;
import com.cmcc.mv.ui.activity.OrderActivity;
import com.cmcc.mv.ui.activity.ParentActivity;
import com.cmcc.mv.ui.activity.PlayHostoryActivity;
import com.cmcc.mv.ui.activity.RankActivity;
import com.cmcc.mv.ui.activity.SearchMoreActivity;
import com.cmcc.mv.ui.activity.SearchResultActivity;
import com.cmcc.mv.ui.activity.SettingActivity;
import com.cmcc.mv.ui.activity.UploadActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Formatter;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class UIUtils {
	
	/**
	 * One logger shared by every static helper here; most failures are only logged through it and
	 * are not thrown to callers.
	 */
	private static final MyLogger logger = MyLogger.getLogger();
	
	/**
	 * @param run
	 */
	public static void runSimple(Runnable run){
		// A null task is ignored. Otherwise the task goes to the pool named "simple" with a size
		// of 3, so background work such as the login picture write in doParentHttpComplete's case
		// 36 runs off the calling thread.
		if(run != null)
			ThreadPool.getThradPool("simple", 3).execute(run);
	}
	
	/**
	 * @param error -- player error code
	 * @return string resource id of the error message
	 */
	public static int getPlayerError(int error) {
		// Starts as the unknown-error string, which is also what any PLAYER_PROVIDER other than 0,
		// 1 or 2 returns, since no branch below replaces it then.
		int strID = R.string.media_error_unkown;
		// The same code means different things per player: for provider 2, code 3 gives the
		// network timeout text, while for providers 0 and 1 code 3 gives the file-missing text and
		// the timeout is code 6.
		if (GlobalSetting.PLAYER_PROVIDER == 2) {
			switch (error) {
			case 1:
				strID = R.string.hw_openfailed;
				break;
			case 2:
				strID = R.string.hw_net_error;
				break;
			case 3:
				strID = R.string.hw_net_timeout;
				break;
			case 4:
				strID = R.string.hw_seek_failed;
				break;
			case 5:
				strID = R.string.hw_not_support;
				break;
			default:
				strID = R.string.media_error_unkown;
				break;
			}
		} else if (GlobalSetting.PLAYER_PROVIDER == 1
				|| GlobalSetting.PLAYER_PROVIDER == 0) {
			// Providers 0 and 1 share one table of codes 1 to 8; any other code gives the
			// unknown-error string.
			switch (error) {
			case 1:
				strID = R.string.media_memery_not_enough;
				break;
			case 2:
				strID = R.string.media_init_error;
				break;
			case 3:
				strID = R.string.media_file_not_exisis;
				break;
			case 4:
				strID = R.string.media_init_liu_fail;
				break;
			case 5:
				strID = R.string.media_init_net_error;
				break;
			case 6:
				strID = R.string.media_init_net_timeout;
				break;
			case 7:
				strID = R.string.media_error_format;
				break;
			case 8:
				strID = R.string.media_file_notsuport;
				break;
			default:
				strID = R.string.media_error_unkown;
				break;
			}

		}
		return strID;
	}
	
	/**
	 * @param tm
	 */
	public static void printTM(TelephonyManager tm){
		// Dumps each TelephonyManager property at error level; nothing is returned or stored, and
		// a null manager throws on the first call.
		logger.e(tm.getDataActivity());
		logger.e(tm.getDataState());
		logger.e(tm.getDeviceId());
		logger.e(tm.getDeviceSoftwareVersion());
		logger.e(tm.getLine1Number());
		logger.e(tm.getNetworkCountryIso());
		logger.e(tm.getNetworkCountryIso());
		logger.e(tm.getNetworkOperator());
		logger.e(tm.getNetworkOperatorName());
		logger.e(tm.getNetworkType());
		logger.e(tm.getPhoneType());
		logger.e(tm.getSimCountryIso());
		logger.e(tm.getSimOperator());
		logger.e(tm.getSimOperatorName());
		logger.e(tm.getSimSerialNumber());
		logger.e(tm.getSimState());
		logger.e(tm.getSubscriberId());
	}
	
	public static void printModel(){
		  // Logs the build identity fields, including the MODEL, BRAND and MANUFACTURER values
		  // that getUAConfig uses to build the user agent.
		  logger.e("----MODEL :"+android.os.Build.MODEL);
		  logger.e("----BOARD :"+android.os.Build.BOARD);
		  logger.e("----BRAND :"+android.os.Build.BRAND);
		  logger.e("----DEVICE :"+android.os.Build.DEVICE);
		  logger.e("----MANUFACTURER :"+android.os.Build.MANUFACTURER);
		  logger.e("----PRODUCT :"+android.os.Build.PRODUCT);
		  logger.e("----TAGS :"+android.os.Build.TAGS);
	}
	
	
	/**
	 * 向文件中写入数据
	 * 
	 * @param data
	 * @param path
	 */
	public static void writeToFile(byte[] data, String path) {
		// Nothing is written when data is null. FileOutputStream truncates an existing file, so
		// earlier contents are replaced; createNewFile matters only when the file is absent.
		// Errors such as a missing parent folder are logged and not reported, so
		// doParentHttpComplete checks the written file's existence and length itself.
		File fileSave = null;
		FileOutputStream fos = null;
		fileSave = new File(path);
		if (data != null) {
			try {
				fileSave.createNewFile();
				fos = new FileOutputStream(path);
				fos.write(data);
				fos.flush();
			} catch (Exception e) {
				logger.e(e);
			} finally {
				// The stream is closed in finally even when the write throws.
				if (fos != null)
					try {
						fos.close();
					} catch (Exception e) {
						logger.e(e);
					}
			}
		}
	}
	
	
	/**
	 * @param index
	 * @param acti
	 */
	public static void doContinueLoginLoad(CacheIndex index , ParentActivity acti){
		// Resends the request stored under "continue_login_index", when the given index has that
		// key and its value is non-null.
		if(index!=null && index.mustRemmenberInfo.containsKey("continue_login_index")){
			CacheIndex ci = (CacheIndex) index.mustRemmenberInfo.get("continue_login_index");
			if(ci != null)
				acti.sendRequest(ci);
		}
	}
	
	/**
	 * @param acti
	 * @param needDeleteUPK
	 */
	public static void exitMobileVideoNotIncludeNet(Activity acti, boolean needDeleteUPK) {
		// Order of shutdown: the status goes to 0, .upk packages are optionally removed, the
		// upload and download controllers run updateTask, deleteOutTimeReserve and
		// deleteCacheIndexByType run, and pending HTTP tasks are cancelled, all before the
		// activity is finished. The system controller is not told to exit here;
		// exitMobileVideoIncludeNet adds that step.
		GlobalSetting.CLIENT_CURRENT_STATUS = 0;
		if(needDeleteUPK)
			deleteUpk();
		MVApplication.getInstance().getController().getUploadController().updateTask();
		MVApplication.getInstance().getController().getDLController().updateTask();
		MVApplication.getInstance().getController().getDatabase().deleteOutTimeReserve();
		MVApplication.getInstance().getController().getHttpController().deleteCacheIndexByType();
		MVApplication.getInstance().getController().getHttpController().cancelAllTasks();
		
		if (acti != null) {
			acti.finish();
		}
	}

	/**
	 * @param acti
	 * @param needDelete
	 */
	public static void exitMobileVideoIncludeNet(Activity acti, final boolean needDelete) {
		logger.e("-------------user exit application--------------------");
		exitMobileVideoNotIncludeNet(acti, needDelete);
		// The system controller's exit runs only after the cleanup above has completed.
		MVApplication.getInstance().getController().getSystemController().exitMobileVideoApplication();
	}
	
	
	/**
	 * @return
	 */
	public static String getAppUUID() {
		// The stored login id uses "Default_Value" to mean no user, and then the parameter is sent
		// empty as "&uuId="; an id abc gives "&uuId=abc". installAPK writes the same marker when
		// it logs the user out.
		String uuIds = MyPreference.getInstance(MVApplication.getInstance()).getLoginUserId();
		if (!"Default_Value".equals(uuIds))
			uuIds = "&uuId=" + uuIds;
		else
			uuIds = "&uuId=";
		logger.i("-------current  UUID-----" + uuIds);
		return uuIds;
	}
	
	/**
	 * @return
	 */
	public static String getAppVersion(){
		String curVersion = "";
		MVApplication app = MVApplication.getInstance();
		try {
			// Reads versionName of the running package; if the lookup fails, the empty string is
			// returned.
			curVersion = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			logger.e(e);
		}
		logger.i("-------current  version-----"+curVersion);
		return curVersion;
	}
	
	
	/**
	 * @return
	 */
	public static String getPackageName(){
		String packageName = "";
		MVApplication app = MVApplication.getInstance();
		try {
			// Returns the packageName from the package's own info; an empty string comes back if
			// the lookup fails.
			packageName = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).packageName;
		} catch (PackageManager.NameNotFoundException e) {
			logger.e(e);
		}
		logger.i("packageName"+packageName);
		return packageName;
	}
	
	/**
	 * @param login
	 */
	public static void changeLoginBg(View login){
		try{ 
			
			MyPreference pref = MyPreference.getInstance(MVApplication.getInstance());
			// flag stays true (use the bundled background) unless a custom picture path is stored
			// and that file exists with exactly the size saved with it, which is how case 36 of
			// doParentHttpComplete records a complete download. A partly written or replaced file
			// therefore falls back to the default image.
			boolean flag = true;
			
			String bgPath = pref.getChangeBGPath();
			if (bgPath != null && !"Default_Value".equals(bgPath) && !"".equals(bgPath)){
				File file = new File(bgPath);
				logger.d(bgPath);
				if (file.exists() && file.length() == pref.getChangeBGSize())
					flag = false;
			}
			
			if (flag) {
				login.setBackgroundResource(R.drawable.login_background);
			} else
				login.setBackgroundDrawable(Drawable.createFromPath(bgPath));
			
		} catch(Exception e){
			// Any failure, including a picture that cannot be loaded, is only logged and leaves
			// the view's background as it was.
			logger.e(e);
		}
		
	}
	
	/**
	 * @return
	 */
	public static String intChannelId() {
		// Turns the asset wd.ini into one URL query parameter by splitting at the first colon:
		// content "a:b" gives "&a=b". Text after the colon is kept whole, including any line break
		// the asset ends with. A missing asset or one without a colon gives an empty string.
		AssetManager assetManager = MVApplication.getInstance().getAssets();
		InputStream ins = null;
		String text = ""; 
		String name = "";
		String value  = "";
		try {
			ins = assetManager.open("wd.ini");
			text = readTextFile(ins);
			if(text == null || !text.contains(":")) return "";
			name = text.substring(0, text.indexOf(":"));
			value = text.substring(text.indexOf(":") + 1);
			if(name == null || value == null) return "";
			logger.d("---name---"+name+"---value---"+value);
			return "&"+name+"="+value;
		} catch (Exception e) {
			logger.e(e);
		}
		return "";
	}
	
	/**
	 * @param fileName
	 */
	public static boolean copySo(String fileName) {
		// Copies the named asset into the app's files folder, unpacks it there as a zip archive,
		// then deletes the copied archive. false comes back when either the copy or the unpacking
		// throws; on success the archive's entries stay in the files folder.
		logger.e("Enter copySo");
		MVApplication app = MVApplication.getInstance();
		String path = null;
		AssetManager am = app.getAssets();
		File soFile = null;
		InputStream in = null;
		FileOutputStream out;
		try {
			in = am.open(fileName);
			File fileDir = app.getFilesDir();
			path = fileDir.getAbsolutePath();

			if (!fileDir.exists()) {
				logger.e("----mk  files  dir");
				fileDir.mkdir();
			}

			soFile = new File(path + "/" + fileName);
			logger.e(soFile.getAbsoluteFile());
			if (soFile.exists()) {
				logger.e("file.exists()");
				soFile.delete();
			}

			soFile.createNewFile();
			out = new FileOutputStream(soFile);
			byte[] buffer = new byte[1024];
			int c;
			// The loop leaves only at end of input (read returns -1), where both streams are
			// closed before the archive is opened for unpacking below.
			while (true) {
				c = in.read(buffer);
				if (c == -1) {
					in.close();
					out.close();
					break;
				}
				out.write(buffer, 0, c);
				out.flush();
				logger.e("writting");
			}

		} catch (Exception e) {
			logger.e(e);
			return false;
		}

		try {
			// Unpacking has its own try, so a bad archive also returns false; the copied archive
			// is deleted only when unpacking succeeds.
			upZipFile(soFile, path);
			soFile.delete();
		} catch (Exception e) {
			logger.e(e);
			return false;
		}
		logger.e("return true in copySO");
		return true;
	}

	/**
	 * @param zipFile
	 * @param folderPath
	 * @throws ZipException
	 * @throws IOException
	 */
	@SuppressWarnings("unchecked")
	public static void upZipFile(File zipFile, String folderPath)
			throws ZipException, IOException {
		// Extracts every entry of zipFile under folderPath, creating folders as needed and
		// overwriting files that already exist. Each entry's input stream is closed in the inner
		// finally and the archive in the outer one, even when an entry fails, in which case the
		// exception goes to the caller.
		File desDir = new File(folderPath);
		if (!desDir.exists()) {
			desDir.mkdirs();
		}
		ZipFile zf = new ZipFile(zipFile);
		try {
		for (Enumeration entries = zf.entries(); entries.hasMoreElements();) {
			ZipEntry entry = ((ZipEntry) entries.nextElement());
			String str = folderPath + File.separator + entry.getName();
			// Reinterprets the joined path's characters as ISO-8859-1 bytes and decodes those
			// bytes as GB2312; folderPath passes through the same conversion.
			str = new String(str.getBytes("8859_1"), "GB2312");
			File desFile = new File(str);
			if (entry.isDirectory()) {
				desFile.mkdirs();
				continue;
			}
			InputStream in = zf.getInputStream(entry);
			// Parent folders are created here because a file entry can come before its directory
			// entry, or have none.
			if (!desFile.exists()) {
				File fileParentDir = desFile.getParentFile();
				if (!fileParentDir.exists()) {
					fileParentDir.mkdirs();
				}
				desFile.createNewFile();
			}
			OutputStream out = null;
			try {
				out = new FileOutputStream(desFile);
				byte buffer[] = new byte[1024];
				int realLength;
				while ((realLength = in.read(buffer)) > 0) {
					out.write(buffer, 0, realLength);
				}
			} finally {
				in.close();
				if (out != null)
					out.close();
			}
		}
		} finally {
			zf.close();
		}
	}
	
	
	/**
	 * @param dateLong
	 */
	public static void getSeverDate(long dateLong){
		// Stores the server time and derives yyyyMMdd strings in the device's default time zone. A
		// value of 0 means no server time: the phone clock is used and TIME_DIFFERENCE becomes 0.
		// If today is day D, yesterday is D-1 and the day before is D-2, and adding 3 days to D-2
		// gives tomorrow, D+1.
		GlobalSetting.SERVER_TODAY = dateLong;
		Date phoneDate = new Date();
		Date today= null;
		if(dateLong!=0)
			today = new Date(dateLong);
		else	
			today = new Date();
		SimpleDateFormat formatter  = new SimpleDateFormat ("yyyyMMdd"); 
		GlobalSetting.DATE_TODAY = formatter.format(today);
		Calendar cal = Calendar.getInstance(); 
		cal.setTime(today);
		cal.add(Calendar.DATE, -1); 
		GlobalSetting.DATE_YESTODAY = formatter.format(cal.getTime());
		cal.add(Calendar.DATE, -1); 
		GlobalSetting.DATE_YESTODAY_BEFOR = formatter.format(cal.getTime());
		
	    cal.add(Calendar.DATE, 3);  
	    GlobalSetting.DATE_TOMORROW = formatter.format(cal.getTime()); 
	    
	    // Offset of the server clock from the phone clock in milliseconds: a server 5000 ms ahead
	    // gives 5000. compareDate and getCurrentLiveTime add it to the phone time to get server
	    // time.
	    GlobalSetting.TIME_DIFFERENCE = dateLong != 0 ? dateLong - phoneDate.getTime() : 0;
	    logger.d("timeStamp---"+GlobalSetting.TIME_DIFFERENCE+"---DATE_TODAY--"+GlobalSetting.DATE_TODAY+"----" +
	    		"DATE_YESTODAY---"+GlobalSetting.DATE_YESTODAY+"-----cDATE_YESTODAY_BEFOR----"+GlobalSetting.DATE_YESTODAY_BEFOR+"-----DATE_TOMORROW----"+GlobalSetting.DATE_TOMORROW);
	}
	
	/**
	 * 
	 * @param inputStream
	 * @return
	 */
	public static String readTextFile(InputStream inputStream) {
		// Reads the stream to its end and decodes it with the platform default charset. The input
		// stream is closed only after a full read; on an IOException the bytes read so far are
		// still returned.
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int len;
		try {
			while ((len = inputStream.read(buf)) != -1) {
				outputStream.write(buf, 0, len);
				outputStream.flush();
			}
			outputStream.close();
			inputStream.close();
		} catch (IOException e) {
			logger.e(e);
		}
		return outputStream.toString();
	}

	/**
	 * Null-tolerant close used in the finally blocks of the config readers; a close failure is
	 * logged, not thrown.
	 */
	private static void closeStream(InputStream is) {
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				logger.e(e);
			}
		}
	}

	public static void getAPNConfig(){
		InputStream is = null;
		try {
	        // Reads test APN settings from a fixed device path and applies them only when TYPE,
	        // HOST and PORT are all present; NAME is only logged. A missing file or parse error is
	        // logged and leaves the defaults. If PORT is not a number, apType and the host have
	        // already been replaced when Integer.valueOf throws, while the port keeps its previous
	        // value.
	        File configFile = new File("/opl/etc/apntest_config.xml");
	        is = new FileInputStream(configFile);
	        XMLParserAPN parser = new XMLParserAPN(is);
		    String type = parser.getValueByTag("TYPE");
			logger.i("Test APN Type: " + type);
			String name = parser.getValueByTag("NAME");
			logger.i("Test APN Name: " + name);
			String host = parser.getValueByTag("HOST");
			logger.i("Test APN IP: " + host);
			String port = parser.getValueByTag("PORT");
			logger.i("Test APN Port: " + port);
			if (type != null && host != null && port != null) {
				GlobalSetting.apType = type;
				GlobalSetting.CMCC_WAP_PROXY_HOST = host;
				GlobalSetting.CMCC_WAP_PROXY_PORT = Integer.valueOf(port);
				
			}else {
				logger.e("/opl/etc/apntest_config.xml is invalid, use default APN");
			}
	    } catch (Exception e) {
		   logger.e(e);
	    } finally {
		   closeStream(is);
	    }
	   
	}
	
	/**
	 * @return
	 */
	public static boolean getPlayerConfig(String webappName){
		boolean result = false;
		InputStream is = null;
		try {
			String path = null;
			// Only "oms" and "android", in any case, pick a path. Any other name leaves path null,
			// new File(null) throws NullPointerException, and the catch makes the method return
			// false.
			if("oms".equalsIgnoreCase(webappName))
				path = "/opl/etc/carrier/mobilevideo_config.xml";
			else if("android".equalsIgnoreCase(webappName))
				path = "/opl/MobileVideo/mobilevideo_config.xml";
	        File configFile = new File(path);
	        is = new FileInputStream(configFile);
	        XMLParserAPN parser = new XMLParserAPN(is);
	        
	        String v_rendertype = parser.getValueByTag("v_rendertype");
			logger.i("v_rendertype: " + v_rendertype );
			String v_format = parser.getValueByTag("v_format");
			logger.i("v_format: " + v_format );
			String v_pixelformat = parser.getValueByTag("v_pixelformat");
			logger.i("v_pixelformat: " + v_pixelformat);
			// Either v_rendertype or v_format being present is enough to accept the file; all
			// three values, nulls included, are then copied to GlobalSetting and true is returned.
			if (v_rendertype == null && v_format == null) {
				logger.e("/opl/etc/carrier/mobilevideo_config.xml is invalid!");
			}else {
				GlobalSetting.v_rendertype = v_rendertype;
				GlobalSetting.v_format = v_format;
				GlobalSetting.v_pixelformat = v_pixelformat;
				logger.e("--v_rendertype--"+v_rendertype+"---v_format--"+v_format+"------ v_pixelformat --- "+v_pixelformat);
				result = true;
			}
	    } catch (Exception e) {
	    	logger.e(e);
	    } finally {
	    	closeStream(is);
	    }
	    return result;
	}
	/**
	 * 获取UA
	 */
	public static void getUAConfig(String webappName) {
		// Sets GlobalSetting.userAgent from one of three sources picked by webappName: a device
		// properties file for "oms", the build fields for names starting with "android", and the
		// name itself otherwise. The "oms" test ignores case but the "android" test does not, and
		// a null name throws at startsWith.
		if ("oms".equalsIgnoreCase(webappName)) {
			InputStream is = null;
			try {
				File cf = new File("/opl/etc/product_properties.xml");
				// product_properties.xml is preferred; properties.xml is used only when that file
				// does not exist.
				if (!cf.exists())
					cf = new File("/opl/etc/properties.xml");
				is = new FileInputStream(cf);
				String type = new XMLParserAPN(is)
						.getValueByTag("user_agent_key");
				logger.i("Test UserAgent Type: " + type);
				if (type == null) {
					logger.e("/opl/etc/apntest_config.xml is invalid, use default APN");
					GlobalSetting.userAgent = "";
				} else
					GlobalSetting.userAgent = type;
			} catch (Exception e) {
				logger.e(e);
			} finally {
				closeStream(is);
			}
			// Keeps only the text before the first slash, so "Name/1.0" becomes "Name". If reading
			// failed before any assignment, userAgent keeps whatever it held before.
			if (GlobalSetting.userAgent != null
					&& GlobalSetting.userAgent.contains("/"))
				GlobalSetting.userAgent = GlobalSetting.userAgent.substring(0,
						GlobalSetting.userAgent.indexOf("/"));
		} else if (webappName.startsWith("android")) {
			boolean flag = false;
			// Walks facturers in order; the first entry equal, ignoring case, to the manufacturer,
			// or else to the brand, ends the loop. The prefix is added only when the model does
			// not already contain that name, a case-sensitive test. Example: manufacturer "HTC",
			// model "Desire" and name "android" give "htc_desire_android"; model "HTC Desire"
			// gives the same string through the model-only branch.
			for (String fact : facturers) {
				if (Build.MANUFACTURER != null
						&& Build.MANUFACTURER.equalsIgnoreCase(fact)) {
					if (!Build.MODEL.contains(Build.MANUFACTURER)) {
						GlobalSetting.userAgent = Build.MANUFACTURER + "_"
								+ Build.MODEL;
						flag = true;
					}
					break;
				} else if (Build.BRAND != null
						&& Build.BRAND.equalsIgnoreCase(fact)) {
					if (!Build.MODEL.contains(Build.BRAND)) {
						GlobalSetting.userAgent = Build.BRAND + "_"
								+ Build.MODEL;
						flag = true;
					}
					break;
				}
			}
			if (!flag)
				GlobalSetting.userAgent = Build.MODEL;
			GlobalSetting.userAgent = GlobalSetting.userAgent.toLowerCase()
					.replaceAll(" ", "_");
			GlobalSetting.userAgent = GlobalSetting.userAgent + "_"
					+ webappName;

		} else {
			GlobalSetting.userAgent = webappName;
		}
	}
	
	/**
	 * @param dataMap
	 * @param baseUrl
	 * @return
	 */
	public static CacheIndex getLoginBgPicture(Map<String,Object> dataMap ,String baseUrl){
		
		// Decides whether the login background for this screen size must be downloaded. A request
		// from sendLoginBgData comes back when no picture is stored yet, when the stored path
		// differs from the one this URL maps to, or when the stored file's length differs from the
		// saved size. null comes back when the stored picture is current or no URL fits.
		if(baseUrl == null) return null;
		
		String type = "-1";
		// SCREEN_TYPE selects the resolution key looked up in dataMap; type 2, for example, looks
		// up "800x480". Any other type keeps "-1" and the method returns null after the lookup.
		switch (GlobalSetting.SCREEN_TYPE) {
		
		case 1:
			type = "480x320";
			break;
		case 2:
			type = "800x480";
			break;
		case 3:
			type = "640x360";
			break;
		case 4:
			type = "854x480";
			break;
		case 5:
			type = "400x240";
			break;
		case 6:
			type = "320x240";
			break;
		case 7:
			type = "960x540";
			break;
		case 8:
			type = "960x640";
			break;
		default:
			break;
		}
		String bgUrl = (String)dataMap.get(type);
		logger.d("getLoginBgPicture----"+bgUrl);
		if("-1".equals(type)) return null;
		
		if(bgUrl == null) return null;
		
		String cacheUrl = baseUrl + bgUrl;
		// The local name is the relative URL with slashes turned into underscores under
		// CACHE_PIC_MAIN, so "a/b.jpg" becomes CACHE_PIC_MAIN + "a_b.jpg", the same naming
		// addImageById and isExist use.
		String bgPath = GlobalSetting.CACHE_PIC_MAIN + bgUrl.replace("/", "_");
		if (bgUrl == null || "".equals(bgUrl))
			return null;
		logger.d(bgUrl);
		
		MyPreference pref = MyPreference.getInstance(MVApplication.getInstance());
		String tempPath = pref.getChangeBGPath();
		long tempSize = pref.getChangeBGSize();
		// No picture recorded yet: any leftover file at the target path is removed before a fresh
		// download is requested.
		if ("Default_Value".equals(tempPath)) {

			new File(bgPath).delete();
			// 下载
			return sendLoginBgData(bgPath,cacheUrl);
		}

		File file = new File(tempPath);
		// The old file is deleted when the path changed or its size differs, so until the new one
		// is stored changeLoginBg finds no matching file and uses the default image.
		if (!bgPath.equals(tempPath) || file.length() != tempSize) {
			file.delete();
			// 下载
			return sendLoginBgData(bgPath,cacheUrl);
		}
		logger.e("-----pic is  exisis--not----need download------");
		return null;
	}
	
	/**
	 * @param path
	 * @param cacheUrl
	 * @return
	 */
	private static CacheIndex sendLoginBgData(String path , String cacheUrl){
		// Builds the download request for a login picture. The target path rides along under
		// "detail_pic_name", which doParentHttpComplete's case 36 reads to write the reply and
		// record path and size in MyPreference.
		CacheIndex index = new CacheIndex(cacheUrl, 3, -1, 36, "file");
		index.cacheVersion = "0";
		index.mustRemmenberInfo.put("detail_pic_name", path);
		return index;
	}
	
	/**
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	public static int compareDate(String startTime , String endTime){
		// Gives the position of the current server time between two "H:mm" times of today as a
		// whole percentage from 0 to 99, -2 before the start, and -1 at or after the end or when
		// either string lacks a colon. Example: start "10:00", end "12:00" and server time 11:00
		// give curlong 3600000 and totallong 7200000, so 360000000 / 7200000 = 50. Non-numeric
		// parts throw NumberFormatException.
		int result=-1;
		if(startTime.contains(":") && endTime.contains(":")){
			Date phoneDate = new Date();
		    // Now is the phone clock shifted by the server offset from getSeverDate; start and end
		    // copy that date and replace only hours and minutes, so the seconds and milliseconds
		    // of now carry over to both.
		    long dateLong = phoneDate.getTime() +GlobalSetting.TIME_DIFFERENCE;
		    Date currentDate = new Date(dateLong);
		    Date startDate = new Date(dateLong);
		    Date endDate = new Date(dateLong);
		    
		    int startTimeH = Integer.valueOf(startTime.substring(0,startTime.indexOf(":")));
		    int startTimeM = Integer.valueOf(startTime.substring(startTime.indexOf(":")+1, startTime.length()));
		    int endTimeH = Integer.valueOf(endTime.substring(0,endTime.indexOf(":")));
		    int endTimeM = Integer.valueOf(endTime.substring(endTime.indexOf(":")+1, endTime.length()));
		    startDate.setHours(startTimeH);
		    startDate.setMinutes(startTimeM);
		    endDate.setHours(endTimeH);
		    endDate.setMinutes(endTimeM);
		    
		    long now = currentDate.getTime();
		    long start = startDate.getTime();
		    long end = endDate.getTime();
		    if(now>=start && now<end){
		    	long curlong = now - start;
		    	long totallong = end - start;
		    	// curlong * 100 / totallong is long division, so the fraction is already truncated
		    	// to whole percent before Math.round.
		    	double value = Math.round(curlong * 100 / totallong) / 100.0;
		    	int percent = (int)(value * 100);
		    	result = percent;
		    }else{
		    	if(now<start)
		    		result = -2;
		    	else if(now>=end)
		    		result = -1;
		    }
		}
		return result;
	}
	
	/**
	 * @param timeMs
	 * @return
	 */
	public static String stringForTime(long timeMs) {
		// Formats milliseconds as H:MM:SS from one hour up, else as MM:SS, dropping the part below
		// one second. Example: 3725000 ms is 3725 s, that is 1 hour, 2 minutes and 5 seconds,
		// giving "1:02:05"; 65000 ms gives "01:05".
		StringBuilder mFormatBuilder = new StringBuilder();
		Formatter mFormatter = new Formatter();
		long totalSeconds = timeMs / 1000;
		long seconds = totalSeconds % 60;
		long minutes = (totalSeconds / 60) % 60;
		long hours = totalSeconds / 3600;
		mFormatBuilder.setLength(0);
		if (hours > 0) {
			return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds)
					.toString();
		} else {
			return mFormatter.format("%02d:%02d", minutes, seconds).toString();
		}

	}
	
	/**
	 * @param file
	 * @return
	 */
	public static boolean deletefile(File file) throws FileNotFoundException,
			IOException {
		// Deletes a plain file, or for a folder deletes every file inside it recursively while
		// leaving the folders themselves in place. When it completes the result is true; failed
		// deletes are not reported.
		try {
			if (!file.isDirectory()) {
				file.delete();
			} else if (file.isDirectory()) {
				File[] filelist = file.listFiles();
				for (int i = 0; i < filelist.length; i++) {
					if (!filelist[i].isDirectory()) {
						filelist[i].delete();
					} else if (filelist[i].isDirectory()) {
						deletefile(filelist[i]);
					}
				}
			}

		} catch (FileNotFoundException e) {
			logger.e(e);
		} catch (IOException e) {
			logger.e(e);
		}
		return true;
	}
	
	/**
	 * @param context
	 * @param picPath
	 * @return
	 */
	public static View addImageById(Context context, String picPath) {
		ImageView iv = null;
		// Maps the picture path to its cache file name, slashes to underscores, and returns an
		// ImageView showing it; null comes back when the file is absent or cannot be decoded, so
		// callers must handle it.
		if(picPath.contains("/"))
			picPath = picPath.replaceAll("/", "_");
		if(isExist(picPath)){
			logger.d(picPath + " is exist");
			Bitmap bit= BitmapFactory.decodeFile(GlobalSetting.CACHE_PIC_MAIN + picPath);
			if( bit != null){
				iv = new ImageView(context);	
				iv.setImageBitmap(bit);
			}
		}
		return iv;
	}
	
	
	/**
	 * @param filepath
	 * @return
	 */
	private static boolean isExist(String filepath) {
		// A null or blank name counts as absent. The slash-to-underscore mapping is applied again
		// here, so either the raw or the already mapped name works.
		boolean isE = false;

		if (filepath == null || filepath.trim().length() == 0)
			return isE;
		
		String s = filepath;
		if (filepath.contains("/"))
			s = filepath.replaceAll("/", "_");

		File file = new File(GlobalSetting.CACHE_PIC_MAIN + s);

		if (file.exists())
			isE = true;

		return isE;
	}
	
	
	/**
	 * @param date
	 * @param str
	 * @return
	 */
	public static Date changeCurrentDate(Date date , String str){
		
		// Sets the clock fields of the given Date in place from "H:mm" or "H:mm:ss" and returns
		// that same object; any other number of parts returns null and leaves the date unchanged.
		// Non-numeric parts throw NumberFormatException to the caller.
		String[] time = str.split(":");
		if(time.length==2){
			date.setHours(Integer.parseInt(time[0]));
			date.setMinutes(Integer.parseInt(time[1]));
		}else if(time.length==3){
			date.setHours(Integer.parseInt(time[0]));
			date.setMinutes(Integer.parseInt(time[1]));
			date.setSeconds(Integer.parseInt(time[2]));
		}else 
			return null;
		return date;
	}
	
	/**
	 * @return
	 */
	public static long getCurrentLiveTime() {
		Date phoneDate = new Date();
		// Server time in milliseconds: the phone clock plus TIME_DIFFERENCE from getSeverDate,
		// which is 0 when no server time was given.
		long ss = phoneDate.getTime() + GlobalSetting.TIME_DIFFERENCE;
		Date date = new Date(ss);
		return date.getTime();
	}

	/**
	 * @param fee
	 * @param name
	 * @param acti
	 */
	public static void accessOrderToChannel(Fee fee,String name, ParentActivity acti) {
		// Fee types "0" and "1" open the channel through the detail root with the given title
		// stored for the next page; any other type, null included, asks the favourite root and the
		// name is not passed on. The fourth constructor argument, 42 or 40, matches the
		// doParentHttpComplete case that opens MultiActivity or shows the order detail.
		if ("1".equals(fee.feeType) || "0".equals(fee.feeType)) {
			String cacheUrl = fee.root.baseUrl + fee.root.detailRoot + fee.paramUrl;
			CacheIndex index = new CacheIndex(cacheUrl, 3, 4, 42, "action");
			index.mustRemmenberInfo.put("title_name_2", name);
			acti.sendRequest(index);
		} else {
			String cacheUrl = fee.root.baseUrl + fee.root.favRoot + fee.paramUrl;
			CacheIndex index = new CacheIndex(cacheUrl, 3, 15, 40, "action");
			acti.sendRequest(index);
		}
	}

	/**
	 * @param serarchRoot
	 * @param searchText
	 * @param acti
	 */
	public static void sendSearch(Root serarchRoot, String searchText,ParentActivity acti) {
		// The keyword is trimmed, URL-encoded as UTF-8 and appended to baseUrl, detailRoot and
		// playRoot, while the untrimmed text and the root are stored for the reply. A null root or
		// a blank keyword shows the search_input message instead. Java requires UTF-8 support, so
		// the catch does not run for this charset.
		if(serarchRoot != null && searchText!=null && !"".equals(searchText.trim())){
			String temp = "";
			try {
				temp = serarchRoot.baseUrl + serarchRoot.detailRoot + serarchRoot.playRoot + URLEncoder.encode(searchText.trim(),"UTF-8");
			} catch (UnsupportedEncodingException e) {
				logger.e(e);
			}
			CacheIndex index = new CacheIndex(temp, 3, 9, 9, "action");
			index.mustRemmenberInfo.put("search_keyword", searchText);
			index.mustRemmenberInfo.put("searchkeywordroot", serarchRoot);
			acti.sendRequest(index);
		}else{
			acti.showMsg(R.string.search_input);
		}
	}
	
	/**
	 * @param channelPosition
	 * @param session
	 * @param liveList
	 * @param livePosition
	 * @param playType
	 * @param acti
	 */
	public static void doPlayCurrentLive(int channelPosition,Session session,List<Live> liveList,int livePosition, int playType ,ParentActivity acti){
		// Positions are not checked: livePosition must index liveList and channelPosition must
		// index session.multis, or get throws. The Player under "player_Args" carries the live
		// list, the channel choices and the chosen channel's paramUrl to the completion handler.
		Live live = liveList.get(livePosition);
		String cacheUrl = live.root.baseUrl + live.root.playRoot + live.paramUrl + GlobalSetting.PLAYER_ARGS_END;
		CacheIndex index = new CacheIndex(cacheUrl, 3, 8, 11, "action");
		
		Player player = new Player();
		player.playType = playType;
		player.contentPosition = livePosition;
		player.liveList = liveList;
		
		player.chooseList = session.multis; 
		player.channelDetailRoot = session.channelUrl;

		Multi multi = session.multis.get(channelPosition);
		player.liveParamUrl = multi.paramUrl;
		
		index.mustRemmenberInfo.put("player_Args", player);
		
		acti.sendRequest(index);
	}

	/**
	 * @param vidoePosition
	 * @param videoList
	 * @param acti
	 */
	public static void doVideoPlay(int vidoePosition , List<Video> videoList ,ParentActivity acti){
		// A null list or a position out of range does nothing. playType 1 is the same value
		// doPlayVideoInHistory sets; doPlayLiveInHistory uses 2.
		if (videoList != null && vidoePosition >= 0
				&& vidoePosition < videoList.size()) {
			Video video = videoList.get(vidoePosition);

			String cacheUrl = video.root.baseUrl + video.root.playRoot
					+ video.paramUrl + GlobalSetting.PLAYER_ARGS_END;
			CacheIndex index = new CacheIndex(cacheUrl, 3, 8, 11, "action");

			Player player = new Player();
			player.playType = 1;
			player.contentPosition = vidoePosition;
			player.videoList = videoList;

			index.mustRemmenberInfo.put("player_Args", player);
			acti.sendRequest(index);
		}
	}
	
	
	/**
	 * @param history
	 * @param acti
	 */
	public static void doPlayVideoInHistory(History history,final ParentActivity acti){
		// Reuses the history entry's stored play URL with the player argument suffix; the Player
		// gets the history object instead of a list and position.
		String cacheUrl = history.playUrl + GlobalSetting.PLAYER_ARGS_END;
		CacheIndex index = new CacheIndex(cacheUrl, 3, 8, 11, "action");
		
		Player player = new Player();
		player.playType = 1;
		player.history = history;

		index.mustRemmenberInfo.put("player_Args", player);
		acti.sendRequest(index);
	}
	/**
	 * @param his
	 * @param acti
	 */
	public static void doPlayLiveInHistory(History his , ParentActivity acti){
		// The play URL is completed with today's yyyyMMdd string, so getSeverDate must have run
		// first; the channel id travels under "currentChannelId".
		String cacheUrl = his.playUrl + GlobalSetting.DATE_TODAY;
		CacheIndex index = new CacheIndex(cacheUrl, 2, 5, 35, "action");
		index.mustRemmenberInfo.put("currentChannelId",his.paramUrl);
		Player p = new Player();
		p.history = his;
		p.playType = 2;
		index.mustRemmenberInfo.put("player_Args", p);
		acti.sendRequest(index);
	}
	
	/**
	 * @param videoList
	 * @param contentPosition
	 * @param acti
	 */
	public static void doDetail(List<Video> videoList,int contentPosition,ParentActivity acti){
		// The position must index videoList, or get throws. The position and the whole list are
		// kept with the request, and its fourth argument 8 matches the doParentHttpComplete case
		// that opens DetailActivity.
		Video video = videoList.get(contentPosition);
		String cacheUrl = video.root.baseUrl + video.root.detailRoot + video.paramUrl;
		CacheIndex index = new CacheIndex(cacheUrl, 1, 7, 8, "jsp");
		
		index.mustRemmenberInfo.put("contentPosition", contentPosition);
		index.mustRemmenberInfo.put("contentList", videoList);
		
		acti.sendRequest(index);
	}
	/**
	 * @param detailUrl
	 * @param acti
	 */
	public static void doDetail( String detailUrl, ParentActivity acti) {

		// The same detail request built from a ready-made URL, with no list or position attached.
		CacheIndex index = new CacheIndex(detailUrl, 1, 7, 8, "jsp");

		acti.sendRequest(index);
	}
	
	/**
	 * @param video
	 * @param acti
	 */
	public static void doDownload(Video video , ParentActivity acti){
		// A video without a name does nothing. Storage is checked first: a canStoreInSdcard result
		// of 2 shows the no-card message and 1 the no-space message; then a name already
		// downloaded shows the exists message. Only after those does the request for the download
		// URL go out, carrying the video and its name for doDownloadResult.
		if(video.name != null){
			if(Utils.canStoreInSdcard(acti.getApplicationContext(), GlobalSetting.FILE_DOWNLOAD_PATH, false) == 2){
				acti.showMsg(R.string.download_nosdcard);
			}
			else if(Utils.canStoreInSdcard(acti.getApplicationContext(), GlobalSetting.FILE_DOWNLOAD_PATH, false) == 1){
				acti.showMsg(R.string.download_nospace);
			}
			else if(MVApplication.getInstance().getController().getDLController().isFileDownloaded(video.name)){
				acti.showMsg(R.string.download_exits);
			}
			else{
				String cacheUrl = video.root.baseUrl + video.root.downRoot + video.paramUrl + GlobalSetting.PLAYER_ARGS_END;
				CacheIndex index = new CacheIndex(cacheUrl, 3, 8, 30, "action");
				index.mustRemmenberInfo.put("content", video);
				index.mustRemmenberInfo.put("collect_name", video.name);
				logger.d("index.cacheUrl of download item is :"+index.cacheUrl);
				acti.sendRequest(index);
			}
		}
	}
	
	/**
	 * @param index
	 * @param acti
	 */
	public static void doDownloadResult(CacheIndex index , ParentActivity acti){
		// Without a playOrDownUrl in the reply only a message is shown. With one, a DownloadItem
		// already attached to the request gets the new URL and is restarted; otherwise a new item
		// is built from the reply's size and type and handed to the download controller.
		if(index.dataMap.get("playOrDownUrl") != null){
			if(index.mustRemmenberInfo.get("downloadItem") != null){
				DownloadItem item = (DownloadItem) index.mustRemmenberInfo.get("downloadItem");
				item.mDownloadUrl = (String) index.dataMap.get("playOrDownUrl");
				item.mStatus = 3;
				MVApplication.getInstance().getController().getDLController().startTask(item);
				acti.showMsg(R.string.content_download_fix);
			}
			else{
				String name = (String) index.mustRemmenberInfo.get("collect_name");
				String downloadUrl = (String) index.dataMap.get("playOrDownUrl");
				String size = (String) index.dataMap.get("downloadSize");
				String type = (String) index.dataMap.get("videoOrMusic");
				try{
					// A missing or non-numeric size throws here, so no task is created and the
					// unknown-size message appears; a bad type only falls back to 1.
					long tt = Long.parseLong(size);
					logger.d("----file----size---"+tt);
					DownloadItem item = new DownloadItem();
					item.mDownloadUrl = downloadUrl;
					item.mRequestUrl = index.cacheUrl;
					item.mShowName = name;
					item.mStatus = 3;
					item.mFileSize = tt;
					try{

					item.mType = Integer.parseInt(type);

					}catch(Exception e){
						item.mType = 1;
					}
					MVApplication.getInstance().getController().getDLController().createTask(item);
					acti.showMsg(R.string.content_download_fix);
				}catch(Exception e){
					logger.e(e);
					acti.showMsg(R.string.unkown_file_size);	
				}
			}
		}
		else{
			acti.showMsg(R.string.download_no_url);
		}
	}
	
	
	/**
	 * @param collectUrl
	 * @param name
	 * @param flushType
	 * @param acti
	 */
	public static void doCollect(String collectUrl , String name , int flushType , ParentActivity acti){
		// The caller's flushType is the fourth argument and decides how doParentHttpComplete
		// handles the reply; the name is kept under "collect_name".
		CacheIndex index = new CacheIndex(collectUrl, 3, 0, flushType, "action");
		index.mustRemmenberInfo.put("collect_name", name);
		acti.sendRequest(index);
	}
	
	/**
	 * @param currentChannel
	 * @param dataType
	 * @param flushViewType
	 * @param acti
	 */
	public static void changeLiveTabToGetProgramList(Multi currentChannel,int dataType , int flushViewType ,ParentActivity acti){
		// Requests one channel's program list through liveRoot; dataType travels under
		// "live_date_type" and flushViewType is the caller's choice of reply handling.
		String cacheUrl = currentChannel.root.baseUrl + currentChannel.root.liveRoot + currentChannel.paramUrl;
		CacheIndex index = new CacheIndex(cacheUrl, 4, 5, flushViewType, "jsp");
		index.mustRemmenberInfo.put("live_date_type", dataType);
		acti.sendRequest(index);
	}
	
	public static void deleteUpk(){
		// Removes only regular files ending in ".upk" directly inside UPK_DOWNLOAD_PATH, where
		// case 4 of doParentHttpComplete saves downloaded packages. Files are collected first and
		// deleted afterward; a missing folder yields null and nothing is deleted.
		File[] files = new File(GlobalSetting.UPK_DOWNLOAD_PATH).listFiles();
		try{
		ArrayList<File> af = new ArrayList<File>();
		if(files!=null && files.length > 0){
			for(File file : files){
				if(file.isFile() && file.getName().endsWith(".upk")){
					af.add(file);
				}
			}
		}
		for(File f : af){
			f.delete();
			logger.d("------delete----upk---file-----");
		}
		}catch(Exception e){
			logger.e(e);
		}
	}
	
	/**
	 * Names that getUAConfig compares, ignoring case, with Build.MANUFACTURER and Build.BRAND; the
	 * earliest entry that matches decides the prefix.
	 */
	private static final String[] facturers = { "MOTOROLA", "DOPOD", "HTC", "SAMSUNG",
			"SONYERICSSON", "SONY ERICSSON", "DELL" };
	
	public static void doOptionsItemSelected(MenuItem item ,ParentActivity acti){
		
		// Dispatches one options-menu pick. Some entries open a page directly; others build a
		// request whose reply arrives in doParentHttpComplete.
		final int menuId = item.getItemId();
		IHttp http = MVApplication.getInstance().getController().getHttpController();
		logger.d("-------"+item.getItemId());
		if(R.id.menu_logout_id==menuId){
			acti.showMyDialog(304);
		}else if(R.id.menu_mainpage_id==menuId){
			// Main page: the package and recommend lists are read back from the HTTP cache and
			// parsed here instead of being fetched, then both go to the index page.
			// queryCacheIndexByDName must return a non-null entry, since its fields are read at
			// once.
			CacheIndex packageIndex = new CacheIndex();
			packageIndex.cacheType = 2;
			packageIndex.cacheUrl = Contants.PACKAGEURL_IN_LOGIN;
			packageIndex.parseXmlType = 1;
			
			CacheIndex recommendIndex = new CacheIndex();
			recommendIndex.cacheType = 2;
			recommendIndex.cacheUrl = Contants.RECOMMEDURL_IN_LOGIN;
			recommendIndex.parseXmlType = 2;

			packageIndex = http.queryCacheIndexByDName(packageIndex);
			CacheIndex recommendIndex1 = http.queryCacheIndexByDName(recommendIndex);

			packageIndex.dataMap = MVApplication.getInstance().getController().parseXML(packageIndex.xmlData, packageIndex.parseXmlType);
			recommendIndex1.dataMap = MVApplication.getInstance().getController().parseXML(recommendIndex1.xmlData, recommendIndex1.parseXmlType);
			acti.accessIndexActivity(recommendIndex1, packageIndex, null);
		}else if(R.id.menu_top10_id==menuId){
			CacheIndex index = new CacheIndex(Contants.SERVER_SORTLIST_URL, 3, 14, 14, "action");
			index.mustRemmenberInfo.put("title_name_2", acti.getString(R.string.rank));
			acti.sendRequest(index);	
		}else if(R.id.menu_help_id==menuId){
			acti.accessNextPage(HelpActivity.class);
		}else if(R.id.menu_msg_id==menuId){
			acti.accessNextPage(MessageBoxActivity.class);
		}else if(R.id.menu_hostory_id==menuId){
			acti.accessNextPage(PlayHostoryActivity.class);
		}else if(R.id.menu_setting_id==menuId){
			acti.accessNextPage(SettingActivity.class);
		}else if(R.id.menu_myorder_id==menuId){
			// When picked from the media page, mediaOutNeedFinish makes doParentHttpComplete
			// finish that page after the reply has been handled.
			boolean flag = acti instanceof Media_Activity?true:false;
			CacheIndex orderIndex = new CacheIndex(Contants.SERVER_ORDER_LIST_URL, 3, 16, 31, "action");
			orderIndex.mediaOutNeedFinish = flag;
			acti.sendRequest(orderIndex);
		}else if(R.id.menu_search_id==menuId){
			CacheIndex recommendIndex = new CacheIndex();
			recommendIndex.cacheType = 1;
			recommendIndex.cacheUrl = Contants.RECOMMEDURL_IN_LOGIN;
			recommendIndex.parseXmlType = 2;
			recommendIndex = http.queryCacheIndexByDName(recommendIndex);
			recommendIndex.dataMap = MVApplication.getInstance().getController().parseXML(recommendIndex.xmlData, recommendIndex.parseXmlType);
			acti.accessNextPage(recommendIndex, SearchMoreActivity.class);
		}else if(R.id.menu_mydownload_id==menuId){
			acti.accessDownloadNextActivity();
		}else if(R.id.menu_myfavorite_id==menuId){
			boolean flag = acti instanceof Media_Activity?true:false;
			CacheIndex index = new CacheIndex(Contants.SERVER_COLLECT_LIST_URL, 3, 13, 12, "action");
			index.mediaOutNeedFinish = flag;
			acti.sendRequest(index);
		}else if(R.id.menu_favorite_id==menuId){	
			if(acti instanceof MultiActivity)
				((MultiActivity)acti).doCollect();
		}else if(R.id.menu_delete_download_id==menuId || 
				R.id.menu_delete_message_id==menuId ||
				R.id.menu_delete_upload_id == menuId ||
				R.id.menu_delete_favorite_id == menuId || 
				R.id.menu_delete_hostory_id == menuId ){	
			// The delete entries share one path: with items to delete, MultiDelActivity opens for
			// a result with the list under "contentList" and the menu id under "contentPosition";
			// with none, a message for that kind is shown.
			CacheIndex index = new CacheIndex();
			if (acti.getDeleteObjects() != null && acti.getDeleteObjects().size() > 0) {
				index.mustRemmenberInfo.put(
						"contentList",
						acti.getDeleteObjects());
				index.mustRemmenberInfo.put(
						"contentPosition",
						menuId);
				acti.accessNextPageForResult(index, MultiDelActivity.class, menuId);	
			} else{
				switch (menuId) {
					case R.id.menu_delete_favorite_id:
						acti.showMsg(R.string.no_favorite_to_delete);
						break;
					case R.id.menu_delete_hostory_id:
						acti.showMsg(R.string.no_history_to_delete);
						break;
					case R.id.menu_delete_message_id:
						acti.showMsg(R.string.no_msg_to_delete);
						break;
					case R.id.menu_delete_download_id:
						acti.showMsg(R.string.no_download_to_delete);
						break;
					case R.id.menu_delete_upload_id:
						acti.showMsg(R.string.no_upload_to_delete);
					default:
						break;
				}	
			}
				
		}else if(R.id.menu_reload==menuId){
			// Reload finishes the current page and starts StartActivity again.
			acti.finish();
			acti.accessNextPage(StartActivity.class);
		}else if(R.id.menu_myupload_id==menuId){
			// USER_VALID_STATUS "02" shows dialog 330 and "03" opens the upload page; any other
			// value first asks the server, and case 43 of doParentHttpComplete applies the same
			// rule to the reply.
			if ("02".equals(GlobalSetting.USER_VALID_STATUS)) {
				acti.showMyDialog(330);
			} else if ("03".equals(GlobalSetting.USER_VALID_STATUS)) {
				acti.accessNextPage(UploadActivity.class);
			}else{
				CacheIndex up = new CacheIndex("http://upload.example/ugcapp/uploadFile/UGC_CheckUser.html?T_TYPE=003", 3, 
						-1, 43, "upload");
				acti.sendRequest(up);
			}
		}
	}
	
	/**
	 * @param index
	 * @param acti
	 */
	public static void doParentHttpComplete(CacheIndex index,ParentActivity acti){
		// Handles a finished request by its flushType. After the switch, every case goes on to
		// dismiss dialog 303 when checkHttpStatus accepts the index, and a set mediaOutNeedFinish
		// is cleared before the activity is finished, so it fires once.
		int type = index.flushType;
		logger.d("do HttpComplete in ParentActivity------------"+type);
		switch (type) {
		case 1:
			acti.doLoginCheck(index);
			break;
		case 4:
			acti.dismissMyDialog(332);
			if(index.xmlData!=null && index.xmlData.length > 0){	
				try{
					// The package name is the URL's last path segment, saved under
					// UPK_DOWNLOAD_PATH; a URL ending in "/app.upk" is written to
					// UPK_DOWNLOAD_PATH + "app.upk". Installing starts only when the written file
					// exists and holds more than 10 bytes.
					String apkPath = index.cacheUrl.substring(index.cacheUrl.lastIndexOf("/")+1);
					apkPath = GlobalSetting.UPK_DOWNLOAD_PATH + apkPath;
					writeToFile(index.xmlData, apkPath);
					File apk = new File(apkPath);
					if (apk.exists()&& apk.length()>10)
						installAPK(apk.getAbsolutePath(), acti);
				}catch(Exception e){
					logger.e(e);
				}
			}
			break;
		case 5:
		case 45:
		case 46:
			
			try{
				// Cases 5, 45 and 46 carry a gzip archive of pictures that is unpacked into
				// CACHE_PIC_MAIN; the index page then gets message 4 and the next queued request,
				// if any, is sent.
				ByteArrayInputStream bais = new ByteArrayInputStream(index.xmlData);
				Utils.extGZipFromStream(bais, GlobalSetting.CACHE_PIC_MAIN);
			}catch(Exception e){
				logger.e(e);
			}
			if(acti instanceof IndexActivity)
				((IndexActivity)acti).handler.sendEmptyMessage(4);
			checkIndexRequest(index, acti);
			break;
		case 8:
			acti.accessNextPage(index, DetailActivity.class);
			break;
		case 9:
			if(acti instanceof SearchResultActivity)
				((SearchResultActivity)acti).refreshCurrentPage(index);
			else
				acti.accessNextPage(index, SearchResultActivity.class);
			break;
		case 11:
			// With an orderList in the reply the order page opens; otherwise goToMediaPage
			// receives the index.
			if(index.dataMap.get("orderList") != null)
				acti.accessNextPage(index, OrderActivity.class);
			else
				acti.goToMediaPage(index);
			break;
		case 12:
			acti.accessNextPage(index, CollectedActivity.class);
			break;
		case 13:
			logger.i("recive sms in " + acti.getClass().getName());
			if(index.xmlData!=null){
				// Parses with type 7. A reply holding both phonenumber and videoContent is stored
				// as a message after any earlier copy is deleted. The SMS dialog is shown even for
				// data that fails that test, as long as xmlData is non-null.
				Map<String ,Object> dataMap = MVApplication.getInstance().getController().parseXML(index.xmlData, 7);
				index.dataMap = dataMap;
				if(dataMap.containsKey("phonenumber") && dataMap.containsKey("videoContent")){
					logger.d("---save--sms---");
					Video cont = (Video)dataMap.get("videoContent");
					String number = (String)dataMap.get("phonenumber");
					Message msg = new Message();
					msg.msgName = cont.name;
					msg.msgNumber = number;
					msg.msgUrl = index.cacheUrl;
					msg.parseXmlType = index.parseXmlType;
					msg.msgVersion = index.cacheVersion;
					msg.msgLong = index.cacheLong;
					msg.xmlData = index.xmlData;
					msg.isRead = "0";
					MVApplication.getInstance().getController().getDatabase().deleteSmsCacheIndexByTName(msg, true);
					MVApplication.getInstance().getController().getDatabase().saveSmsCacheIndex(msg, true);
				}else
					logger.d("--------data-----is------not----correct------");
				acti.showSMSDialog(index);
			}
			break;
		case 14: {
			// Events are removed before the rank page opens with FLAG_ACTIVITY_CLEAR_TOP; the
			// index travels as a Parcelable under "intent_to_next_page" with "hot_rank" set.
			acti.deleteEventFromHttpAndSystem();
			
			Intent intent = new Intent(acti,RankActivity.class);
			CacheIndexParcelable cp = new CacheIndexParcelable(index);
			intent.putExtra("intent_to_next_page", cp);
			intent.putExtra("hot_rank", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			acti.startActivity(intent);
			break;
		}
		case 23: {
			String picName = (String) index.mustRemmenberInfo.get("detail_pic_name");
			// Content pictures go to CACHE_PIC_CONTENT with slashes in the stored name turned into
			// underscores; a request without "detail_pic_name" throws here.
			String picPath = GlobalSetting.CACHE_PIC_CONTENT + picName.replace("/", "_");
			logger.e("---d-fds------" + picPath);
			writeToFile(index.xmlData, picPath);
			break;
		}
		case 24: {
			String status = (String) index.dataMap.get("status");
			// Going by the messages shown, status 001 is success, 012 already collected and 020
			// offline content; any other value, null included, gives the failure message.
			if ("001".equals(status))
				acti.showMsg(R.string.favorite_program_success);
			else if ("012".equals(status))
				acti.showMsg(R.string.program_has_fav);
			else if ("020".equals(status))
				acti.showMsg(R.string.fav_offline_content);
			else
				acti.showMsg(R.string.program_fav_failed);
			break;
		}
		case 28:
			acti.accessNextPage(index, MultiActivity.class);
			break;
		case 29:
			if("001".equals((String)index.dataMap.get("status")))
				acti.showMsg(R.string.recommend_success);
			else
				acti.showMsg(R.string.recommend_fail);
			break;
		case 30:
			if(index.dataMap.get("orderList") != null)
				acti.accessNextPage(index, OrderActivity.class);
			else
				doDownloadResult(index,acti);	
			break;
		case 31:
			acti.accessNextPage(index, MyOrderActivity.class);
			break;
		case 32:
			acti.doVoteResult(index);
			break;
		case 36:
			// Case 36 is the login picture requested through sendLoginBgData. The write runs on
			// the simple pool, and path and length are stored in MyPreference only when the file's
			// length equals the reply's contentLength, which is the size changeLoginBg checks. A
			// non-numeric contentLength leaves len at 0. checkIndexRequest runs at once, without
			// waiting for the write.
			runSimple(new Runnable() {
				@Override
				public void run() {
					String path = (String) index.mustRemmenberInfo.get("detail_pic_name");
					writeToFile(index.xmlData, path);
					File ff = new File(path);
					long len = 0;
					try{
						len = Long.parseLong(index.contentLength);
					}catch(Exception e){
						logger.e(e);
					}
					if (ff.exists()&&ff.length()==len) {	
						index.mustRemmenberInfo.put("login_chg_pic_len", len);
						MyPreference.getInstance(MVApplication.getInstance()).storeChangeBG(path, len);
					}
				}
			});
			checkIndexRequest(index, acti);
			break;
		case 40:
			acti.showBigOrderDetail(index);
			break;
		case 42:
			acti.accessNextPage(index, MultiActivity.class);
			break;
		case 43: {
			// Stores the server's VALID_USER value and applies the same 02/03 rule as the upload
			// menu entry; any other value shows the failure message.
			XMLParserAPN apn = new XMLParserAPN(index.xmlData);
			if (apn != null) {
				GlobalSetting.USER_VALID_STATUS = apn.getValueByTag("VALID_USER");
				if ("02".equals(GlobalSetting.USER_VALID_STATUS)) {
					acti.showMyDialog(330);
				} else if ("03".equals(GlobalSetting.USER_VALID_STATUS))
					acti.accessNextPage(UploadActivity.class);
				else
					acti.showMsg(R.string.failed_info);
			}
			break;
		}
		case 44: {
			XMLParserAPN apn = new XMLParserAPN(index.xmlData);
			// STATUS "01" sets the status to "03", so later upload menu picks open the upload page
			// directly.
			if (apn != null && "01".equals(apn.getValueByTag("STATUS"))) {
				GlobalSetting.USER_VALID_STATUS = "03";
				acti.showMsg(R.string.uploadregsuccess);
				acti.accessNextPage(UploadActivity.class);
			} else
				acti.showMsg(R.string.uploadregfailed);
			break;
		}
		default:
			break;
		}
		if(acti.checkHttpStatus(index))
			acti.dismissMyDialog(303);
		if(index.mediaOutNeedFinish){
			index.mediaOutNeedFinish = false;
			acti.finish();
		}
	}
	
	
	/**
	 * Sends the first queued request and hands the remaining ones on to it.
	 * @param index
	 * @param acti
	 */
	private static void checkIndexRequest(CacheIndex index ,ParentActivity acti){
		// Example: a queue [A, B, C] sends A carrying [B, C]; when A completes through case 5, 45,
		// 46 or 36 this runs again and sends B carrying [C], then C alone. The tail is a subList
		// view of the earlier list.
		List<CacheIndex> caches = (List<CacheIndex>)index.mustRemmenberInfo.get("special_request");
		if(caches != null){
			if(caches.size() > 1){
				CacheIndex main = caches.get(0);
				caches = caches.subList(1, caches.size());
				main.mustRemmenberInfo.put("special_request",caches);
				acti.sendRequest(main);
			}else if(caches.size() > 0){
				CacheIndex main = caches.get(0);
				acti.sendRequest(main);
			}
		}
	}
	
	/**
	 * @param apkPath
	 * @param acti
	 */
	private static void installAPK(String apkPath, ParentActivity acti) {
		// ".upk" files get the oms package MIME type and ".apk" files the Android one; other
		// endings send the intent with no data set. The stored login id is reset to
		// "Default_Value", the installer is started, and the client then exits through
		// exitMobileVideoIncludeNet with needDeleteUPK false, so the .upk files are kept.
		if (apkPath != null) {
			File install = new File(apkPath);
			if (install != null) {
				Intent apkintent = new Intent(Intent.ACTION_VIEW);
				if (apkPath.endsWith(".upk")) {
					apkintent.setDataAndType(Uri.fromFile(install),
							"application/vnd.oms.package-archive");
				} else if (apkPath.endsWith(".apk")) {
					apkintent.setDataAndType(Uri.fromFile(install),
							"application/vnd.android.package-archive");
				}
				MyPreference.getInstance(acti).storeLoginUserId("Default_Value");
				acti.startActivity(apkintent);
				exitMobileVideoIncludeNet(acti, false);
			}
		}
	}

	private static boolean checkPhone(String phone) {
		// Accepts 11-digit strings of two forms: "1" followed by 35 to 39, 50 to 52, 57 to 59, 82,
		// 87 or 88 and then eight digits, or "134" followed by a digit from 0 to 8 and seven
		// digits. matches() requires the whole string to fit one alternative.
		Pattern pattern = Pattern
				.compile("^1((3[5-9]|5[012789]|8[278])\\d{8})|(134[0-8]\\d{7})$");
		Matcher matcher = pattern.matcher(phone);
		return matcher.matches();
	}

	private static String filterPhoneNo(String phone) {
		String temp = "";
		// Strips one leading prefix, "+86", "17951" or "0", and, when the entry ends with "]",
		// everything from the first "[" on. Example: "+8613500000000" gives "13500000000" and
		// "0123[x]" gives "123". An entry ending in "]" without any "[" throws.
		if (phone.startsWith("+86")) {
			if (phone.endsWith("]"))
				temp = phone.substring(3, phone.indexOf("["));
			else
				temp = phone.substring(3);
		} else if (phone.startsWith("17951")) {
			if (phone.endsWith("]"))
				temp = phone.substring(5, phone.indexOf("["));
			else
				temp = phone.substring(5);
		} else if (phone.startsWith("0")) {
			if (phone.endsWith("]"))
				temp = phone.substring(1, phone.indexOf("["));
			else
				temp = phone.substring(1);
		} else {
			if (phone.endsWith("]"))
				temp = phone.substring(0, phone.indexOf("["));
			else
				temp = phone;
		}
		return temp;
	}

	public static String formatPhoneNoList(String phoneList) {
		// Splits on commas, filters each entry and keeps those checkPhone accepts, joined by
		// commas with no leading comma; with no valid entry the result is empty. Example:
		// "+8613500000000,abc" gives "13500000000".
		String temp[] = phoneList.split(",");
		StringBuffer result = new StringBuffer("");
		for (int i = 0; i < temp.length; i++) {
			String filted = filterPhoneNo(temp[i]);
			if (checkPhone(filted)) {
				if (result.length() == 0)
					result.append(filted);
				else
					result.append("," + filted);
			}
		}
		logger.d(""+result.toString());
		return result.toString();
	}
	public static String initializeDesc(String wordList , int wordSum) {
		// Breaks a description into lines by weight after an 8-space indent is prepended: a space
		// counts 1, an ASCII letter or digit 2, any other character 4. A break goes before
		// position i whenever the running count is divisible by any of wordSum-3 to wordSum, and
		// the count restarts. A wordSum from 0 to 3 makes one divisor zero and throws
		// ArithmeticException.
		String temp = "        " + wordList;
		StringBuffer charList = new StringBuffer(temp);
		int charNumber = 0;
		for (int i = 0; i < charList.length(); i++) {
			if (charList.charAt(i) == ' ') 
				charNumber =charNumber + 1;
			else if ((charList.charAt(i) >= '0' && charList.charAt(i) <= '9')
					|| (charList.charAt(i) >= 'a' && charList.charAt(i) <= 'z')
					|| (charList.charAt(i) >= 'A' && charList.charAt(i) <= 'Z'))
				charNumber = charNumber + 2;
			else
				charNumber = charNumber + 4;
			if (charNumber % (wordSum - 3) == 0
					|| charNumber % (wordSum - 2) == 0
					|| charNumber % (wordSum - 1) == 0
					|| charNumber % (wordSum) == 0) {
				// Inserting at i pushes the current character to i+1, so the next pass counts it
				// again as the first unit of the new line. Example with wordSum 10: the seventh
				// indent space brings the count to 7, divisible by wordSum-3, so a break goes
				// before it and counting restarts from that same space.
				charList.insert(i, "\n");
				charNumber = 0;
			}
		}
		return charList.toString();
	}
	
	
}
