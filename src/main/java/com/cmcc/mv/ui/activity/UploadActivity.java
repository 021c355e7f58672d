/*
 * Runs a three-tab upload screen: a form to pick a local video and request an upload, a list of
 * uploads in progress, and a list of finished uploads. The upload button builds a POST request
 * with flushType 37 and sends it; doHttpComplete parses the XML reply, and doUploadResult turns an
 * accepted reply into a task in the upload controller. The controller then reports progress
 * through handleUploadEvent, which hands each event to handler; handler updates uploadList and
 * finishList and starts the next task. Listeners are registered in initActivity and onResume and
 * removed when leaving the page or on destroy. currentSelect and currentSelectTabId are shared by
 * clicks, dialogs and the saved-instance bundle.
 */
package com.cmcc.mv.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.mobilevideo.MVApplication;
import com.cmcc.mobilevideo.R;
import com.cmcc.mv.cs.controller.CacheIndexParcelable;
import com.cmcc.mv.cs.controller.GlobalSetting;
import com.cmcc.mv.cs.controller.Utils;
import com.cmcc.mv.cs.controller.XMLParserAPN;
import com.cmcc.mv.cs.listener.UploadEventListener;
import com.cmcc.mv.cs.model.CacheIndex;
import com.cmcc.mv.cs.model.UploadItem;
import com.cmcc.mv.cs.port.IUpload;
import com.cmcc.mv.ui.adapter.UploadFinishListAdapter;
import com.cmcc.mv.ui.adapter.UploadingListAdapter;
import com.cmcc.mv.ui.other.Contants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UploadActivity extends ParentActivity implements
		UploadEventListener {
	/**
	 * Form fields; the path field is filled only from the file picker result in onActivityResult,
	 * and all three are cleared whenever the new-upload tab is chosen.
	 */
	private EditText etUploadPath = null;
	private EditText etUploadName = null;
	private EditText etUploadInfo = null;
	/**
	 * Holds the last form snapshot built by the upload button; createUploadIndex reads it to fill
	 * the request.
	 */
	private Upload upload = null;

	// for 上传状态flag
	private static final int FLAG_UL_START = 1;
	/**
	 * handleUploadEvent maps controller codes onto these: 4002 to START, 4004 to PROCESS, 4003 to
	 * CANCEL, 4006 to FINISH, 4007 to DEL, and 4005, 4009 and 4010 all to FAIL.
	 */
	private static final int FLAG_UL_PROCESS = 2;
	private static final int FLAG_UL_CANCEL = 3;
	
	private static final int FLAG_UL_FAIL = 4;
	private static final int FLAG_UL_FINISH = 5;
	private static final int FLAG_UL_DEL = 6;
	
	/**
	 * Taken once when the field is initialised; every list reload, task start and delete in this
	 * screen goes through this controller.
	 */
	private IUpload upc = MVApplication.getInstance().getController()
			.getUploadController();// 上传控制器
	
	/**
	 * Set in onActivityResult and consumed once by onResume, so coming back from the file picker
	 * skips the list reload in refreshOnResume.
	 */
	private boolean isOnActivityResult = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The saved tab and row are restored before super.onCreate and init run, because setupView
		// reads currentSelectTabId to choose which tab to open.
		if (savedInstanceState != null) {
			this.currentSelect = savedInstanceState
					.getInt("currentContentPosition");
			this.currentSelectTabId = savedInstanceState
					.getInt("currentSelectTabPosition");
		}
		super.onCreate(savedInstanceState);
		super.init(R.layout.p_upload);
	}

	@Override
	protected void initActivity() {
		super.initActivity();
		addEventToUpload();
	}

	@Override
	/**
	 * 跳转到下一页
	 */
	public void accessNextPage(CacheIndex info, Class<?> nextActivity) {
		super.accessNextPage(info, nextActivity);
		// Listeners are dropped whenever another page is opened; onResume adds them back when this
		// screen returns.
		deleteEventFromUpload();
	}

	@Override
	/**
	 * 跳转到下一页有返回值的界面
	 */
	public void accessNextPageForResult(CacheIndex info,
			Class<?> nextActivity, int whichActivity) {
		super.accessNextPageForResult(info, nextActivity, whichActivity);
		deleteEventFromUpload();
	}

	@Override
	public void accessNextPage(Class<?> nextActivity) {
		super.accessNextPage(nextActivity);
		deleteEventFromUpload();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		deleteEventFromUpload();
	}

	// 获得当前activity 的菜单编号
	@Override
	public int getCurrentActivityMenuXmlId() {
		// isSelectRight is 2 only on the new-upload tab, which gets the menu without the delete
		// entry.
		return isSelectRight == 2 ? R.menu.menu_myupload_page_no_del
				: R.menu.menu_myupload_page;
	}
	
	/**
	 * Both lists are replaced by the controller's lists in check and refreshOnResume, so the
	 * adapters must be rebuilt whenever these references change.
	 */
	private ArrayList<UploadItem> uploadList;//正在上传的列表
	private ArrayList<UploadItem> finishList;//上传完成的列表。
	
	private int currentSelectTabId;// tab名称页

	/**
	 * Container for the new-upload form; it is shown instead of uploadListView on the new-upload
	 * tab and hidden on the two list tabs.
	 */
	private LinearLayout uploadWillView;// 新上传

	private UploadingListAdapter uploadingListAdapter; // 正在上传的adapter
	private UploadFinishListAdapter uploadFinishListAdapter; // 完成上传的adapter
	private ListView uploadListView;// 屏幕显示
	
	@Override
	public void setupView() {
		super.setupView();
		this.setTitle(R.string.upload_title);
		this.findViewById(R.id.no_data_text).setVisibility(View.GONE);

		// 结束
		this.findViewById(R.id.upload_radio_finish).setOnClickListener(
				uploadTabListener);
		// 正在上传
		this.findViewById(R.id.upload_radio_uploading).setOnClickListener(
				uploadTabListener);

		// 新上传
		this.findViewById(R.id.upload_radio_will).setOnClickListener(
				uploadTabListener);

		uploadListView = (ListView) this.findViewById(R.id.upload_detail);
		uploadWillView = (LinearLayout) findViewById(R.id.will_upload);

		uploadListView.setOnItemClickListener(onItemClickListener);
		uploadListView.setOnItemLongClickListener(onItemLongClickListener);

		this.etUploadPath = (EditText) findViewById(R.id.path);
		setViewEnabled(this.etUploadPath);
		
		this.etUploadPath.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
		
		this.etUploadName = (EditText) findViewById(R.id.upload_video_name);
		setViewEnabled(this.etUploadName);
		this.etUploadInfo = (EditText) findViewById(R.id.video_info);
		setViewEnabled(this.etUploadInfo);

		Button browse = (Button) findViewById(R.id.browse);
		browse.setFocusableInTouchMode(true);
		browse.requestFocus();
		setViewEnabled(browse);
		browse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Picking a file needs the SD card; the 5002 request code is the one
				// onActivityResult matches to fill the form.
				if (!Utils.checkSDCard()) {
					showMsg(R.string.no_sdcard_info);
				} else {
					CacheIndex cacheindex = new CacheIndex();
					accessNextPageForResult(cacheindex,
							MyFileManagerActivity.class,
							5002);
				}
			}
		});

		Button btUpload = (Button) findViewById(R.id.content_backpage);
		btUpload.setText(R.string.button_upload);
		setViewEnabled(btUpload);

		btUpload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = UploadActivity.this.etUploadName.getText()
						.toString();
				String path = UploadActivity.this.etUploadPath.getText()
						.toString();
				String info = UploadActivity.this.etUploadInfo.getText()
						.toString();
				
				// A path already in the finished list is refused by exact string match, so the
				// same file under another path string is not caught here.
				if (finishList != null) {//如果已经上传成功，再次上传，提示
					for (UploadItem up : finishList) {
						if (path.equals(up.mUploadFilePath)) {
							showMsg(R.string.tt_03);
							return;// 上传文件已经上传成功。
						}
					}
				}
				// The file length read here becomes the C_LEN field of the request.
				File file = new File(path);
				if (file.exists()) {
					UploadActivity.this.upload = new Upload(name, path, info,
							file.length());

					// createUploadIndex shows a prompt and returns null when the name is empty;
					// the server reply arrives later in doHttpComplete.
					sendRequest(createUploadIndex(upload));
				} else {
					showMsg(R.string.choose_valid_path);
				}
			}
		});
		// The second bottom button is reused as a preview button that plays whatever path is in
		// the path field.
		Button btCancel = (Button) findViewById(R.id.content_nextpage);
		btCancel.setText(R.string.yuluan_file);
		btCancel.setFocusable(true);
		btCancel.setEnabled(true);
		btCancel.setClickable(true);

		btCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String filepath = etUploadPath.getText().toString();
				yuluan(filepath);
			}
		});

		// The lists must exist before check runs, because check calls clear on them.
		uploadList = new ArrayList<UploadItem>();// 初始化
		finishList = new ArrayList<UploadItem>();//上传完成
		
		// A restored tab id takes priority; zero means nothing was saved, so the new-upload tab is
		// opened first.
		if (currentSelectTabId > 0) {//点击转向
			check(currentSelectTabId, true);
		} else {//第一次默认选中
			check(R.id.upload_radio_will, true);
		}
	}

	/**
	 * Switches tab when the id differs or init forces a reload. It moves the highlight, closes the
	 * long-click menu dialog 324 and sets isSelectRight (0 uploading, 1 finished, 2 new), which
	 * picks the options menu and is passed to delTask.
	 */
	private void check(int whichTab, boolean init) {
		if (currentSelectTabId != whichTab || init) {
			if (currentSelectTabId > 0) {
				findViewById(currentSelectTabId).setBackgroundDrawable(null);
			}
			currentSelectTabId = whichTab;
			findViewById(currentSelectTabId).setBackgroundResource(
					R.drawable.my_tab_bg);

			if (isLongClickShowing) {
				this.isLongClickShowing = false;
				dismissMyDialog(324);
			}

			switch (currentSelectTabId) {
			case R.id.upload_radio_uploading: // 正在上传
				logger.d("------------0---------------");
				isSelectRight = 0;
				uploadList.clear();
				// Each entry to a list tab reloads from the controller and builds a fresh adapter
				// around the new list, since the adapter keeps the list it was given.
				uploadList = upc.getAllUploadItems();
				uploadingListAdapter = new UploadingListAdapter(context,
						uploadList, myHandler);

				uploadListView.setAdapter(uploadingListAdapter);

				// The other tab's adapter is nulled so refreshUploadList notifies only the adapter
				// that is on screen.
				uploadFinishListAdapter = null;

				uploadListView.setVisibility(LinearLayout.VISIBLE);
				uploadWillView.setVisibility(LinearLayout.GONE);

				break;

			case R.id.upload_radio_finish:// 上传完成
				logger.d("------------1---------------");
				isSelectRight = 1;
				finishList.clear();
				finishList = upc.getAllCompleteUploadItems();
				uploadFinishListAdapter = new UploadFinishListAdapter(context,
						finishList, myHandler);
				uploadListView.setAdapter(uploadFinishListAdapter);

				uploadingListAdapter = null;

				uploadListView.setVisibility(LinearLayout.VISIBLE);
				uploadWillView.setVisibility(LinearLayout.GONE);

				break;

			case R.id.upload_radio_will:// 新上传

				logger.d("------------2---------------");
				isSelectRight = 2;
				uploadListView.setVisibility(LinearLayout.GONE);
				uploadWillView.setVisibility(LinearLayout.VISIBLE);

				// The form is emptied every time this tab is selected, including when the screen
				// first opens.
				etUploadPath.setText(null);
				etUploadName.setText(null);
				etUploadInfo.setText(null);

				break;
			}

			showNoItem();// 如果没有项目，显示没有真实内容，如果有则移除相关视图
		}
	}

	// 设置相应元素的可选属性，
	private void setViewEnabled(View el) {
		el.setFocusable(true);
		el.setEnabled(true);
		el.setClickable(true);
	}

	/**
	 * Position of the row last clicked, long-pressed or reported by myHandler; -1 means none, and
	 * it is saved with the instance state.
	 */
	private int currentSelect = -1;

	View.OnClickListener uploadTabListener = new View.OnClickListener() {
		@Override
		public void onClick(View currentTab) {
			// Any open wait, menu or long-click dialog is closed before the tab changes so it
			// can't act on the other list.
			UploadActivity.this.dismissAllDialog();
			check(currentTab.getId(), false);
		}
	};

	// 监听上传列表上的选项
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> paramAdapterView, View paramView,
				int position, long paramLong) {
			UploadActivity.this.currentSelect = position;

			// A tap on an in-progress row does nothing; a tap on a finished row plays its local
			// file.
			if (currentSelectTabId == R.id.upload_radio_uploading) { // 监听正在上传列表

			} else if (currentSelectTabId == R.id.upload_radio_finish) { // 监听上传完成列表
				UploadItem item = finishList.get(position);
				yuluan(item.mUploadFilePath);
			}
		}
	};

	// 监听上传列表长按操作
	AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			UploadActivity.this.currentSelect = position;
			if (currentSelectTabId == R.id.upload_radio_uploading) {
				showDialogForLongClickDownloading();// 设置listView的长按事件
			} else if (currentSelectTabId == R.id.upload_radio_finish) {
				showDialogForLongClickFinish();
			}
			// Returning true consumes the long press so no ordinary click follows it.
			return true;
		}
	};

	/**
	 * uploadList index of an item whose start waits until the running upload reports a cancel; -1
	 * means nothing is waiting.
	 */
	private int readyUpload = -1;// 记录等待上传的项目

	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		logger.e("---onCreateDialog-----");
		Dialog dialog = super.onCreateDialog(id);
		switch (id) {
		// Dialog 329 is the wait dialog shown by showCancelUploadDialog and by delUploadItem, and
		// closed by dismissDownloadCancelDialog or on finish.
		case 329: // 等待上传提示框
			dialog = showHttpDownUpLoadDialog(R.string.upload_waiting,
					2);
			break;
		}
		return dialog;
	}

	// 生成上传请求
	private CacheIndex createUploadIndex(Upload up) {
		CacheIndex upload;
		// Only an empty name is refused here; the extension is taken after the last dot, so
		// "/sdcard/a.mp4" gives "mp4", and the "3gp" default stays only if substring throws.
		if (up != null && !"".equals(up.name)) {
			String tockens = "3gp";
			try {
				tockens = up.path.substring(up.path.lastIndexOf(".") + 1);// 文件扩展名
			} catch (Exception e) {
				logger.e(e);
			}
			// flushType 37 is what doHttpComplete checks to recognise the reply to this request.
			upload = new CacheIndex(
					"http://video.example/ugcapp/uploadFile/UGC_GetUploadUrl.html",
					3, -1, 37, "upload");
			logger.d(upload.cacheUrl);
			upload.postPair.put("FILE_NAME", up.path);
			// The creation time is the current milliseconds plus GlobalSetting.TIME_DIFFERENCE as
			// a decimal string, e.g. 1000 plus 50 gives "1050".
			upload.postPair.put("FILE_CREATE_TIME",
					new StringBuilder(String.valueOf(System.currentTimeMillis()
							+ GlobalSetting.TIME_DIFFERENCE)).toString());
			upload.postPair.put("C_TITLE", up.name);
			upload.postPair.put("C_DESC", up.info);
			upload.postPair.put("C_TYPE", tockens);
			upload.postPair.put("C_LEN",
					new StringBuilder(String.valueOf(up.length)).toString());
			upload.postPair.put("THREADS", "1");
			upload.postPair.put("T_TYPE", "003");
			upload.postPair.put("C_MDC", "");
		} else {
			showMsg(R.string.input_upload_name);
			upload = null;
		}
		return upload;
	}

	private int isSelectRight = 0;
	
	/**
	 * Given to both list adapters; msg.obj is a row view, turned into its list position. On the
	 * uploading tab what 1 starts or pauses the item and any other value asks delete confirm 334;
	 * on the finished tab what 1 opens the menu, else confirm 335.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			View temp = (View) msg.obj;
			currentSelect = uploadListView.getPositionForView(temp);
			if (currentSelectTabId == R.id.upload_radio_uploading) {
				if (msg.what == 1) { // 上传暂停
					UploadItem item = uploadList.get(currentSelect);
					doUploadItem(item, currentSelect);
				} else { // 删除按钮的响应
					showConfirmDilaogNoTitle(R.string.upload_delete_info,
							R.drawable.cmcc_dialog_question2,
							R.string.dialogConfirm, R.string.dialogCanncel,
							334);
				}
			} else {
				if (msg.what == 1) {
					showDialogForLongClickFinish();
				} else {
					// 确定删除上传完成项目
					showConfirmDilaogNoTitle(R.string.upload_delete_info,
							R.drawable.cmcc_dialog_question2,
							R.string.dialogConfirm, R.string.dialogCanncel,
							335);
				}
			}
		}
	};
	
	
	/**
	 * Called directly by handleUploadEvent, so it runs on the thread that delivers the event; a
	 * message with a null item is ignored, refresh included.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			logger.d("-------info----" + msg.what);
			UploadItem item = (UploadItem) msg.obj;
			if (item != null){
				logger.d("-------info---end------"+ msg.what);
				switch(msg.what){
				case FLAG_UL_START://开始上传
					break;
					
				case FLAG_UL_PROCESS://正在上传
					break;
					
				case FLAG_UL_CANCEL://取消上传
					dismissDownloadCancelDialog();
					updateUploadList(item);
					
					// After a cancel, an item queued by doUploadItem is started first; otherwise
					// startTask(null) is called, the same call used after fail, finish and delete
					// to move on.
					if (readyUpload != -1) { //当作了取消之后，并且有其他项正在等待上传，自动开始
						UploadItem readyItem = uploadList.get(readyUpload);
						upc.startTask(readyItem);
						readyUpload = -1;
					} else {
						upc.startTask(null);
					}
					break;
					
				case FLAG_UL_FAIL:////上传失败						
					updateUploadList(item);
					upc.startTask(null);
					dismissDownloadCancelDialog();
					break;
					
				case FLAG_UL_FINISH://上传完成
					dismissAllDialog();
					dismissMyDialog(329);// 关闭提示框

					// Matching is by title; the event's own object is what moves into finishList.
					// The break right after remove stops the loop before its iterator is used
					// again on the changed list.
					for (UploadItem listItem : uploadList) { //重新刷新界面
						if (item.mShowName != null && item.mShowName.equals(listItem.mShowName)) {
							finishList.add(item);
							uploadList.remove(listItem);
							break;
						}
					}
					upc.startTask(null);
					// Forcing the finished tab reloads finishList from the controller anyway, and
					// currentSelect is reset because positions no longer match.
					check(R.id.upload_radio_finish, true); // 转向上传完成
					currentSelect = -1;
					break;
					
				case FLAG_UL_DEL: //上传删除
					// The item is removed by equality first, then again by path match below; only
					// the first removal shows the deleted toast.
					if (uploadList.contains(item)) {// 删除正在上传
					    uploadList.remove(item);
					    showMsg(R.string.download_del);
				    }
					
					updateUploadList(item);
					
					for (UploadItem listItem : uploadList) { //重新刷新界面
						if (listItem.mUploadFilePath != null && listItem.mUploadFilePath.equals(item.mUploadFilePath)) {
							// Breaking after removal keeps the for-each loop from touching its
							// iterator after the list has changed.
							uploadList.remove(listItem);
							break;
						}
					}
								
					dismissDownloadCancelDialog();
					//执行下一个上传任务
					upc.startTask(null);
					break;
				}
				
				refreshUploadList();
			}
		}
	};
	
	/**
	 * 用系统播放器预览本地视频文件
	 * 
	 * @param strPath
	 */
	private void yuluan(String strPath) {
		File f = new File(strPath);
		if (f.exists()) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri uri = Uri.fromFile(new File(strPath));
			intent.setDataAndType(uri, "video/*");
			startActivity(intent);
		} else {
			showMsg(R.string.tt_04);
		}
	}

	private void showDialogForLongClickDownloading() {
		UploadItem item = this.uploadList.get(currentSelect);
		this.isLongClickShowing = true;
		// Status 1 chooses the stop menu, any other status the start menu; both use menu type 1,
		// so doLongClickMenuResult reads the item from uploadList.
		if (item.mStatus == 1) {
			showLongClickMenu(R.array.dialog_uploading_stop_menu,
					1);
		} else {
			showLongClickMenu(R.array.dialog_uploading_up_menu,
					1);
		}
	}

	private void showDialogForLongClickFinish() {
		showLongClickMenu(R.array.dialog_uploaded_menu, 2);
	}

	// 启动/暂停上传
	private void doUploadItem(UploadItem item, int index) {
		if (item != null){
			switch(upc.startTask(item)) {
			case 1: //直接执行上传（暂停）
				showCancelUploadDialog();
				break;
			case 2://取消，执行下一个
				readyUpload = index;
				showCancelUploadDialog();
				break;
			case 3:
				readyUpload = index;//准备上传，在取消成功的时候上传本项
				break;
			}
			this.refreshUploadList();
		}
	}

	private void showCancelUploadDialog() {
		// The flag is kept paired with dialog 329: set when it opens, cleared when it closes.
		this.isDownloadCancelShowing = true;// 设置是否可以取消上传的标志
		showMyDialog(329);
	}

	private void dismissDownloadCancelDialog() {
		this.isDownloadCancelShowing = false;
		dismissMyDialog(329);// 关闭提示框
	}

	// 删除上传任务
	private void delUploadItem(UploadItem item) {
		if (item != null){
			switch (upc.delTask(item, isSelectRight)) {
			case 0:
				showMyDialog(329);//正在取消/删除上传
				break;
			case 1:
			    uploadList.remove(item);//删除未上传
				break;
			case 2://删除正在上传 
				uploadList.remove(item);
				showMsg(R.string.download_del);
				break;
			case 3://删除上传完成
				finishList.remove(item);
				showMsg(R.string.download_del);
				break;
			}
			refreshUploadList();// 更新上传列表
		}
	}

	/**
	 * Every tab but the uploading one, the new-upload tab included, gets finishList.
	 */
	public List<UploadItem> getItemList() {
		if (currentSelectTabId == R.id.upload_radio_uploading) {
			return uploadList;
		} else {
			return finishList;
		}
	}

	private void refreshUploadList() {
		if (currentSelectTabId == R.id.upload_radio_uploading) {// 如果是正在上传的列表
			if (uploadingListAdapter != null) {
				logger.d("------ing-------");
				uploadingListAdapter.notifyDataSetChanged();
			}
		} else if (currentSelectTabId == R.id.upload_radio_finish) {// 如果是已经上传完成的列表
			if (uploadFinishListAdapter != null) {
				logger.d("------ed--------");
				uploadFinishListAdapter.notifyDataSetChanged();
			}
		}
		showNoItem();
	}

	/**
	 * The uploading tab is judged by uploadList; any other tab is judged by finishList.
	 */
	private void showNoItem() {
		if (currentSelectTabId == R.id.upload_radio_uploading) {
			if (uploadList.size() == 0) {
				this.findViewById(R.id.no_data_text).setVisibility(
						LinearLayout.VISIBLE);
				((TextView) this.findViewById(R.id.no_data_text))
						.setText(R.string.no_uploads);

			} else {
				this.findViewById(R.id.no_data_text).setVisibility(
						LinearLayout.GONE);
			}
		} else {
			if (finishList.size() == 0) {
				this.findViewById(R.id.no_data_text).setVisibility(
						LinearLayout.VISIBLE);
				((TextView) this.findViewById(R.id.no_data_text))
						.setText(R.string.no_uploads);
			} else {
				this.findViewById(R.id.no_data_text).setVisibility(
						LinearLayout.GONE);
			}
		}
	}

	/**
	 * Form snapshot for one upload request; length is the file size in bytes.
	 */
	class Upload {
		String name;
		String path;
		String info;
		long length;

		public Upload(String name, String path, String info, long length) {
			this.name = name;
			this.path = path;
			this.info = info;
			this.length = length;
		}
	}

	@Override
	public void doConfirmInDialog(int dlgConfirmType) {
		super.doConfirmInDialog(dlgConfirmType);
		if (dlgConfirmType == 334) {
			if (currentSelect >= 0 && uploadList.size() > 0) {
				UploadItem item = uploadList.get(currentSelect);
				delUploadItem(item);
			}
		} else if (dlgConfirmType == 335) {
			if (currentSelect >= 0 && finishList.size() > 0) {
				logger.e("--sdf-s-----d-fs-----");
				UploadItem item = finishList.get(currentSelect);
				delUploadItem(item);
			}
		}
	}

	@Override
	public void doLongClickMenuResult(int menuItemSelected, int longClickType) {
		if (longClickType == 1) {
			UploadItem item = uploadList.get(currentSelect); // 正在上传
			switch (menuItemSelected) {
			case 0:
				doUploadItem(item, currentSelect);
				break;

			case 1:
				showConfirmDilaogNoTitle(R.string.upload_delete_info,
						R.drawable.cmcc_dialog_question2, R.string.dialogConfirm,
						R.string.dialogCanncel, 334);
				break;

			case 2: //播放本地文件
				yuluan(item.mUploadFilePath);
				break;
			}

		} else if (longClickType == 2) {
			UploadItem item = finishList.get(currentSelect); // 上传完成的
			switch (menuItemSelected) {
			case 0:
				showConfirmDilaogNoTitle(R.string.upload_delete_info,
						R.drawable.cmcc_dialog_question2, R.string.dialogConfirm,
						R.string.dialogCanncel, 335);
				break;

			case 1://播放
				yuluan(item.mUploadFilePath);
				break;
			}

		}
	}

	/**
	 * Closes the wait dialog 329 with its flag, dialog 319 and the long-click menu 324 with its
	 * flag.
	 */
	private void dismissAllDialog() {
		// 关闭所有提示框
		dismissDownloadCancelDialog();
		dismissMyDialog(319);
		isLongClickShowing = false;
		dismissMyDialog(324);
	}

	/**
	 * Each item is deleted with mode 0 and the returned codes are ignored; the caller removes the
	 * matching rows itself.
	 */
	private void delUploadItemByList(List<UploadItem> selectedItem) {
		if (selectedItem != null) {// 批量删除
			for (UploadItem item : selectedItem) {
				upc.delTask(item, 0);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Contants.TOAST_IS_OUT = true;
		this.isOnActivityResult = true;
		switch (requestCode) {
		
		// A picked file must end in one of five lowercase extensions, exist, and be at most 5 MiB
		// (5,242,880 bytes); a 6,000,000-byte mp4 gets tt_05, and a missing file with a good
		// extension shows nothing.
		case 5002:// 选择上传文件
			if (data != null) {
				String filename = data.getStringExtra("collect_name");
				if (filename != null) {
					logger.d(filename);
					if (filename != null) {
						if (filename.endsWith(".3gp")|| filename.endsWith(".mp4")
								|| filename.endsWith(".avi")
								|| filename.endsWith(".wmv")
								|| filename.endsWith(".flv")) {
							File file = new File(filename);
							if (file.exists()) {
								if (file.length() > 1024 * 1024 * 5) {
									Toast.makeText(this,
											R.string.tt_05, 2000)
											.show();
								} else {
									etUploadPath.setText(filename);
									etUploadName.setText(file.getName());
								}
							}
						} else {
							showMsg(R.string.tt_06);
						}
					}
				}
			}
			break;
			
		// Batch delete: the request code is a menu id and -1 is Activity.RESULT_OK. Rows are
		// matched by title to the returned list, gathered into tempList and removed afterwards, so
		// no list is changed while it is being looped over.
		case R.id.menu_delete_upload_id://批量删除，并刷新界面
			if (resultCode == -1) {
				if (data.getParcelableExtra("del_list_object") != null) {
					CacheIndexParcelable cp = (CacheIndexParcelable) data
							.getParcelableExtra("del_list_object");
					CacheIndex ci = cp.getInfo();
					List<UploadItem> uploads = (List<UploadItem>) ci.mustRemmenberInfo
							.get("contentList");
					List<UploadItem> tempList = new ArrayList<UploadItem>();

					if (currentSelectTabId == R.id.upload_radio_finish) {
						for (UploadItem u : uploads) { // 从上传完成列表中删除
							upc.delTask(u, 1);
							for (UploadItem w : finishList) {
								if (u.mShowName.equals(w.mShowName)) {
									tempList.add(w);
								}
							}
						}
						finishList.removeAll(tempList);
						uploadFinishListAdapter.notifyDataSetChanged();
						showMsg(R.string.download_del);

						if (finishList == null || finishList.size() == 0) {
							super.showNoData();
						}

					} else {
						this.delUploadItemByList(uploads);
						for (UploadItem d : uploads) {
							for (UploadItem w : uploadList) {
								if (d.mShowName.equals(w.mShowName)) {
									tempList.add(w);
								}
							}
						}

						uploadList.removeAll(tempList);
						uploadingListAdapter.notifyDataSetChanged();

						logger.d(" uploads.size()" + uploadList.size());
						showMsg(R.string.download_del);

						if (uploadList == null || uploadList.size() == 0) {
							super.showNoData();
						}
					}

				}
			}
		}
	}

	// 开始上传，根据上传结果，进行相关的修改
	private void doUploadResult(
			CacheIndex info, String status, String url,
			String param) {
		// Status "01" means the server accepted the request. The file must still exist, then
		// isFileUploaded checks the title: 1 and 2 only show a message, 3 creates a task with
		// status 5, the returned URL and parameter, and switches to the uploading tab.
		Map<String, String> postMap = info.postPair;
		if ("01".equals(status)) {
			String fileName = postMap.get("FILE_NAME");
			logger.d(fileName);
			File file = new File(fileName);
			if (file.exists()) {
				switch (upc.isFileUploaded(postMap.get("C_TITLE"))) {
					case 1:
						showMsg(R.string.tt_01);
						break;
					case 2:
						showMsg(R.string.tt_02);
						break;
					case 3:// 通过上传验证
						UploadItem upload = new UploadItem();
						upload.mUrl = url;//服务器的路径。
						upload.mShowName = postMap.get("C_TITLE");//上传文件的标题名称
						upload.mUploadFilePath = fileName;
						upload.mStatus = 5;
						upload.uploadParam = param; //上传的关键参数
						upc.createTask(upload);
						showMsg(this.checkUploadReturnInfo(status, 1));
						check(R.id.upload_radio_uploading, true);
						
						break;
				}
			} else {
				showMsg(R.string.tt_03);
			}
		} else {
			showMsg(this.checkUploadReturnInfo(status, 1));
		}
	}

	@Override
	public List<?> getDeleteObjects() {
		if (this.currentSelectTabId == R.id.upload_radio_finish) {
			return this.finishList;
		} else {
			return this.uploadList;
		}
	}

	private void updateUploadList(UploadItem item) {
		for(UploadItem uploadItem : uploadList) {
			if (uploadItem.mShowName != null && uploadItem.mShowName.equalsIgnoreCase(item.mShowName)) {
				break;
			}
		}
	}

	@Override
	public void handleUploadEvent(Message msg) {
		logger.d("----df-d-------" + msg.what);
		UploadItem item = (UploadItem) msg.obj;
		switch (msg.what) {
		case 4002:// 开始上传
			this.handler.handleMessage(handler
					.obtainMessage(FLAG_UL_START, item));
			break;

		case 4004:// 正在上传
			this.handler.handleMessage(handler.obtainMessage(
					FLAG_UL_PROCESS, item));
			break;

		case 4003:// 取消上传
			this.handler.handleMessage(handler.obtainMessage(
					FLAG_UL_CANCEL, item));
			break;

		case 4006:// 上传完成

			this.handler.handleMessage(handler.obtainMessage(
					FLAG_UL_FINISH, item));
			break;
		case 4005:// 上传失败
			this.handler.handleMessage(handler.obtainMessage(
					FLAG_UL_FAIL, item));
			showMsg(this.checkUploadReturnInfo(item.status, 2));
			break;

		case 4010:// 空间不足
			this.handler.handleMessage(handler.obtainMessage(
					FLAG_UL_FAIL, item));
			showMsg(R.string.download_nospace);
			break;

		case 4009:// 未插入SD卡
			this.handler.handleMessage(handler.obtainMessage(
					FLAG_UL_FAIL, item));
			showMsg(R.string.download_nosdcard);
			break;
		case 4007:// 删除上传
			this.handler.handleMessage(handler.obtainMessage(
					FLAG_UL_DEL, item));
			break;
		}
	}
	
	@Override
	protected void doHttpComplete(CacheIndex info) {
		super.doHttpComplete(info);
		// Only the upload-URL reply is handled; STATUS, PARAM and URL are copied into dataMap and
		// then passed to doUploadResult.
		if (info.flushType == 37) {
			XMLParserAPN parser = new XMLParserAPN(info.xmlData);
			if (parser != null) {// 解析XML
				String status = parser.getValueByTag("STATUS");
				String param = parser.getValueByTag("PARAM");
				String url = parser.getValueByTag("URL");
				info.dataMap.put("upload_status", status);
				info.dataMap.put("upload_url", url);
				info.dataMap.put("uplaod_param", param);

				doUploadResult(info, status, url, param);
			} else {
				doUploadResult(info, "", "", "");
			}
		}
	}

	/**
	 * For "01" the flag picks the text: 0 gives code01_1, 1 gives code01_2, 2 gives code01_4,
	 * anything else code01_3. Known error codes map to their own strings, and any other status,
	 * null included, falls back to code11.
	 */
	private int checkUploadReturnInfo(String status, int flag) {
		if ("01".equals(status)) {
			return flag == 0 ? R.string.code01_1
					: (flag == 1 ? R.string.code01_2
							: (flag == 2 ? R.string.code01_4
									: R.string.code01_3));
		} else if ("11".equals(status)) {
			return R.string.code11;
		} else if ("12".equals(status)) {
			return R.string.code12;
		} else if ("13".equals(status)) {
			return R.string.code13;
		} else if ("14".equals(status)) {
			return R.string.code14;
		} else if ("15".equals(status)) {
			return R.string.code15;
		} else if ("16".equals(status)) {
			return R.string.code16;
		} else if ("21".equals(status)) {
			return R.string.code21;
		} else if ("22".equals(status)) {
			return R.string.code22;
		} else if ("23".equals(status)) {
			return R.string.code23;
		} else if ("24".equals(status)) {
			return R.string.code24;
		} else {
			return R.string.code11;
		}
	}

	@Override
	protected void onResume() {
		// Listeners are added again on every resume, since page changes removed them.
		addEventToUpload();
		
		/**
		 * 在选取文件（照片，文件等）返回的时候，不在重新加载页面
		 */
		if (this.isOnActivityResult){
			this.isOnActivityResult = false;
		}else{
			this.refreshOnResume();
		}
		super.onResume();
	}

	/**
	 * Reloads only the visible list tab from the controller with a new adapter; unlike check it
	 * leaves the form and isSelectRight as they are.
	 */
	private void refreshOnResume(){
		/**
		 * 重新加载上传界面
		 */
		logger.d("------ing---refreshOnResume----");
		if (currentSelectTabId == R.id.upload_radio_uploading) {// 如果是正在上传的列表
			uploadList = upc.getAllUploadItems();
			uploadingListAdapter = new UploadingListAdapter(context, uploadList, myHandler);
			uploadListView.setAdapter(uploadingListAdapter);
		} else if (currentSelectTabId == R.id.upload_radio_finish) {// 如果是已经上传完成的列表
			finishList = upc.getAllCompleteUploadItems();
			uploadFinishListAdapter = new UploadFinishListAdapter(context, finishList, myHandler);
			uploadListView.setAdapter(uploadFinishListAdapter);
		}
		showNoItem();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("currentContentPosition", this.currentSelect);
		outState.putInt("currentSelectTabPosition", this.currentSelectTabId);
	}
	
	/**
	 * Subscribes to the same eight event codes that handleUploadEvent switches on;
	 * deleteEventFromUpload removes exactly these eight.
	 */
	protected void addEventToUpload() {
		app.getController().addUploadEventListener(4003, this);
		app.getController().addUploadEventListener(4006, this);
		app.getController().addUploadEventListener(4007, this);
		app.getController().addUploadEventListener(4005, this);
		app.getController().addUploadEventListener(4004, this);
		app.getController().addUploadEventListener(4002, this);
		app.getController().addUploadEventListener(4009, this);
		app.getController().addUploadEventListener(4010, this);
	}

	protected void deleteEventFromUpload() {
		app.getController().removeUploadEventListener(4003, this);
		app.getController().removeUploadEventListener(4006, this);
		app.getController().removeUploadEventListener(4007, this);
		app.getController().removeUploadEventListener(4005, this);
		app.getController().removeUploadEventListener(4004, this);
		app.getController().removeUploadEventListener(4002, this);
		app.getController().removeUploadEventListener(4009, this);
		app.getController().removeUploadEventListener(4010, this);
	}
	
}
