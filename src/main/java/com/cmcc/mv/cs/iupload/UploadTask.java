/*
 * Uploads a local file to a server in chunks, resuming from an offset the server reports. run
 * calls sendDataToServer, which checks storage and the item's cancel, delete and finish flags,
 * then asks the server for the last upload position and loops: read a chunk at start, POST it
 * through getUploadConnection, and advance while the reply status is "01". The shared UploadItem
 * carries both the input (path, URL, parameters) and the flags that cancelTask and delTask set and
 * the loop polls between chunks. Outcomes go through tdFinish, tdCancel, tdFailed and tdDel, which
 * notify the listener when one is set.
 */
package com.cmcc.mv.cs.iupload;

import com.cmcc.mv.cs.controller.GlobalSetting;
import com.cmcc.mv.cs.controller.MyLogger;
import com.cmcc.mv.cs.controller.Utils;
import com.cmcc.mv.cs.controller.XMLParserAPN;
import com.cmcc.mv.cs.ihttp.MVHttpClient;
import com.cmcc.mv.cs.model.UploadItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class UploadTask implements Runnable {
	private static final MyLogger logger = MyLogger.getLogger();

	/**
	 * Receives outcome callbacks; when null, outcomes are only recorded on mItem.
	 */
	private UploadTaskListener mListener;

	/**
	 * set trans id value default to -1.
	 */
	private long mTransId = -1;

	private UploadItem mItem;

	/**
	 * set isForegroundTask value default to false.
	 */
	private boolean mIsForeGroundTask = false;

	public UploadTask(UploadItem item) {
		this.mItem = item;
		mTransId = -1;
	}

	/**
	 * @return trans id, default value is -1.
	 */
	public long getTransId() {
		return mTransId;
	}

	public void setTransId(long mTransId) {
		this.mTransId = mTransId;
	}

	/**
	 * Sets the listener that receives every callback from this task.
	 */
	public void setDownloadListener(UploadTaskListener l) {
		this.mListener = l;
	}

	public UploadItem getUploadItem() {
		return mItem;
	}

	protected void setUploadItem(UploadItem item) {
		this.mItem = item;
	}

	/**
	 * Only raises the flag on the shared item; a running upload notices it after the current chunk
	 * completes.
	 */
	protected void cancelTask() {
		mItem.mIsCanceled = true;
	}

	protected void delTask() {
		mItem.mIsDeled = true;
	}

	public boolean isCanceled() {
		return mItem.mIsCanceled;
	}

	public boolean isForeGroundTask() {
		return mIsForeGroundTask;
	}

	public void setForeGroundTask(boolean isForeGroundTask) {
		this.mIsForeGroundTask = isForeGroundTask;
	}

	/**
	 * Returns an unconnected POST connection for raw bytes with 60-second connect and read
	 * timeouts; the caller connects, writes the body and reads the reply.
	 */
	public HttpURLConnection getUploadConnection(String reqUrl,
			Map<String, String> parameters) throws Exception {
		logger.v("getPackage() ---> Enter");
		HttpURLConnection mHttpConn = null;
		logger.e(reqUrl);
		URL url = new URL(reqUrl);
		mHttpConn = (HttpURLConnection) url.openConnection();
		mHttpConn.setDoOutput(true);
		
		// These are JVM-wide system properties, so they reach every later URL connection in the
		// process, not only this one.
		System.getProperties().put("proxySet", "true");

		// 设置代理服务器地址
		System.getProperties().put("http.proxyHost",
				GlobalSetting.CMCC_WAP_PROXY_HOST);
		// 设置代理服务器端口
		System.getProperties().put("http.proxyPort",
				String.valueOf(GlobalSetting.CMCC_WAP_PROXY_PORT));
	
		mHttpConn.setUseCaches(false);
		mHttpConn.setRequestMethod("POST");
		
		mHttpConn.setRequestProperty("Content-Type", "application/octet-stream");
		mHttpConn.setRequestProperty("User-Agent", GlobalSetting.userAgent);
		if (GlobalSetting.CONNECTION_THROUGH == 1) {
			mHttpConn.setRequestProperty("X-Up-Calling-Line-ID",
					"13800000000");
		}
		mHttpConn.setReadTimeout(60000);
		mHttpConn.setConnectTimeout(60000);
		mHttpConn.setDoInput(true);
		logger.v("getPackage() ---> Exit");
		return mHttpConn;
	}
	
	/**
	 * Chunk size: 3*1024*20 = 61440 bytes read and sent per request.
	 */
	private int middle = 3*1024*20;
	private void sendDataToServer() throws Exception {
		// Checks run in order (no SD card, canceled, deleted, already finished); each reports once
		// and returns before any network work.
		if (!Utils.checkSDCard()) {
			if (mListener != null) {
				mListener.taskNoSdcard(this);
			}
			return;
		}

		if (mItem.mIsCanceled) {
			tdCancel();
			return;
		}

		if (mItem.mIsDeled) {
			tdDel();
			return;
		}
        
		if (mItem.mIsOver) {
			tdFinish();
			return;
		}
		
		File file = new File(mItem.mUploadFilePath);
		logger.d("-----uploadtask----"+mItem.mUploadFilePath);
		// A missing file fails the task.
		if(file.exists()){
			logger.d("----file----ini--");
			logger.d(mItem.uploadParam);
			DefaultHttpClient client = MVHttpClient.getClient();
			// Asks the server where to resume; the XML reply's STATUS picks the path and its PHASE
			// element supplies START.
			HttpPost  httppost = new HttpPost(mItem.mUrl+"UGC_GetLastUploadPos.html?"+mItem.uploadParam+"&T_TYPE=003");
			httppost.addHeader("User-Agent",GlobalSetting.userAgent);
			logger.e(httppost.toString());
			HttpResponse response = client.execute(httppost);
			logger.e(response.getStatusLine().getStatusCode());
			byte[] by = EntityUtils.toByteArray(response.getEntity());
			logger.e(new String(by));
			XMLParserAPN apn = new XMLParserAPN(by);
			mItem.status = apn.getValueByTag("STATUS");
			Map<String, String> map = apn.getDataByTag("PHASE");
			logger.d(mItem.status);
			// "01" proceeds to upload, "13" is treated as already complete, any other status fails
			// the task.
			if("01".equals(mItem.status)){
				//正常状态
				if(map.containsKey("ID")
						&&map.containsKey("START")
						&&map.containsKey("END")){
					// START is the resume offset; END is parsed, but each chunk's end is
					// recomputed as start plus the bytes read.
					long start = Long.parseLong(map.get("START"));
					long end = Long.parseLong(map.get("END"));
					logger.e(start);
					logger.e(end);
					RandomAccessFile randFile = new RandomAccessFile(file, "rw");
					byte[] buffer = new byte[middle];
					OutputStream ops = null;
					try {
					// Example: a 200000-byte file resumed at START 0 first reads 61440 bytes, sent
					// as P_START=0&P_END=61440; on "01" start becomes 61440 and progress is
					// 100*61440/200000 = 30.
					while (!mItem.mIsCanceled && !mItem.mIsDeled) {
						randFile.seek(start);
						int length = randFile.read(buffer);
						// Read returns -1 only once start reaches the file length, so a fully sent
						// file ends here as finished.
						if(length==-1){
							//读完了；总该结束了吧
							mItem.mIsOver = true;
							break;
						}
						end = start+length;
						
						HttpURLConnection conn = getUploadConnection(mItem.mUrl+"UGC_FileUpload.html?"+mItem.uploadParam+"&P_START="+start+"&P_END="+end+"&T_TYPE=003", null);
						conn.connect();
						// 开始传送文件
						try {
							logger.d("----write----");
							ops = conn.getOutputStream();
							ops.write(buffer, 0, length);
							ops.flush();
							logger.d("----write---end-");
							logger.d("----read----");
							InputStream is = conn.getInputStream();
							XMLParserAPN apnreturn = new XMLParserAPN(is);
							logger.d("----read----end-");
							mItem.status = apnreturn.getValueByTag("STATUS");
							logger.d("---status----"+mItem.status);
							// Per-chunk reply: "01" advances and resets failTimes, "13" ends as
							// finished, anything else marks the item failed.
							if("01".equals(mItem.status)){
								///上传下一块
								start = end;
								mItem.failTimes = 0;
								if (mListener != null) {
									// Multiplying before dividing keeps integer precision;
									// progress is only updated when a listener exists.
									mItem.mProgress = (int) (100 * end/ file.length());
									logger.d(mItem.mProgress);
									mListener.taskProgress(this);
								}
							}else if("13".equals(mItem.status)){
								mItem.mIsOver = true;
								break;
							}else{
								mItem.mIsFailed=true;
								break;
							}
						} catch (FileNotFoundException e) {
							// report the failure; the manager's retry runs a new task
							logger.e(e);
							tdFailed();
							break;
						}finally{
							if (ops != null) {
								ops.close();
							}
							if (conn != null) {
								conn.disconnect();
							}
						}
						if (mItem.mIsCanceled) {
							logger.d("-----sd-fs-d----s-df-s---");
							break;
						}

						if (mItem.mIsDeled) {
							logger.d("-----sd-fs-d----s-df-s---");
							break;
						}
					}
					} finally {
						randFile.close();
					}
					
					// Flags are checked in priority order (cancel, delete, over, failed), and each
					// maps to exactly one callback.
					if (mItem.mIsCanceled) {
						tdCancel();
						return;
					}

					if (mItem.mIsDeled) {
						tdDel();
						return;
					}
					
					if (mItem.mIsOver) {
						tdFinish();
						return;
					}
					
					if (mItem.mIsFailed) {
						tdFailed();
						return;
					}
					// Reached only when the loop broke after the FileNotFoundException path, which
					// already reported failure.
					logger.d("--sdf-s----df-sfs----");
				}else{
					tdFailed();
				}
				
				
			}else if("13".equals(mItem.status)){
				//已经结束了
				tdFinish();
			}else{
				tdFailed();
			}
		}else{
			logger.d("-----df-s-----file------not---exsis--");
			tdFailed();
		}
	}

	/**
	 * mStatus codes: 4 here, 3 in tdCancel, 2 in tdFailed; tdDel leaves mStatus unchanged.
	 */
	private void tdFinish() {
		mItem.mStatus = 4;
		if (mListener != null) {
			mListener.taskCompleted(this);
		}
	}

	private void tdDel() {
		if (mListener != null) {
			mListener.taskDel(this);
		}
	}

	private void tdCancel() {
		mItem.mStatus = 3;
		if (mListener != null) {
			mListener.taskCanceled(this);
		}
	}

	private void tdFailed() {
		mItem.mStatus = 2;
		if (mListener != null) {
			mListener.taskFailed(this);
		}
	}

	/**
	 * Any exception, such as network, XML or number parsing, is routed by the flags, so a cancel
	 * or delete requested meanwhile wins over reporting failure.
	 */
	@Override
	public void run() {
		try {
			sendDataToServer();
		} catch (Exception e) {
			logger.e(e);
			if (mItem.mIsCanceled) {
				tdCancel();
			} else if (mItem.mIsDeled) {
				tdDel();
			} else {
				tdFailed();
			}
		}
	}
	
}
