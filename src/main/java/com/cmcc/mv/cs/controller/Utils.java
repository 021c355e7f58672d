/*
 * Prepares storage for the app and offers file helpers. initStore and changeStore choose the
 * GlobalSetting download folder from three inputs: whether external storage is mounted, the saved
 * download flag and HAS_INMOUNTED. They then create the shared folders. The space checks use
 * StatFs and pass only when external storage is mounted and more than 5 MiB is free.
 * extGZipFromStream gunzips a stream into a temporary pak, unpacks each entry that stays inside
 * the target folder, then deletes the pak.
 */
package com.cmcc.mv.cs.controller;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.cmcc.mobilevideo.MVApplication;
import com.cmcc.mv.cs.iutil.PakFileTable;
import com.cmcc.mv.cs.iutil.PakUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

public class Utils {
	private static final MyLogger logger = MyLogger.getLogger();// init Logger

	public static void extGZipFromStream(InputStream is, String unPakDir) {

		// unPakDir is joined without a separator, so it must end with one: "/sdcard/x/" gives
		// "/sdcard/x/temp.pak".
		String gzipFile = unPakDir + "temp.pak";
		String title = gzipFile.substring(0, gzipFile.lastIndexOf("."));
		String hz = gzipFile.substring(gzipFile.lastIndexOf("."));

		File file = new File(gzipFile);// setup temp file to save gzipped data
		int i = 1;
		// An existing temp file is never overwritten; names go temp(1).pak, temp(2).pak and so on
		// until one is free.
		while (file.exists()) {
			gzipFile = title + "(" + i + ")" + hz;
			file = new File(gzipFile);
			i++;
		}

		try {
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (IOException e) {

			logger.d("create temp.pak throws: " + e.getMessage());

		}
		FileOutputStream fout = null;
		GZIPInputStream gzipStream = null;
		try {

			fout = new FileOutputStream(file);
			gzipStream = new GZIPInputStream(is);
			byte[] buf = new byte[2048]; // 2K buffer

			int len;
			while ((len = gzipStream.read(buf)) != -1) {

				fout.write(buf, 0, len);
			}
			fout.flush();
			logger.d("extGZipFromStream GZIPInputStream flush...");
		} catch (IOException e) {

			// A failed gunzip deletes the partial file before the pak step runs.
			logger.e(e);
			// when error occur, we have to delete gzip file
			if (file.exists()) {
				file.delete();
			}
		} finally {
			try {

				if (fout != null) {
					fout.close();
				}
				if (gzipStream != null) {
					gzipStream.close();
				}
			} catch (IOException e) {

				logger.e(e);

			}

		}

		// GZIP file extraction complete
		// Now, we'll extract pak file to specialized folder
		PakUtil pu = new PakUtil();
		Vector pfi;

		PakFileTable[] fileTable;
		try {
			// get pak file table info
			pfi = pu.showPakFileInfo(file);
			// Element 1 of the info vector holds the entry table, and each entry name is trimmed
			// before use.
			fileTable = (PakFileTable[]) pfi.elementAt(1);
			String restoreTarget;
			String restoreFileName;
			restoreTarget = unPakDir;
			for (int i1 = 0; i1 < fileTable.length; i1++) {
				restoreFileName = (new String(fileTable[i1].getFileName()))
						.trim();
				try {
					// Entries whose names are absolute or resolve outside unPakDir, such as
					// "../x", are skipped.
					if (!isInsideDir(restoreTarget, restoreFileName)) {
						logger.d("extGZipFromStream skip entry outside target: "
								+ restoreFileName);
						continue;
					}
					// extract data from pak file to ensure file name
					pu.extractFileFromPak(gzipFile, restoreFileName, true,
							restoreTarget);
				} catch (Exception e) {
					// A failing entry is only printed, and the loop goes on to the next one.
					e.printStackTrace();
				}

			}
			logger.d("extGZipFromStream showPakFileInfo temp.pak...");

		} catch (Exception e) {

			logger.e("showPakFileInfo throws " + e.getMessage());
		}
		logger.d("extGZipFromStream extractFileFromPak finish...");
		// The temporary pak is removed whether or not unpacking succeeded.
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Tells whether name, resolved against dir, ends up inside dir. Both paths are made canonical
	 * first, so ".." steps and links are resolved before the prefix test. A null or empty dir
	 * means the current directory.
	 */
	private static boolean isInsideDir(String dir, String name) throws IOException {
		if (name == null || name.length() == 0 || new File(name).isAbsolute()) {
			return false;
		}
		File base = new File(dir == null || dir.length() == 0 ? "." : dir).getCanonicalFile();
		String basePath = base.getPath();
		// The trailing separator stops a sibling such as "/a/bc" from passing as inside "/a/b".
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		String targetPath = new File(base, name).getCanonicalPath();
		return targetPath.startsWith(basePath);
	}

	/**
	 * 
	 * 获取剩余空间
	 * @param path void
	 */
	public static long getFreeSpace(String path) {
		// A null path or any StatFs error leaves the result at 0.
		long free_space = 0;
		if (null == path) {

			}
		else{
		try {
			StatFs stat = new StatFs(path);
			free_space = ((long) stat.getBlockSize()) * stat.getAvailableBlocks();
				}
				catch(Exception e)
				{
						
				}
				}
		return free_space;
		}
	
	
	/**
	 * 
	 * 创建文件夹
	 * void
	 */
	private static void createMVFolderPrivate(){
		// The download and update folders are made only when external storage is mounted; the two
		// picture caches are always attempted.
		if (checkSDCard()) {
			logger.d("-----has----sdcard------");
			createFolderPrivate(GlobalSetting.FILE_DOWNLOAD_PATH);
			createFolderPrivate(GlobalSetting.UPK_DOWNLOAD_PATH);
		}
		createFolderPrivate(GlobalSetting.CACHE_PIC_MAIN);
		createFolderPrivate(GlobalSetting.CACHE_PIC_CONTENT);
		}
	
	/**
	 * 
	 * 创建文件夹
	 * @param dir void
	 */
	private static void createFolderPrivate(String dir) {
		File fs = new File(dir);
		if (!fs.exists()){
			logger.d("---create folder---start");
			fs.mkdirs(); // create File Store Path
		}
		
		else if (!fs.isDirectory()) {
			logger.d("---delete file---start");
			fs.delete();
			logger.d("---create folder---start");
			fs.mkdirs();

		}

		 // The folder counts as a success only if it exists and is readable and writable, and the
		 // outcome is only logged.
		 if (fs.exists() && fs.canRead()&&fs.canWrite())
			logger.d("---create folder---success");// create File
		// Store Success
		 else
			logger.d("---create folder---fail");// create File Store
													// fail
		
	}

	/**
	 * 
	 * 存储空间是否大于5M
	 * @param path
	 * @return boolean
	 */
	public static boolean hasEnoughSpace(String path)
	{
		boolean flag=false;
		try
		{
		// Returns true only when external storage is mounted and the path has over 5 MiB free,
		// even if the path is elsewhere; any error gives false.
		if (Utils.checkSDCard())
		{
			if( Utils.checkLastSpacePrivate(path) > 5242880L )//5 M
				{
				flag=true;
				}			
			}		
		}
		catch(Exception e)
		{
		logger.e(e);	
		}	
		return flag;
	}

	/* 检测sdcard 剩余空间 */
	private static long checkLastSpacePrivate(String path) throws Exception {

		 long lastSpace = 0;
		File sdcardDir=new File(path);
		StatFs sf = new StatFs(sdcardDir.getPath());
		long blockSize = sf.getBlockSize();

		long blocks = sf.getAvailableBlocks();
		// Four blocks are held back: with 4096-byte blocks and 1285 available, 1281 × 4096 =
		// 5,246,976 bytes, just over the 5 MiB limit.
		blocks = blocks-4;
		lastSpace = blocks * blockSize; 
		return lastSpace;
	}
	
	/**
	 * Returns 0 when there is enough space and 1 when there is not. It returns 2 only for a
	 * non-cache path when external storage is unmounted. Cache requests check the app's files
	 * directory.
	 */
	public static int canStoreInSdcard(final Context cxt, final String store_path,final boolean isCache) {
		Environment.getExternalStorageDirectory().getPath();
		if (isCache) {	
						if (hasEnoughSpace(cxt.getFilesDir().getAbsolutePath()))
						{
							return 0;
						}
						else
						{
							return 1;
						}
					}
		
		else{
		if (hasEnoughSpace(store_path)) {			
							return 0;
						}
						else
						{
							if(!checkSDCard())
							{
								return 2;
							}
							return 1;
						}
				}
	}
	
	
	/**
	 * 
	 *changeStore
	 *@param cxt void
	 */
	public static void changeStore(final Context cxt) {
		
		// The folder changes only when external storage is mounted; otherwise FILE_DOWNLOAD_PATH
		// is kept and only the folders are created.
		if (Utils.checkSDCard()) {
			String temp = Environment.getExternalStorageDirectory()	.getPath();
			boolean inSDcard=MyPreference.getInstance(MVApplication.getInstance()).getDownloadPath();
			// A true saved flag uses the storage root. A false flag adds "/external_sd" when
			// HAS_INMOUNTED is set.
			if(inSDcard)
			{
				GlobalSetting.FILE_DOWNLOAD_PATH = temp 
						+ "/.mobilevideo/download/";
			}
			else
			{
			if(Utils.checkSDCard())
			{
				if (GlobalSetting.HAS_INMOUNTED) {
					
					GlobalSetting.FILE_DOWNLOAD_PATH = temp +"/external_sd"
							+ "/.mobilevideo/download/";
				} else {					
					GlobalSetting.FILE_DOWNLOAD_PATH = temp 
							+ "/.mobilevideo/download/";
				}
			}
			}
		}
		
		Utils.createMVFolderPrivate();
	}

	/**
	 * initStore void
	 */
	public static void initStore() {

		String temp = "";
		// 得到设置
		boolean flag = MyPreference.getInstance(MVApplication.getInstance())
				.getDownloadPath();
			
		
		if (Utils.checkSDCard()) {
			temp = Environment.getExternalStorageDirectory().getPath();
			// Same choice as changeStore, except that a true flag without HAS_INMOUNTED is reset
			// to false in the preferences.
			if (!flag) {
				if (GlobalSetting.HAS_INMOUNTED) {
					GlobalSetting.FILE_DOWNLOAD_PATH = temp + "/external_sd"
							+ "/.mobilevideo/download/";
				} else {
					temp = Environment.getExternalStorageDirectory().getPath();
					GlobalSetting.FILE_DOWNLOAD_PATH = temp 
							+ "/.mobilevideo/download/";
				}
			}

			else {
				if (GlobalSetting.HAS_INMOUNTED) {
					temp = Environment.getExternalStorageDirectory().getPath();
					GlobalSetting.FILE_DOWNLOAD_PATH = temp 
							+ "/.mobilevideo/download/";
				} else {
					temp = Environment.getExternalStorageDirectory().getPath();
					GlobalSetting.FILE_DOWNLOAD_PATH = temp 
							+ "/.mobilevideo/download/";
					MyPreference.getInstance(MVApplication.getInstance())
					.storeDownloadPath( false);
				}

			}

		} 
		Utils.createMVFolderPrivate();
	}

	/**
	 * 
	 * 检测Sd卡 的存在
	 * 
	 * @return boolean
	 */
	public static boolean checkSDCard() {

		logger.d("android.os.Environment.getExternalStorageState()---"
				+ android.os.Environment.getExternalStorageState());
		/* 检测sdcard是否可用 */
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * 
	 * 是否可以下载更新App
	 * @return boolean
	 */
	public static boolean canUpdateApk() {
		boolean canUpdate = false;
		// Needs mounted storage and more than 5 MiB free at the update folder.
		if ((checkSDCard())&&hasEnoughSpace(GlobalSetting.UPK_DOWNLOAD_PATH)) {
				canUpdate = true;
			} 
		return canUpdate;
		}
	
	
	/**
	 * 
	 * 转换文件大小 GB,MB,KB,B，精确到小数点后面2位
	 * 
	 * @param f
	 * @return String
	 */
	public static String fileSizeMsg(File f) {

		String show = "";
		// Directories and missing files give an empty string.
		if (f.isFile()) {

			long size = f.length();
			int sub_index = 0;
			if (size >= 1024 * 1024 * 1024) {
				show = size / (float) (1024 * 1024 * 1024) + "";
				sub_index = show.indexOf(".");
				// The value is cut to two decimals, not rounded, and padded with zeros: 1536 bytes
				// gives "1.5", then "1.5000", which is cut to "1.50KB".
				show = (show + "000").substring(0, sub_index + 3) + "GB";

			} else if (size >= 1024 * 1024) {
				show = size / (float) (1024 * 1024) + "";
				sub_index = show.indexOf(".");
				show = (show + "000").substring(0, sub_index + 3) + "MB";

			} else if (size >= 1024) {
				show = size / (float) (1024) + "";
				sub_index = show.indexOf(".");
				show = (show + "000").substring(0, sub_index + 3) + "KB";

			} else if (size < 1024) {
				show = size + "";
				show = show + "B";

			}
		}
	return show;
	}
	
	
	/**
	 * 
	 * 判断资源类型
	 * @param f
	 * @param isOpen 是否需要打开文件
	 * @return String
	 */
	public static String getMIMEType(File f,boolean isOpen) {

		String type = "";
		String fName = f.getName();
		/* 取得扩展名 */
		String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length())
				.toLowerCase();
		/* 依扩展名的类型决定MimeType */
		if (isOpen) {
			if (end.equals("m4a") || end.equals("mp3") || end.equals("mid")
					|| end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
				type = "audio";
			} else if (end.equals("3gp") || end.equals("mp4")) {
				type = "video";
			} else if (end.equals("jpg") || end.equals("gif") || end.equals("png") || end.equals("jpeg") || end.equals("bmp")) {
				type = "image";
			} else {
				type = "*";
			}
			type += "/*";
		} else {

			if (end.equals("m4a") || end.equals("mp3") || end.equals("mid")
					|| end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
				type = "audio";
			} else if (end.equals("3gp") || end.equals("mp4")) {
				type = "video";
			} else if (end.equals("jpg") || end.equals("gif") || end.equals("png") || end.equals("jpeg") || end.equals("bmp")) {
				type = "image";
			} else if (end.equals("apk")) {
				type = "apk";
			}
		}
		return type;
	}
	
	
	/**
	 * 
	 * 从播放地址中取出播放host
	 * void
	 */
	public static void setPlayHost(String playUrl) {
		String play_host = "203.0.113.20";// 默认为trunk测试环境ip
		// Null, empty or non-http input keeps the fallback host.
		if (playUrl != null && !playUrl.equals("")
				&& playUrl.startsWith("http")) {
			String tempStr = playUrl.substring(playUrl.indexOf("://") + 3, playUrl.trim().length());
			logger.e("----setPlayHost--------tempStr------tempStr-----" + tempStr);
			play_host = tempStr.split("[:/?#]")[0];
			logger.e("play_host-------------------" + play_host);

		}
		GlobalSetting.MUTIL_APN_PROXY_HOST = play_host;
	}
	
	/**
	 * 
	 * 设置wap网络的播放host
	 * void
	 */
	public static void setWapHost() {
		// Overwrites any host set by setPlayHost.
		GlobalSetting.MUTIL_APN_PROXY_HOST = GlobalSetting.CMCC_WAP_PROXY_HOST;
	}
}
