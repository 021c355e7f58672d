/*
 * Stores one Java-serialized object per cache path under the app's external files directory, and
 * wraps android.util.Log for the package. getInstance must first run with a Context so that appDir
 * is set. Save, load and delete then build the path storageRoot/cacheDir/subDir, and are
 * synchronized on the single instance. Reads use an ObjectInputStream that accepts only java.lang,
 * java.util and model package classes. Every failure turns into false or null rather than an
 * exception.
 */
package com.nordetra.analytics;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.nordetra.analytics.util.SystemInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

public class FileCache {

	private static FileCache instance;
	/**
	 * Static and set once by the constructor; getStorageRoot returns it only while external
	 * storage is mounted.
	 */
	private static File appDir;

	/**
	 * Returns the Log.i result, or -1 without logging when the message is null or blank, so
	 * callers can pass getMessage() directly.
	 */
	public static int logInfo(String tag, String message) {
		if (SystemInfo.isNotEmpty(message)) {
			return Log.i(tag, message);
		}
		return -1;
	}

	public static int logError(String tag, String message) {
		if (SystemInfo.isNotEmpty(message)) {
			return Log.e(tag, message);
		}
		return -1;
	}

	private FileCache(Context context) {
		appDir = context.getExternalFilesDir(null);
	}

	public static synchronized FileCache getInstance(Context context) {
		if (context == null) {
			return null;
		}
		if (instance == null) {
			instance = new FileCache(context);
		}
		return instance;
	}

	/**
	 * Creates the directory when needed and overwrites the file. Returns true only when writing
	 * and closing the object stream succeed.
	 */
	public final synchronized boolean saveObject(Object data, String cacheDir,
			String subDir) {
		boolean bResult = false;
		try {
			String dir = getStorageRoot() + "/" + cacheDir;
			File file = new File(dir);
			if (!file.exists()) {
				file.mkdirs();
			}
			dir += ("/" + subDir);
			file = new File(dir);
			if (!file.exists()) {
				file.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(file);
			try {
				// Closing the object stream flushes its buffer; fos is closed in finally even if
				// writing fails.
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(data);
				oos.close();
				bResult = true;
			} finally {
				fos.close();
			}
		} catch (Exception ex) {
		}
		return bResult;
	}

	/**
	 * Returns null when the file is absent, cannot be read, or holds a class the filter rejects.
	 */
	public final synchronized Object loadObject(String cacheDir, String subDir) {
		try {
			String path = getStorageRoot() + "/" + cacheDir + "/" + subDir;
			File file = new File(path);
			if (file.exists()) {
				FileInputStream fis = new FileInputStream(file);
				try {
					ObjectInputStream ois = new ObjectInputStream(fis) {
						@Override
						protected Class<?> resolveClass(ObjectStreamClass desc)
								throws IOException, ClassNotFoundException {
							// The filter checks every class descriptor in the stream, nested ones
							// included, before it is resolved.
							if (!isCacheClass(desc.getName())) {
								throw new InvalidClassException(desc.getName(),
										"unexpected class in cache");
							}
							return super.resolveClass(desc);
						}

						@Override
						protected Class<?> resolveProxyClass(String[] interfaces)
								throws IOException, ClassNotFoundException {
							throw new InvalidClassException("proxy",
									"unexpected class in cache");
						}
					};
					Object object = ois.readObject();
					ois.close();
					return object;
				} finally {
					fis.close();
				}
			}
		} catch (Exception ex) {

		}
		return null;
	}

	/**
	 * Returns true whenever the file existed, whatever delete() returned.
	 */
	public final synchronized boolean deleteObject(String localCacheDir,
			String subDir) {
		boolean bResult = false;
		try {
			String path = getStorageRoot() + "/" + localCacheDir + "/" + subDir;
			File file = new File(path);
			if (file.exists()) {
				file.delete();
				bResult = true;
			} else {
				bResult = false;
			}
		} catch (Exception ex) {
		}
		return bResult;
	}

	/**
	 * Array names are reduced to their element type first. Example: "[[I" becomes "I", a
	 * primitive, and passes, while "[Ljava.util.List;" becomes "java.util.List" and passes by
	 * prefix.
	 */
	private static boolean isCacheClass(String name) {
		String n = name;
		if (n.startsWith("[")) {
			while (n.startsWith("[")) {
				n = n.substring(1);
			}
			if (n.length() == 1) {
				return true;
			}
			if (!n.startsWith("L") || !n.endsWith(";")) {
				return false;
			}
			n = n.substring(1, n.length() - 1);
		}
		return n.startsWith("java.lang.") || n.startsWith("java.util.")
				|| n.startsWith("com.nordetra.analytics.model.");
	}

	/**
	 * get local storage root path
	 */
	private static String getStorageRoot() {
		// With no mounted storage or no appDir, root stays "", and the callers' paths start at
		// "/cacheDir".
		String root = "";
		File storageRoot = null;
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {

				// the app's own folder: the card's root needs a grant that is never asked for
				storageRoot = appDir;
			}
			if (storageRoot != null) {
				root = storageRoot.toString();
			}
		} catch (Exception ex) {

		}
		return root;
	}

}
