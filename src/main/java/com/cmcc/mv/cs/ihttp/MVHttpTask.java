/*
 * Runs one HTTP POST for a CacheIndex request and reports the result through an
 * MVHttpTaskListener. run builds the request with doHttpRequest, executes it, and hands the
 * response to doHttpResponse, which branches on status; a 200 goes to doResponseOK, which either
 * streams an "update" body through doUpdate or reads, caches and parses the body. The CacheIndex
 * is shared mutable state: this task writes its error code, headers, raw bytes, parsed map and
 * progress into it before each callback. Network-level failures call taskRetry, every other
 * exception calls taskFailed, and the client's connection manager is shut down after every run.
 */
package com.cmcc.mv.cs.ihttp;

import android.util.Log;

import com.cmcc.mv.cs.controller.GlobalSetting;
import com.cmcc.mv.cs.controller.MyLogger;
import com.cmcc.mv.cs.iutil.XmlUtils;
import com.cmcc.mv.cs.model.CacheIndex;
import com.cmcc.mv.ui.other.UIUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 
 * Transaction Control Information (Http). 
 *
 */
public class MVHttpTask implements Runnable {
	private static final MyLogger logger = MyLogger.getLogger();

	/**
	 * Request and result carrier: the caller reads the outcome from this object inside the
	 * listener callbacks.
	 */
	public CacheIndex index = null;
	public MVHttpTaskListener mListener = null;
	public HttpCache cache;
	/**
	 * Progress throttle for doUpdate. With 2 the countdown goes 2→1→0 and then fires, so
	 * taskProcess runs on every third read.
	 */
	int cons=2;

	public MVHttpTask(CacheIndex req, MVHttpTaskListener lis, HttpCache cache) {
		this.index = req;
		this.cache =cache;
		this.mListener = lis;
	}

	/*
	 * Start the transaction.
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		logger.v("run() ---> Enter");
		// Without an index or URL the task does nothing and no listener method is called.
		if (null != index && null != index.cacheUrl) {
			HttpPost method = doHttpRequest();
			DefaultHttpClient client = MVHttpClient.getClient();
			// Reset so the generic catch below can tell whether response handling set a specific
			// code (1 or 2) or should use the default 4.
			index.errorCode = 0;
			try {
			    HttpResponse hr = client.execute(method);
			    doHttpResponse(hr);
			} catch (SocketException e) {
			    index.httpRetryTimes--;
				mListener.taskRetry(index);
				logger.e(e);
			} catch (SocketTimeoutException e) {
			    index.httpRetryTimes--;
				mListener.taskRetry(index);
				logger.e(e);
			} catch (ConnectTimeoutException e) {
				index.httpRetryTimes--;
				mListener.taskRetry(index);
				logger.e(e);
			} catch (Exception e) {
				logger.e(e);
				if(null != mListener) {
				    index.dataMap = new HashMap<String, Object>();
	                index.xmlData = null;
					logger.d("----taskFailed-----");
					if (index.errorCode == 0) {
						index.errorCode = 4;
					}
					mListener.taskFailed(index);
				}
			} finally {
			    // Runs in finally so the connection manager is shut down after success and after
			    // every failure path.
			    try{client.getConnectionManager().shutdown();}
			    catch(Exception e){logger.e(e);}
			}
		}

		logger.v("run() ---> Exit");
	}

	/**
	 * Marks the index as accessed and builds the POST. "file", "upload" and "update" requests use
	 * cacheUrl unchanged; every other type gets GlobalSetting.IF_SIMPLE_VERSION appended.
	 */
	private HttpPost doHttpRequest() {
		index.isAccessed = true;
		HttpPost method = null;
		StringBuilder temp = new StringBuilder(index.cacheUrl);
		
		if ("file".equals(index.httpType) || "upload".equals(index.httpType)
				|| "update".equals(index.httpType)) {
			method = new HttpPost(temp.toString());
		} else { // else add param to the end of the url string
			method = new HttpPost(temp.append(GlobalSetting.IF_SIMPLE_VERSION)
					.toString());
		}
		logger.d("http -----url ------" + temp.toString());

		// User-Agent is set up lazily on first use. The header on the next line reads
		// GlobalSetting.userAgent, so it depends on getUAConfig filling that field.
		if (null == GlobalSetting.userAgent) {
		    UIUtils.getUAConfig(GlobalSetting.systemUAType);
        }
		method.addHeader("User-Agent", GlobalSetting.userAgent);
		Log.e("[MobileVideo]", "----user_agent-" + GlobalSetting.userAgent);
		int i = GlobalSetting.CONNECTION_THROUGH;
		Map<String, String> map = index.postPair;
		// A null or empty postPair sends a POST with no body; otherwise every pair is form-encoded
		// as UTF-8 in map iteration order.
		if (map != null && map.size() > 0) {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			try {
				for (String key : map.keySet()) {
					nameValuePairs.add(new BasicNameValuePair(key, map.get(key)));

				}
				method.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						"UTF-8"));
			} catch (UnsupportedEncodingException e) {
				logger.e(e);
			}
		}
		return method;
	}

	/**
	 * Header names are compared upper-cased, so matching ignores case. If a header repeats, the
	 * last value wins. The values stay strings: doUpdate parses the length and doResponseOK checks
	 * the type.
	 */
	private void checkResponseLengthAndType(HttpResponse hr) {
		if (hr != null) {
			Header[] hs = hr.getAllHeaders();
			for (Header h : hs) {
				if (h.getName() != null) {
					logger.i("-----name-----" + h.getName() +"------"+ h.getValue() );
					if ("CONTENT-LENGTH".equals(h.getName().toUpperCase())) {
						index.contentLength = h.getValue();
					} else if ("CONTENT-TYPE".equals(h.getName().toUpperCase())) {
						index.contentType = h.getValue();
					}
				}
			}
		}
	}

	private void doHttpResponse(HttpResponse hr) throws Exception {
		logger.d("------response start---");
		// A missing response is turned into a SocketException so run retries it instead of failing
		// it.
		if (hr == null) {
			throw new SocketException("http response is null");
		}
		
		checkResponseLengthAndType(hr);
		
		int code = hr.getStatusLine().getStatusCode();
		logger.d("------ok--http----state---" + code);
		// 304 completes without reading the body or touching xmlData/dataMap. 404 sets errorCode 2
		// and any other non-200 status sets 1; both then throw into run's generic catch.
		switch (code) {
		case HttpStatus.SC_OK: // status 200
			doResponseOK(hr);
			break;
		case HttpStatus.SC_NOT_MODIFIED: // status 304
			logger.d("----HttpStatus.SC_NOT_MODIFIED------");
			mListener.taskCompleted(index);
			break;
		case HttpStatus.SC_NOT_FOUND:
			index.errorCode = 2; // 404 not found
			throw new Exception("--------content not found---exception--------");
		default:
			byte[] data = EntityUtils.toByteArray(hr.getEntity());
			logger.v("--return data--xox--" + new String(data));
			index.errorCode = 1;
			throw new Exception("---error----nothing--------");
		}

		logger.d("-----response end -----");
	}

	private void doResponseOK(HttpResponse hr) throws Exception {
		if ("update".equals(index.httpType)) {
			doUpdate(hr);
		} else {
			index.xmlData = EntityUtils.toByteArray(hr.getEntity());
			// A WML content type is rejected with errorCode 1 even though the body was read
			// successfully.
			if (index.contentType != null&& index.contentType.contains("wml")) {
				index.errorCode = 1;
				throw new Exception("-----------data is wml exception-------");
			}
			if (index.xmlData == null) {
				index.errorCode = 2;
				logger.d("----dfd-f-df-d-----");
				throw new Exception("-----------xmldata is null----exception-------");
			}

			// The expiry timestamp is set before the index is written, so the stored row carries
			// it.
			index.cacheLong = new Date().getTime() + GlobalSetting.TIME_DIFFERENCE;
			// cacheType 3 is never persisted. isExsitINDB selects an update of the existing row or
			// an insert of a new one.
			if (index.cacheType != 3) {
				if (index.isExsitINDB) {
					cache.updateCacheIndexByTName(index);
				} else {
					cache.saveCacheIndex(index);
				}
			}

			// Parsed responses keep only dataMap; xmlData is cleared. "file" responses, and those
			// with parseXmlType -1, keep the raw bytes in xmlData.
			if (!"file".equals(index.httpType) && index.parseXmlType != -1) {
				index.dataMap = XmlUtils.parseXML(index.xmlData, index.parseXmlType);
				index.xmlData = null;
			}

			// Cancellation is checked only here, after the download, cache write and parse are all
			// done.
			if (index.mIsCancled) {
				logger.d("--------taskCanceled----------------");
				mListener.taskCanceled(index);
			} else {
				mListener.taskCompleted(index);
			}
		}
	}

	private void doUpdate(HttpResponse hr) throws Exception {
		logger.d("---------------------apk update-----------------");
		long apk_size = 0;
		try {
			// If Content-Length is missing or not a number, apk_size stays 0 and the total shows
			// as "0[kb]".
			apk_size = Long.parseLong(index.contentLength);
		} catch (Exception e) {
			logger.e(e);
		}
		// Example: Content-Length 5242880 gives "5120[kb]". After 3072 bytes have been read,
		// temLen/1024 = 3, so apkDownloadProcess is "3/5120[kb]".
		String apksize = (apk_size / 1024) + "[kb]";
		InputStream inputStream = hr.getEntity().getContent();
		long temLen = 0;
		if (inputStream == null) {
			index.errorCode = 2;
			throw new Exception("-----------update----exception-------");
		}
		int chunkSize = 2048;
		byte[] buffer = new byte[chunkSize];
		int dataSizeRead = 0;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int tempflag = cons;
		logger.e("---start---update--download--");
		while ((dataSizeRead = inputStream.read(buffer)) != -1) {
			baos.write(buffer, 0, dataSizeRead);
			baos.flush();
			temLen = temLen + dataSizeRead;
			String proc=(temLen / 1024)+"";
			index.apkDownloadProcess = proc + "/" + apksize;
			// Cancellation is checked after each chunk has been buffered, which stops the download
			// at the next read.
			if (index.mIsCancled) {
				break;
			}
			// Countdown throttle using cons, so the listener is not called on every 2048-byte
			// read.
			if(tempflag<=0){
        		mListener.taskProcess(index);
        		tempflag=cons;
        	}else{
        		tempflag--;
        	}
		}
		logger.e("---end---update---download-");
		// A cancelled download discards the buffered bytes. Otherwise the whole body is handed
		// over in xmlData.
		if (index.mIsCancled) {
			mListener.taskCanceled(index);
		} else {
			index.xmlData = baos.toByteArray();
			mListener.taskCompleted(index);
		}
	}
}
