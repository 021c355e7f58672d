/*
 * Downloads one item's URL into a .part file sized in advance, in ranged HTTP requests of
 * PACKAGE_SIZE bytes. It resumes at the item's saved mDownloadSize and, when done, renames the
 * file with a music or video suffix chosen by mType. run() calls getFile, whose loop checks the
 * item's mIsCanceled and mIsDeled flags, set from other threads, before each request and before
 * each 1024-byte read. The ending then goes through tdFinish, tdCancel or tdDel. Progress and each
 * outcome go to the DLTaskListener, and any exception from getFile reaches run(), which uses the
 * same flags to choose cancel, delete or failure.
 */
package com.cmcc.mv.cs.idownload;

import com.cmcc.mv.cs.controller.GlobalSetting;
import com.cmcc.mv.cs.controller.MyLogger;
import com.cmcc.mv.cs.controller.Utils;
import com.cmcc.mv.cs.model.DownloadItem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask implements Runnable {
	public static final int DOWNLOAD_ERROR_CODE_SUCCESS = 0;
	public static final int DOWNLOAD_ERROR_CODE_UNKNOWN = -1;
	public static final int DOWNLOAD_ERROR_CODE_NO_SPACE = -2;
	public static final int DOWNLOAD_ERROR_CODE_NETWORK_ERROR = -3;
	public static final int DOWNLOAD_ERROR_CODE_CANCELED = -4;
	public final static int DOWNLOAD_ERROR_CODE_FILE_EXIST = -5;
	public static final long FILE_LENGTH_UNKNOWN = -1000;
	public static final String TAG_RANGE = "RANGE";
	private static final MyLogger logger = MyLogger.getLogger();
	/**
	 * Bytes asked for in one ranged request (2 MiB).
	 */
	public static final int PACKAGE_SIZE = 2048 * 1024;
	private long mTransId = -1;
	private DownloadItem mItem;
	private DLTaskListener mListener;
	/**
	 * Set to 0 on success and to -4 on cancel or delete; the failure path leaves it unchanged.
	 */
	private int mErrCode = DOWNLOAD_ERROR_CODE_UNKNOWN;
	private boolean mIsForeGroundTask = false;
	private long mDownloadSize;// 已下载文件大小
	private  long fileSize;// 下载文件总大小
	private HttpURLConnection mHttpConn;
	private RandomAccessFile mRandFile;
	private File file;

	public DownloadTask(DownloadItem item) {
		mItem = item;
		mDownloadSize = 0;
		mHttpConn = null;
		mTransId = -1;

		// 设置CMWAP需要的代理
		java.lang.System.getProperties().put("proxySet", "true");
		// These JVM-wide properties send every later HttpURLConnection in the process through the
		// configured proxy, not just this task's requests.
		java.lang.System.getProperties().put("http.proxyHost",GlobalSetting.CMCC_WAP_PROXY_HOST);
		java.lang.System.getProperties().put("http.proxyPort",String.valueOf(GlobalSetting.CMCC_WAP_PROXY_PORT));
	}

	public long getTransId() {
		return mTransId;
	}

	public void setTransId(long id) {
		mTransId = id;
	}

	public void setDownloadListener(DLTaskListener listener) {
		mListener = listener;
	}

	public DownloadItem getDownloadItem() {
		return mItem;
	}
	
	protected void setDownloadItem(DownloadItem item) {
		mItem = item;
	}

	protected void cancelTask() {
		mItem.mIsCanceled = true;
	}
	
	protected void delTask() {
		mItem.mIsDeled = true;
	}

	/**
	 * 功能：查询下载任务是否已经被取消
	 */
	public boolean isCanceled() {
		return mItem.mIsCanceled;
	}

	public boolean isForeGroundTask() {
		return mIsForeGroundTask;
	}

	public void setForeGroundTask(boolean flag) {
		mIsForeGroundTask = flag;
	}

	public int getErrCode() {
		return mErrCode;
	}

	protected void setErrCode(int code) {
		mErrCode = code;
	}



	private boolean noSpace() {
		long freeSpace = Utils.getFreeSpace(GlobalSetting.FILE_DOWNLOAD_PATH);
		// Keeps a 5 MiB reserve. Example: 100 MiB free, 200 MiB file, 150 MiB done: 95 MiB is not
		// less than the 50 MiB left, so the download goes on.
		if (freeSpace - 5 * 1024 * 1024 < fileSize - mDownloadSize) {
			logger.i("getFile(), no space available, free space is: "+ freeSpace
							+ " Bytes");
			return true;
		} else {
			return false;
		}
	}
	
	public InputStream getPackage(long startPos,long packageSize) throws Exception{
		logger.v("getPackage() ---> Enter");		
	    logger.v("url:" + mItem.mDownloadUrl);		
		//创建URL连接
		URL httpUrl = new URL(mItem.mDownloadUrl);
		mHttpConn = (HttpURLConnection)httpUrl.openConnection();
		mHttpConn.setReadTimeout(30000);// 设置读取超时
		mHttpConn.setConnectTimeout(30000);// 设置连接超时
		// The range end is inclusive, so start 0 asks for bytes 0 through 2097152. The next
		// request starts at the byte count actually written, so requests do not overlap.
		long endPos = startPos + packageSize;
		String range = "bytes=" + startPos + "-" + endPos;			
		mHttpConn.setRequestProperty(TAG_RANGE, range);	
		// Reading a header field sends the request, so the range must already be set.
		String contentType = mHttpConn.getHeaderField("Content-Type");
		// A resumed request must come back with 206; the first request, at offset 0, takes any
		// response code.
		if(startPos > 0 && mHttpConn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL){
			mHttpConn.disconnect();
			mHttpConn = null;
			throw new Exception("---sorry---range----not----supported");
		}
		// Only these four video types are accepted. Any other type, or a missing header, throws,
		// and run() then reports a failure unless a flag is set.
		if("video/mpeg4".equals(contentType)
		    ||"video/mp4".equals(contentType)    
			||"video/3gpp".equals(contentType)
			||"video/x-ms-wmv".equals(contentType)){
			//正常的类型，可以执行下载		
		}else{		
			mHttpConn.disconnect();
			mHttpConn = null;
			throw new Exception("---sorry---contentType----is----"+contentType);
		}
		//获取输入流
		InputStream is;
		try {
			is = mHttpConn.getInputStream();
		} catch (IOException e) {
			mHttpConn.disconnect();
			mHttpConn = null;
			throw e;
		}
		
		logger.v("getPackage() ---> Exit");	
		return is;
	}

	public boolean getFile() throws Exception {
		logger.v("getFile() ---> Enter");
		// Reported before any checks, so a started event is followed by a no-sdcard, finished,
		// canceled, deleted or failed one.
		if (null != mListener) {
			mListener.taskStarted(this);
		}

		// When this check fails, the task reports no sdcard and returns normally, so run() adds no
		// failure report.
		if (!Utils.hasEnoughSpace(GlobalSetting.FILE_DOWNLOAD_PATH)) {
			if (null != mListener) {
				mListener.taskNoSdcard(this);
			}
			return true;
		}
		fileSize = mItem.mFileSize;
		// 分块下载,根据规定的包长度循环的下载文件，直到下载完该文件；
		file = new File(GlobalSetting.FILE_DOWNLOAD_PATH + mItem.mShowName+ ".part");
		if (!file.exists()) {
			file.createNewFile();// 创建新文件
			// A new .part file is extended to fileSize bytes, and progress is reset to 0. An
			// existing .part keeps the saved mDownloadSize.
			RandomAccessFile randFile = new RandomAccessFile(file, "rw");
			// 设置文件大小
			randFile.setLength(fileSize);
			randFile.close();

			mItem.mDownloadSize = 0;
		} 
		// Resume point: the saved count for an existing .part, or 0 for a new one.
		mDownloadSize = mItem.mDownloadSize; 
		while (!mItem.mIsCanceled&&!mItem.mIsDeled &&fileSize > mDownloadSize) {
			if (!file.exists()) {
				logger.e("file ---is ---not ---exisis");
				throw new IOException();
			}
            if(!noSpace()){    
            	
            	InputStream is = this.getPackage(mDownloadSize, PACKAGE_SIZE);
            	if (null == is) {
            		logger.e("space ---stream ---is ---null");
    				throw new IOException();
    			}
				if (!mItem.mIsCanceled&&!mItem.mIsDeled) {
					try {
						int size;
						byte[] buf = new byte[1024];						
						int process;
						// Each chunk reopens the file, seeks to mDownloadSize and writes there, so
						// the bytes on disk and the count move together. The item's mDownloadSize
						// is updated for updateTask to save.
						while (!mItem.mIsCanceled&&!mItem.mIsDeled&&(size = is.read(buf)) != -1) {						
							//循环的读取文件
									mRandFile = new RandomAccessFile(file, "rw");
									mRandFile.seek(mDownloadSize);
									mRandFile.write(buf, 0, size);
									mRandFile.close();
									mDownloadSize += size;
									mItem.mDownloadSize = mDownloadSize;
									// Example: 3 MiB of 12 MiB gives 25; the listener is called
									// only when this whole number changes.
									process = (int) (((float) mDownloadSize / (float) fileSize) * 100);
									if (mItem.mProgress != process) {
										mItem.mProgress = process;
										if (null != mListener) {
											logger.d(process);
											mListener.taskProgress(this);
										}
									}
								
							}	
					} catch (Exception e) {
						logger.e(e);
						
						// On a read error the IOException reaches run(), which sets the status
						// and tells the listener.
						throw new IOException();//抛出异常，内部下载失败。
					} finally {
						//下载失败也会将流关闭。
						is.close();
						if(null!=mHttpConn){
							mHttpConn.disconnect();
							mHttpConn = null;
						}
					}
				}else{
					// A flag was set while connecting: release the stream and connection and leave
					// the loop.
					is.close();
					if(null!=mHttpConn){
						mHttpConn.disconnect();
						mHttpConn = null;
					}
					break;
				}
            } else {
            	logger.e("space ---is ---not ---enough");
    			// Reports no space and then throws, so run() also takes the failure path.
    			mListener.taskNoSpace(this);    			
    			throw new IOException();
    		}		
		}	
		// Cancel is checked before delete, so when both flags are set the item is kept as
		// canceled.
		if(!mItem.mIsCanceled&&!mItem.mIsDeled){
			tdFinish();
		}else if(mItem.mIsCanceled){
			tdCancel();
		}else{
			tdDel();
		}
		logger.v("getFile() ---> Exit");
		return true;
	}


		/**
		 * mType 0 gives the music suffix; any other value gives the video suffix. A failed rename
		 * is reported as a failure, not a completion.
		 */
		private void tdFinish(){
			String temp = GlobalSetting.TAG_COMPLETE_VIDEO;
			// 下载完毕后，更改文件名
			if (mItem.mType == 0) {
				temp = GlobalSetting.TAG_COMPLETE_MUSIC;
			} else if(mItem.mType == 1) {
				temp = GlobalSetting.TAG_COMPLETE_VIDEO;
			}
			if (!file.renameTo(new File(GlobalSetting.FILE_DOWNLOAD_PATH
				+ mItem.mShowName + temp))) {
				tdFailed();
				return;
			}
			mErrCode = DOWNLOAD_ERROR_CODE_SUCCESS;
			mItem.mStatus = 5;
			if (null != mListener) {
				mListener.taskCompleted(this);
			}
		}
		
		/**
		 * Leaves mStatus unchanged and uses the same error code as a cancel; DownloadImpl removes
		 * the item.
		 */
		private void tdDel(){
			mErrCode = DOWNLOAD_ERROR_CODE_CANCELED;
			if(null!=mListener){
				mListener.taskDel(this);
			}
		}
		
		/**
		 * Status 4 lets a later startTask move the item to 3 and resume from the saved
		 * mDownloadSize.
		 */
		private void tdCancel(){
			mErrCode = DOWNLOAD_ERROR_CODE_CANCELED;
			mItem.mStatus = 4;
			if (null != mListener) {
				mListener.taskCanceled(this);
			}
		}
		
		/**
		 * Status 2 is the value that startTask answers with 4 and does not restart.
		 */
		private void tdFailed(){
			mItem.mStatus = 2;
			if (null != mListener) {
				mListener.taskFailed(this);
			}
		}

	@Override
	public void run() {
		// Any exception, even one caused by a pause or delete racing with a read, ends here, so
		// the flags decide which listener call is made.
		try {
			getFile();
		} catch (Exception e) {
			logger.e(e);
			if (mItem.mIsCanceled) {
				tdCancel();
			}else if(mItem.mIsDeled) {
				tdDel();
			} else {			
				tdFailed();
			}
			
		} 
	}
}
