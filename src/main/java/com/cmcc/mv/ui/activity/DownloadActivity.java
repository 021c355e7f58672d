/*
 * Manages a two-tab list of downloads: unfinished items come from the download controller, and
 * finished items are rebuilt by scanning the download folder for files that end with the music or
 * video completion suffix. Controller events enter through handleDLEvent, which maps each event
 * code to a local FLAG_ value and hands it to handler; handler updates the lists, starts the next
 * task and refreshes the visible adapter. Row clicks, long-click menus and confirm dialogs share
 * currentSelect, so the position stored when a row is touched is the one later deleted, played or
 * shown in detail. Download listeners are added in initActivity and onResume and removed when
 * another page opens or the activity is destroyed. A "002" status extra switches the page into a
 * login-failed mode that shows only finished files.
 */
package com.cmcc.mv.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cmcc.mobilevideo.MVApplication;
import com.cmcc.mobilevideo.R;
import com.cmcc.mv.cs.controller.CacheIndexParcelable;
import com.cmcc.mv.cs.controller.GlobalSetting;
import com.cmcc.mv.cs.listener.DLEventListener;
import com.cmcc.mv.cs.listener.SystemEventListener;
import com.cmcc.mv.cs.model.CacheIndex;
import com.cmcc.mv.cs.model.DownloadItem;
import com.cmcc.mv.cs.model.Player;
import com.cmcc.mv.cs.model.Video;
import com.cmcc.mv.cs.port.IDownload;
import com.cmcc.mv.ui.adapter.DownloadFinishListAdapter;
import com.cmcc.mv.ui.adapter.DownloadingListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadActivity extends ParentActivity implements DLEventListener, SystemEventListener{

	/**
	 * Used as the msg.what that the adapters post to clickHandler and as the menu type that
	 * doLongClickMenuResult receives back, so both meanings must stay in sync.
	 */
	private static final int DOWNLOAD_LONGCLICK = 1;
	private static final int FINISH_LONGCLICK = 2;
	//普通下载進度通知
	private static final int FLAG_DL_PROCESS = 2;
	//正在下载通知 
	private static final int FLAG_DL_START = 1;
	//普通下载被暂停
	private static final int FLAG_DL_CANCEL = 3;
	//普通下载失败 
	private static final int FLAG_DL_FAIL = 4;
	//普通下载完成 
	private static final int FLAG_DL_FINISH = 5;
	//普通下载刪除 
	private static final int FLAG_DL_DEL = 6;
	//下载列表
	private ListView downloadListView;
	//下载中
	private ArrayList<DownloadItem> downloadList;
	//下载完成
	private ArrayList<DownloadItem> finishList;
	//下载中适配器
	private DownloadingListAdapter downloadingListAdapter;
	//下载完成适配器
	private DownloadFinishListAdapter downloadFinishListAdapter;
	/**
	 * View id of the selected tab radio. It is 0 until the first check call, which is why check
	 * only clears the old background when the value is above 0. It is saved and restored across
	 * recreation.
	 */
	private int currentSelectTabId;
	//准备下载，但根据情况先暂时下载其他项目，对此标识暂时记录一下
	private int readyDownload = -1;
	//长按时候，点击的列表行坐标或者正在下载的列表哪个选项被删除中
	private int currentSelect = -1;
	//立即对话框中显 下载状况
	private DownloadItem dialogItem;
	//下载动作控制对象
	private IDownload download = MVApplication.getInstance().getController().getDLController();
	//下载的状况，用百份比条表示
	private ProgressBar downloadSizeInDialog;
	//正在下载的百份比 好，如：5%
	private TextView downloadPercentInDialog;
	//区分是那个标签下
	public boolean isSelectRight = true;
	/**
	 * While true, refreshDownloadingList writes progress into downloadSizeInDialog and
	 * downloadPercentInDialog, so it must only be true while those views exist.
	 */
	private boolean isDownloadDetailShowing = false;
	//是否刚从onActivityResult返回
	private boolean isOnActivityResult = false;
	//用户登陆失败标识
	public boolean loginFailFlag = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// State saved by onSaveInstanceState is restored before getData runs, so check reopens the
		// restored tab and the detail dialog keeps its item.
		super.onCreate(savedInstanceState);
		//判断是否销毁
		if(savedInstanceState!= null){
			CacheIndex ci = ((CacheIndexParcelable) savedInstanceState.getParcelable("intent_to_next_page")).getInfo();
			dialogItem = (DownloadItem) ci.mustRemmenberInfo.get("download_item");
			currentSelect = savedInstanceState.getInt("download_detail");
			isDownloadDetailShowing = savedInstanceState.getBoolean("download_detail_boolean");
			currentSelectTabId = savedInstanceState.getInt("currentSelectTabPosition");
		}
		// getData must come after init because check needs the tab views and downloadListView to
		// exist.
		super.init(R.layout.p_download);
		getData();
	}
	
	@Override
	protected void initActivity(){
		// Listeners are attached after the base setup so download events only arrive once the
		// lists can be updated.
		super.initActivity();
		addEventToDownload();
	}

	
	@Override
	public void accessNextPage(CacheIndex ci,Class<?> clazz) {
		// Each navigation override drops the download listeners, so events stop while another page
		// is in front; onResume adds them back.
		super.accessNextPage(ci, clazz);
		deleteEventFromDownload();
	}
	
	@Override
	public void accessNextMediaPage(CacheIndex ci) {
		super.accessNextMediaPage(ci);
		deleteEventFromDownload();
	}

	@Override
	public void accessNextPageForResult(CacheIndex ci,Class<?> clazz, int reqCode) {
		super.accessNextPageForResult(ci, clazz, reqCode);
		deleteEventFromDownload();
	}
	
	@Override
	public void accessNextPage(Class<?> clazz) {
		super.accessNextPage(clazz);
		deleteEventFromDownload();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		deleteEventFromDownload();
		// Only a login-failed exit kills the process. The global flag is reset first, then the
		// process sends itself SIGNAL_KILL.
		if(GlobalSetting.IS_EXITING){
			if(loginFailFlag){
				GlobalSetting.IS_EXITING = false;
				//登陆失败时退出，直接结束进程
				android.os.Process.sendSignal(android.os.Process.myPid(), android.os.Process.SIGNAL_KILL);
			}
		}
	}

	@Override
	public void setupView() {
		super.setupView();
		setTitle(getResources().getString(R.string.download_title));
		// Tab switching goes through downloadTabListener, which calls check with isForce false so
		// tapping the current tab does nothing.
		findViewById(R.id.download_radio_downloading).setOnClickListener(downloadTabListener);
		findViewById(R.id.download_radio_finish).setOnClickListener(downloadTabListener);
		
		downloadListView = (ListView) findViewById(R.id.download_detail);
		downloadListView.setOnItemClickListener(onItemClickListener);
		downloadListView.setOnItemLongClickListener(onItemLongClickListener);
		
	}
	
	
	  /**
	   * Rebuilds the list for tab id when the tab changes or isForce is true. It always closes
	   * open dialogs first, moves the highlight background from the old tab to the new one, and
	   * sets up the matching adapter. The other adapter is set to null so later notify calls reach
	   * only the visible list. showNoItem then toggles the empty view.
	   */
	  private void check(int id, boolean isForce) {
			dismissAllDialog();
			if (this.currentSelectTabId != id || isForce) {
				if (currentSelectTabId > 0) {
					findViewById(currentSelectTabId).setBackgroundDrawable(null);
				}
				currentSelectTabId = id;
				findViewById(currentSelectTabId).setBackgroundResource(R.drawable.my_tab_bg);
				switch (id) {
				// 我的下载
				case R.id.download_radio_downloading:
					isSelectRight = true;
					// The old list is cleared, and then the field is pointed at a new list fetched
					// from the controller.
					downloadList.clear();
					downloadList = download.getAllDownloadItems();
					downloadingListAdapter = new DownloadingListAdapter(context, downloadList,clickHandler);
					downloadListView.setAdapter(downloadingListAdapter);
					downloadFinishListAdapter = null;
					break;
					// 已完成下载
				case R.id.download_radio_finish:
					isSelectRight = false;
					// getFileList appends to finishList, so it must be cleared first or every scan
					// would duplicate entries.
					finishList.clear();
					getFileList();
					downloadFinishListAdapter = new DownloadFinishListAdapter(context, finishList, clickHandler);
					downloadListView.setAdapter(downloadFinishListAdapter);
					downloadingListAdapter = null;
					break;
				default:
					break;
				}
				showNoItem();
			}
		}

	/**
	 * 获取列表拥有的数据
	 */
	private void getData() {
		// finishList is created here and filled from disk before check runs, because check clears
		// and reuses it.
		downloadList = download.getAllDownloadItems();
		finishList = new ArrayList<DownloadItem>();
		getFileList();
		//用户登陆失败
		String status = getIntent().getStringExtra("status");
		// Status "002" marks a failed login. The finished tab is forced open, and the downloading
		// tab is blanked, made unclickable and disabled so only local files can be used.
		if ("002".equals(status)) {
			loginFailFlag = true;
			check(R.id.download_radio_finish, true);
			final TextView downloading = (TextView) findViewById(R.id.download_radio_downloading);
			downloading.setText("");
			downloading.setClickable(false);
			downloading.setEnabled(false);
		} else {
			loginFailFlag = false;
			// 用户正常登陆
			if(currentSelectTabId > 0){
				check(currentSelectTabId, true);
			}else{
				check(R.id.download_radio_downloading, true);
			}
		}
		
	}

  /**
   * Scans only the top level of FILE_DOWNLOAD_PATH. A name ending with the music suffix becomes
   * mType 0, and one ending with the video suffix becomes mType 1. Both get progress 100 and
   * mStatus 5, which the detail dialog treats as a completed file. The shown name is the file name
   * up to its last dot, so "clip.abc" becomes "clip". A missing folder makes listFiles return null
   * and leaves the list unchanged.
   */
  private void getFileList(){
		File[] files = new File(GlobalSetting.FILE_DOWNLOAD_PATH).listFiles();
		if (files!=null && files.length > 0) {
			for (File file : files) {
				if (file.isFile()) {
					if (file.getName().endsWith(GlobalSetting.TAG_COMPLETE_MUSIC)) {
						String name = file.getName().substring(0,file.getName().lastIndexOf("."));
						DownloadItem dl = new DownloadItem();
						dl.mShowName = name;
						dl.mFileSize = file.length();
						dl.mProgress =100;
						dl.mType = 0;
						dl.mStatus = 5;
						finishList.add(dl);
					} else if (file.getName().endsWith(GlobalSetting.TAG_COMPLETE_VIDEO)) {
						String name = file.getName().substring(0,file.getName().lastIndexOf("."));
						DownloadItem dl = new DownloadItem();
						dl.mShowName = name;
						dl.mFileSize = file.length();
						dl.mProgress =100;
						dl.mType = 1;
						dl.mStatus = 5;
						finishList.add(dl);
					}
				}
			}
		}
	}
  
  /**
   * Repeats the filtering in getFileList but builds Video entries with absolute paths for the
   * player. doPlay passes a finishList position into this list, so the two line up only if both
   * scans see the same files in the same order.
   */
  private List<Video> getLocalFileList(){
		File[] files = new File(GlobalSetting.FILE_DOWNLOAD_PATH).listFiles();
		List<Video> conts = new ArrayList<Video>();
		if (files!=null && files.length > 0) {
			for (File file : files) {
				if (file.isFile()) {
					if (file.getName().endsWith(GlobalSetting.TAG_COMPLETE_MUSIC)) {
						String name = file.getName().substring(0,file.getName().lastIndexOf("."));
						Video cont = new Video();
						cont.name = name;
						cont.paramUrl = file.getAbsolutePath();
						cont.videoOrMusic = 0;
						conts.add(cont);
					} else if (file.getName().endsWith(GlobalSetting.TAG_COMPLETE_VIDEO)) {
						String name = file.getName().substring(0,file.getName().lastIndexOf("."));
						Video cont = new Video();
						cont.name = name;
						cont.paramUrl = file.getAbsolutePath();
						cont.videoOrMusic = 1;
						conts.add(cont);
					}
				}
			}
			return conts;
		}
		return conts;
	}
	
	/**
	 * 显示没项目
	 */
	public void showNoItem() {
		super.setNoDataText(R.string.no_downloads);
		if (currentSelectTabId == R.id.download_radio_downloading) {
			if (downloadList.size() == 0) {
				logger.d("----");
				super.showNoData();
			} else {
				logger.d("----");
				super.hideNoData();
			}
		} else {
			if (finishList.size() == 0) {
				logger.d("----");
				super.showNoData();
			} else {
				logger.d("----");
				super.hideNoData();
			}
		}
	}

	/**
	 * 検验当前的Item的状态是否能再次下载
	 * @param item
	 */
	private void doDownloadItem(DownloadItem item,int position) {
		if(item != null){
			switch (download.startTask(item)) {
			case 1:
				//显示取消下载对話框
				showCancelDownloadDialog();
				break;
			case 2:
				readyDownload = position;
				//显示取消下载对話框
				showCancelDownloadDialog();
				break;
			case 3:
				//记录待下载项
				readyDownload = position;
				break;
			case 4:
				//重试
				retry(item);
				break;
			default:
				break;
			}
			refreshDownloadingList();
		}
	}
	
	/**
     * 重试
     * @param item
     */
    private void retry(DownloadItem item){
    	CacheIndex ci = new CacheIndex(item.mRequestUrl,3,8,30,"special_jsp");
		ci.mustRemmenberInfo.put("playOrDownUrl", ci.cacheUrl);
        ci.mustRemmenberInfo.put("downloadItem", item);
        sendRequest(ci);
    }
    
	/**
	 * 长按下载中的事件处理
	 */
	AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Stores the row so the later menu choice and the delete confirmation act on the same
			// item. Returning true consumes the long press so no normal click follows.
			currentSelect = position;
			if (currentSelectTabId == R.id.download_radio_downloading) {
				// 处理下载中的删除事件
				showDialogForLongClickDownloading();
			} else {
				// 处理下载完成的删除事件
				showDialogForLongClickFinish();
			}
			return true;
		}
	};
	
	/**
	 * 单击事件出发播放动作
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			currentSelect = position;
			// A plain tap only plays items on the finished tab. On the downloading tab it just
			// records the position.
			if (currentSelectTabId != R.id.download_radio_downloading) {
				// 处理下载完成的事件出发播放动作
				doPlay(currentSelect);
			}
		}
	};
	
	/**
	 * 横版Title标题事件处理
	 */
	View.OnClickListener downloadTabListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// check also dismisses dialogs, so this call is repeated work that happens even when
			// the same tab is tapped.
			dismissAllDialog();
			check(v.getId(), false);
		}
	};

	RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			dismissAllDialog();
			switch (checkedId) {
			// 完成下载
			case R.id.download_radio_finish:
				isSelectRight = false;
				finishList.clear();
				getFileList();
				downloadFinishListAdapter = new DownloadFinishListAdapter(context, finishList, clickHandler);
				downloadListView.setAdapter(downloadFinishListAdapter);
				downloadingListAdapter = null;
				break;
			// 正在下载
			case R.id.download_radio_downloading:
				isSelectRight = true;
				downloadList.clear();
				downloadList = download.getAllDownloadItems();
				downloadingListAdapter = new DownloadingListAdapter(context, downloadList,clickHandler);
				downloadListView.setAdapter(downloadingListAdapter);
				downloadFinishListAdapter = null;
				break;
			default:
				break;
			}
			showNoItem();
        }
    };
	
	/**
	 * Receives button clicks posted by the list adapters. msg.obj is the clicked view, and
	 * getPositionForView turns it into the row index. On the downloading tab, DOWNLOAD_LONGCLICK
	 * starts or pauses the row and any other code asks to confirm delete with flag 337. On the
	 * finished tab, code 1 opens the menu and anything else confirms delete with flag 338. Both
	 * flags come back through doConfirmInDialog.
	 */
	Handler clickHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// 判断是哪一行 哪一个button单击，然后将它的指向传到数组中，再次使用
			View v = (View) msg.obj;
			int pisition = downloadListView.getPositionForView(v);
			currentSelect = pisition;
			if (currentSelectTabId == R.id.download_radio_downloading) {
				if (msg.what == DOWNLOAD_LONGCLICK) {
					DownloadItem dl = downloadList.get(currentSelect);
					doDownloadItem(dl,currentSelect);
				} else {
					showConfirmDilaogNoTitle(R.string.download_delete_info,R.drawable.cmcc_dialog_question2, R.string.dialogConfirm,
							R.string.dialogCanncel, 337);
				}
			} else {
				if (msg.what == 1) {
					showDialogForLongClickFinish();
				} else {
					showConfirmDilaogNoTitle(R.string.download_delete_info,R.drawable.cmcc_dialog_question2, R.string.dialogConfirm,
							R.string.dialogCanncel, 338);
				}
			}
		}
	};
	
	/**
	 * Applies download events to the lists. A message with no DownloadItem is ignored entirely.
	 * FLAG_DL_START and FLAG_DL_PROCESS have no case, so they only reach refreshDownloadingList at
	 * the end, which redraws rows and the detail dialog's progress.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			logger.d("-------info----" + msg.what);
			DownloadItem info = (DownloadItem) msg.obj;
			if (info != null) {
				logger.d("-------info---end------" + msg.what);
				switch (msg.what) {
				case FLAG_DL_CANCEL:
					logger.d("---FLAG_DL_CANCEL---");
					updateDownloadList(info);
					//暂停任务
					if (readyDownload > -1 && readyDownload < downloadList.size()) {
	                    DownloadItem download_later = downloadList.get(readyDownload);
	                    //开始下载
	                    download.startTask(download_later);
	                    readyDownload = -1;
					}else {
						download.startTask(null);
					}
					refreshDownloadingList();
					dismissDownloadCancelDialog();
					break;
				case FLAG_DL_FAIL:
					updateDownloadList(info);
					//失敗提示，选择另一个任务
					download.startTask(null);
					dismissDownloadCancelDialog();
					break;
				case FLAG_DL_FINISH:
					//update status
					for (DownloadItem dl : downloadList) {
						if (info.mShowName != null
								&& info.mShowName.equals(dl.mShowName)) {
							downloadList.remove(dl);
							finishList.add(info);
							if(isLongClickShowing){
								isLongClickShowing = false;
								dismissMyDialog(324);
							}
                          if(downloadFinishListAdapter != null){
                              downloadFinishListAdapter.notifyDataSetChanged();
							}
							break;
						}
					}
					// Forcing the finished tab clears finishList and rescans the disk, so the
					// entry added above is replaced by what the scan finds. The view also switches
					// to the finished tab.
					check(R.id.download_radio_finish, true);
					currentSelect = -1;
					download.startTask(null);
					dismissAllDialog();
					break;
				case FLAG_DL_DEL:
					// removeDownloading runs before the queued position is read, so readyDownload
					// has already been shifted to match the shortened list.
					removeDownloading(info);
					deleteDownloadFile(GlobalSetting.FILE_DOWNLOAD_PATH + info.mShowName + ".part");
					//更新状态
					updateDownloadList(info);
					//暂停任务
					if (readyDownload > -1 && readyDownload < downloadList.size()) {
	                    DownloadItem download_later = downloadList.get(readyDownload);
	                    //开始下载
	                    download.startTask(download_later);
	                    readyDownload = -1;
					}else {
						download.startTask(null);
					}
					dismissDownloadCancelDialog();
					showMsg(R.string.download_del);
					break;
				default:
					break;
				}
				refreshDownloadingList();
			}
			
		}
	};
	
	/**
	 * 查找列表中同名的下载项
	 * @param info
	 */
	private void updateDownloadList(DownloadItem info){
		for (DownloadItem dl : downloadList) {
			if(dl.mShowName != null && dl.mShowName.equalsIgnoreCase(info.mShowName)){
				break;
			}
		}
	}
	
	/**
	 * 刷新下载项目的状态
	 */
	private void refreshDownloadingList(){
		if(currentSelectTabId == R.id.download_radio_downloading){
			if(downloadingListAdapter!=null){
				downloadingListAdapter.notifyDataSetChanged();
				if(isDownloadDetailShowing){
					downloadPercentInDialog.setText(dialogItem.mProgress+"%");
					downloadSizeInDialog.setProgress(dialogItem.mProgress);
				}
			}
			showNoItem();
		}
	}
	
	/**
	 * An item whose mStatus is 1 gets the _r menu array. Both menus report back as
	 * DOWNLOAD_LONGCLICK, and positions 0, 1 and 2 map to start, delete and detail.
	 */
	private void showDialogForLongClickDownloading() {
		DownloadItem download_item = downloadList.get(currentSelect);
		isLongClickShowing = true;
		if(download_item.mStatus==1){
			showLongClickMenu(R.array.dialog_downloading_show_menu_r, DOWNLOAD_LONGCLICK);
		}else{
			showLongClickMenu(R.array.dialog_downloading_show_menu, DOWNLOAD_LONGCLICK);
		}
	}
	
	private void showDialogForLongClickFinish() {
		isLongClickShowing = true;
		showLongClickMenu(R.array.dialog_download_finish_show_menu, FINISH_LONGCLICK);
	}

	/**
	 * Start and progress events are queued with sendMessage and run later on the handler's thread.
	 * Cancel, fail, finish, delete and no-space events call handleMessage directly, so they run at
	 * once on the thread that delivers the event. Code 2011 is handled as a failure and then shows
	 * the no-space message.
	 */
	@Override
	public void handleDLEvent(Message msg) {
		DownloadItem mItem = (DownloadItem) msg.obj;
		switch (msg.what) {
		case 2003: 
			// 显示正在下载项目
			handler.sendMessage(handler.obtainMessage(FLAG_DL_START, mItem));
			break;
		case 2004: 
			// 下载被取消时出发的事件
			handler.handleMessage(handler.obtainMessage(FLAG_DL_CANCEL, mItem));
			break;
		case 2005:
			// 显示正在下载的 下载进度时出发的事件
			handler.sendMessage(handler.obtainMessage(FLAG_DL_PROCESS, mItem));
			break;
		case 2006:
			// 下载失敗时出发的事件
			handler.handleMessage(handler.obtainMessage(FLAG_DL_FAIL, mItem));
			break;
		case 2007:
			// 下载完成时出发的事件
			handler.handleMessage(handler.obtainMessage(FLAG_DL_FINISH, mItem));
			break;
		case 2008:
			// 删除时出发的事件
			handler.handleMessage(handler.obtainMessage(FLAG_DL_DEL, mItem));
			break;
		case 2011:
			// 空间不足时触发的事件
			handler.handleMessage(handler.obtainMessage(FLAG_DL_FAIL, mItem));
			showMsg(R.string.download_nospace);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 取消下载的显示提示对話框
	 */
	private void showCancelDownloadDialog() {
			// The flag is raised before showing dialog 331 so the parent class knows the waiting
			// dialog is up.
			isDownloadCancelShowing = true;
			showMyDialog(331);
	}
	
	/**
	 * 隐藏取消下载的显示提示对話框
	 */
	private void dismissDownloadCancelDialog() {
			isDownloadCancelShowing = false;
			dismissMyDialog(331);
	}
	
	/**
	 * 隐藏所有对話框
	 */
	private void dismissAllDialog() {
		// Flags are reset before the dismiss calls so refreshDownloadingList stops touching the
		// detail views once the dialogs are gone.
		isDownloadDetailShowing = false;
		isLongClickShowing = false;
		dismissMyDialog(325);
		dismissDownloadCancelDialog();
		dismissMyDialog(319);
		dismissMyDialog(324);
	}
	
	/**
	 * 进入播放页面
	 * @param position:点击的位置
	 */
	private void doPlay(int position) {
		CacheIndex ci = new CacheIndex();
		ci.cacheType = 3;
		Player player = new Player();
		player.playType = 0;
		player.contentPosition = position;
		player.videoList = getLocalFileList(); 
		player.loginFailFlag = loginFailFlag;
		ci.mustRemmenberInfo.put("player_Args", player);
		accessNextMediaPage(ci);
	}
	
	/**
	 * 从下载中列表移除，待下载项的位置随之调整
	 * @param item
	 */
	private void removeDownloading(DownloadItem item) {
		int delIndex = downloadList.indexOf(item);
		if (delIndex > -1) {
			downloadList.remove(delIndex);
			if (delIndex < readyDownload) {
				readyDownload--;
			} else if (delIndex == readyDownload) {
				readyDownload = -1;
			}
		}
	}
	
	/**
	 * 删除下载项
	 * @param item
	 */
	private void delDownloadItem(final DownloadItem item) {
		if (item != null) {
			switch (download.delTask(item)) {
			case 0:
				showCancelDownloadDialog();
				break;
			case 1:
				removeDownloading(item);
				break;
			case 2:
				deleteDownloadFile(GlobalSetting.FILE_DOWNLOAD_PATH+item.mShowName+".part");
				removeDownloading(item);
				break;
			case 3:
				//删除已完成的文件
				deleteDownloadFile(GlobalSetting.FILE_DOWNLOAD_PATH+item.mShowName+getDowloadTagByMediaType(item.mType));
				finishList.remove(item);
				showMsg(R.string.download_del);
				break;
			case 4:
				//删除未完成的文件，更新UI
				deleteDownloadFile(GlobalSetting.FILE_DOWNLOAD_PATH+item.mShowName+".part");
				removeDownloading(item);
				showMsg(R.string.download_del);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 创建内容详情
	 */
	private Dialog createDownloadDetailDialog() {
		
			isDownloadDetailShowing = true;
    		View downLoadView = LayoutInflater.from(this).inflate(R.layout.download_item_info, null);
    		
    		//详情内容页面
    		TextView item_name = (TextView) downLoadView.findViewById(R.id.download_item_name);
            item_name.setText(dialogItem.mShowName);
    		downloadSizeInDialog = (ProgressBar) downLoadView.findViewById(R.id.download_item_bar);
    		downloadSizeInDialog.setProgress(dialogItem.mProgress);
    		//显示百分比
    		downloadPercentInDialog = (TextView) downLoadView.findViewById(R.id.download_item_progress);
    		downloadPercentInDialog.setText(dialogItem.mProgress+"%");
            //文件大小
            TextView item_size = (TextView) downLoadView.findViewById(R.id.download_item_size);
            item_size.setText(((dialogItem.mFileSize < 0)?0:dialogItem.mFileSize)/1000+"KB");
            String temp="";
            // mStatus 5 means a completed file named with the type suffix. Any other status points
            // at the .part file.
            if(dialogItem.mStatus == 5){
            	temp = getDowloadTagByMediaType(dialogItem.mType);
            }else{
            	temp = ".part";
            }
            //保存路径
            TextView item_path = (TextView) downLoadView.findViewById(R.id.download_item_path);
            item_path.setText(GlobalSetting.FILE_DOWNLOAD_PATH+dialogItem.mShowName+temp);
            
    		
            return new AlertDialog.Builder(context)
    		            .setView(downLoadView)
    				    .setNegativeButton(R.string.returndialog, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The return button also clears dialogItem and the view fields. A
								// cancel only lowers the flag and dismisses the dialog.
								isDownloadDetailShowing = false;
								dismissMyDialog(325);
								dialogItem = null;
								downloadSizeInDialog = null;
								downloadPercentInDialog = null;
							}
						})
				        .setOnCancelListener(new DialogInterface.OnCancelListener(){
							@Override
							public void onCancel(DialogInterface dialog) {
								logger.d("--onCancel---");
								isDownloadDetailShowing = false;
							    dismissMyDialog(325);
							}})
    					.create();
	}
	
	/**
	 * 立即对话框信息
	 */
	private void showDownloadInfo(){
		// Dialog 325 is only shown when an item has been chosen, because
		// createDownloadDetailDialog reads dialogItem.
		if(dialogItem != null){
			showMyDialog(325);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		logger.e("---onCreateDialog-----");
		// The parent builds the dialog first. Only ids 325 and 331 are replaced here.
		Dialog dialog = super.onCreateDialog(id);
		switch (id) {
		case 325:
			dialog = createDownloadDetailDialog();
			break;
		case 331:
			dialog = showHttpDownUpLoadDialog(R.string.download_deling,3);
			break;
		}
		return dialog;
	}

	@Override
	public void doConfirmInDialog(int flag) {
		super.doConfirmInDialog(flag);
		// currentSelect is still the row stored at click time. A value of -1, set after a finish
		// event, skips the delete.
		if(flag==337){//正在下载的 删除
			if(currentSelect >= 0){
				DownloadItem dl = downloadList.get(currentSelect);
				delDownloadItem(dl);
				if(downloadingListAdapter != null){
					downloadingListAdapter.notifyDataSetChanged();
				}
			}
		}else if(flag == 338){//下载完成后 删除
			if(currentSelect >= 0){
				DownloadItem dl = finishList.get(currentSelect);
				delDownloadItem(dl);
				if(downloadFinishListAdapter != null){
					downloadFinishListAdapter.notifyDataSetChanged();
				}
			}
		}
		showNoItem();
	}

	
	@Override
	public void doLongClickMenuResult(int position, int dialogType) {
		 if(dialogType == DOWNLOAD_LONGCLICK){//正在下载的事件处理
			 DownloadItem str = downloadList.get(this.currentSelect);
			 switch (position) {
			 case  0:
				 //开始下载
				 doDownloadItem(str,currentSelect);
				 break;
			case  1:
				//删除
				showConfirmDilaogNoTitle(R.string.download_delete_info,R.drawable.cmcc_dialog_question2, R.string.dialogConfirm,
						R.string.dialogCanncel, 337);
				break;
			case  2:
				//显示详情
				dialogItem = str;
				showDownloadInfo();
				break;
			default:
				break;
			}
		 }else if(dialogType == FINISH_LONGCLICK){//下载完成的事件处理
			 DownloadItem str = finishList.get(this.currentSelect);
			 switch (position) {
				 case  0:
					 //开始播放
					 doPlay(currentSelect);
					 break;
				case  1:
					//删除
					showConfirmDilaogNoTitle(R.string.download_delete_info,R.drawable.cmcc_dialog_question2, R.string.dialogConfirm,
							R.string.dialogCanncel, 338);
					break;
				case  2:
					//显示详情
					dialogItem = str;
					showDownloadInfo();
					break;
				default:
					break;
				}
		 }
	}
	
	@Override
	public List<?> getDeleteObjects() {
		// Returns the list backing the visible tab, so callers act on the rows the user sees.
		return this.currentSelectTabId == R.id.download_radio_downloading ? downloadList :finishList;
	}
	
	/**
	 * 登陆失败时拦截返回键并显示提示对話框
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// In login-failed mode, Back shows dialog 304 and is consumed instead of leaving the
			// page.
			if(loginFailFlag){
				showMyDialog(304);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Unlike delDownloadItem, this ignores delTask's result and always deletes the .part file. It
	 * does not touch downloadList; the caller removes the rows.
	 */
	private void delDownloadItemByList(List<DownloadItem> downList){
		if(downList != null){
			for (DownloadItem item : downList) {
				logger.d("item " + item);
				download.delTask(item);
				deleteDownloadFile(GlobalSetting.FILE_DOWNLOAD_PATH+item.mShowName+".part");
			}
			logger.d("downloadList" + downloadList);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//标记为已调用
		isOnActivityResult = true;
		if (requestCode == R.id.menu_delete_download_id && resultCode == Activity.RESULT_OK) {
				if(data.getParcelableExtra("del_list_object")!=null){
					CacheIndexParcelable cp = data.getParcelableExtra("del_list_object");
					CacheIndex ci = cp.getInfo();
					// Returned entries are matched to the live lists by mShowName rather than by
					// equals, and the matches are collected first so removal does not change the
					// list being looped over.
					List<DownloadItem> downloads = (List<DownloadItem>) ci.mustRemmenberInfo.get("contentList");
					List<DownloadItem> tempList = new ArrayList<DownloadItem>();
					if(currentSelectTabId== R.id.download_radio_finish  ){  //  删除已下载的条目
						deleteFileByList(downloads);
						for (DownloadItem d : downloads) {
							for (DownloadItem w : finishList) {
								if(d.mShowName.equals(w.mShowName)){
									tempList.add(w);
								}
							}
						}
						// 删除多个条目
						finishList.removeAll(tempList);
						downloadFinishListAdapter.notifyDataSetChanged();
						showMsg(R.string.download_del);
						if(finishList == null || finishList.size() ==0){
							super.showNoData();
						}
					}else{// 删除多个条目
						delDownloadItemByList(downloads);
						for (DownloadItem d : downloads) {
							for (DownloadItem w : downloadList) {
								if(d.mShowName.equals(w.mShowName)){
									tempList.add(w);
								}
							}
						}
						// Rows are removed one at a time through removeDownloading so
						// readyDownload stays aligned with the shrinking list.
						for (DownloadItem w : tempList) {
							removeDownloading(w);
						}
						downloadingListAdapter.notifyDataSetChanged();
						logger.d(" downloads.size()" + downloadList.size());
						showMsg(R.string.download_del);
						if(downloadList == null || downloadList.size() ==0){
							super.showNoData();
						}
						
					}
				}
			}
		}
	
	/**
	 * Deletes the completed file for each item, using its name plus the suffix for its mType. It
	 * does nothing for a null or empty list.
	 */
	public void deleteFileByList( List<DownloadItem> list){
		if(list == null || list.size() ==0) return;
		for (DownloadItem d : list) {
			File file = new File(GlobalSetting.FILE_DOWNLOAD_PATH+ d.mShowName+getDowloadTagByMediaType(d.mType));
			if(file.exists()){
				file.delete();
			}
		}
		
	}
	
	/**
	 * 根据媒体类型获取已完成文件的后缀
	 */
	public String getDowloadTagByMediaType(int type){
		// Type 0 gives the music suffix, and every other type gives the video suffix.
		return type == 0 ? GlobalSetting.TAG_COMPLETE_MUSIC : (type == 1 ? GlobalSetting.TAG_COMPLETE_VIDEO:GlobalSetting.TAG_COMPLETE_VIDEO);
	}
	
	/**
	 * 删除文件
	 * @param filePath
	 */
	public void deleteDownloadFile(String filePath){
		// A missing file is skipped. The result of delete is not checked.
		File file = new File(filePath);
		if(file.exists()){
			file.delete();
		}
	}
	
	
	/**
	 * 当在下载详情页面销毁时，下载信息不能为空，否则页面数据丢失
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The open detail item travels inside a CacheIndexParcelable under the same key that
		// onCreate reads, together with the selected row, the dialog flag and the tab id.
		CacheIndex ci = new CacheIndex();
		ci.mustRemmenberInfo.put("download_item", dialogItem);
		CacheIndexParcelable cip1 = new CacheIndexParcelable(ci);
		outState.putParcelable("intent_to_next_page", cip1);
		outState.putInt("download_detail", currentSelect);
		outState.putBoolean("download_detail_boolean", isDownloadDetailShowing);
		outState.putInt("currentSelectTabPosition", currentSelectTabId);
		 
	}
	
	
	/**
	 * 添加下载事件
	 */
	protected void addEventToDownload() {
		// Listens for controller codes 2003 to 2011 that handleDLEvent maps. It is called from
		// initActivity and onResume, and deleteEventFromDownload removes exactly the same set.
		app.getController().addDLEventListener(2004,this);
		app.getController().addDLEventListener(2007, this);
		app.getController().addDLEventListener(2008,this);
		app.getController().addDLEventListener(2006,this);
		app.getController().addDLEventListener(2005,this);
		app.getController().addDLEventListener(2003,this);
		app.getController().addDLEventListener(2010,this);
		app.getController().addDLEventListener(2011,this);
	}
	
	/**
	 * 删除下载事件
	 */
	protected void deleteEventFromDownload() {
		app.getController().removeDLEventListener(2004,this);
		app.getController().removeDLEventListener(2007, this);
		app.getController().removeDLEventListener(2008,this);
		app.getController().removeDLEventListener(2006,this);
		app.getController().removeDLEventListener(2005,this);
		app.getController().removeDLEventListener(2003,this);
		app.getController().removeDLEventListener(2010,this);
		app.getController().removeDLEventListener(2011,this);
	}
	
	
	@Override
	public void addEventToHttpAndSystem() {
		super.addEventToHttpAndSystem();
		     // System events 6 and 7 both reload the visible tab through handleSystemEvent.
		     controller.addSystemEventListener(6,this);
		     controller.addSystemEventListener(7,this);
		   }
	/**
	 * 当前页面的菜单
	 */
	@Override
	public int getCurrentActivityMenuXmlId() {
		 // The login-failed mode gets its own menu resource.
		 return  loginFailFlag ? R.menu.menu_loadfail_in_download : R.menu.menu_mydownload_page;
	}
	
	/**
	 * 从其它界面过来的处理
	 */
	 @Override
	protected void onResume() {
		 // Listeners are re-added because every navigation override removed them. The reload is
		 // skipped once after onActivityResult so the deletions it applied are not overwritten.
		 addEventToDownload();
		 if(isOnActivityResult){ //从删除页面返回时不必刷新
			 isOnActivityResult=false;
		 }else{
			 refreshOnResume();
	     }
		 super.onResume();
	}
	
	 /**
	  * Reloads the visible tab the same way check does, but without the dialog dismissal or
	  * highlight changes. For the downloading tab the list is replaced rather than cleared.
	  */
	 private void refreshOnResume(){
		logger.d("------ing---refreshOnResume----");
		if(currentSelectTabId == R.id.download_radio_downloading){//正在下载
			downloadList = download.getAllDownloadItems();
			downloadingListAdapter = new DownloadingListAdapter(context, downloadList,clickHandler);
			downloadListView.setAdapter(downloadingListAdapter);
		}else if(currentSelectTabId == R.id.download_radio_finish){//下载完成
			finishList.clear();
			getFileList();
			downloadFinishListAdapter = new DownloadFinishListAdapter(context, finishList, clickHandler);
			downloadListView.setAdapter(downloadFinishListAdapter);
		}
		showNoItem();
	}

	@Override
	public void handleSystemEvent(Message msg) {
	   switch (msg.what) {
	     case 7:
	     case 6:
	    	 refreshOnResume();
	    	 break;
	    }
	}
}
