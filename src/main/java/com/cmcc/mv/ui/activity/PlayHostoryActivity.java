/*
 * Shows the play-history list loaded from the database and lets the user play, inspect or delete
 * its entries. Taps, long presses and adapter icon clicks (delivered through the Handler) all
 * store the chosen row in historyListCurrentPosition. The menu, delete and play code later reads
 * that index. The menu type chosen in showDialogForLongClick comes back through
 * doLongClickMenuResult and picks the matching dispatcher. Deletion waits for confirm dialog 339
 * or for a bulk result in onActivityResult. Opening a live channel sends a request whose flushType
 * 35 reply is handled in doHttpComplete. There the current programme is found and a player request
 * is sent.
 */
package com.cmcc.mv.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.mobilevideo.R;
import com.cmcc.mv.cs.controller.CacheIndexParcelable;
import com.cmcc.mv.cs.controller.GlobalSetting;
import com.cmcc.mv.cs.model.CacheIndex;
import com.cmcc.mv.cs.model.History;
import com.cmcc.mv.cs.model.Live;
import com.cmcc.mv.cs.model.Player;
import com.cmcc.mv.ui.adapter.MyHistoryListApater;
import com.cmcc.mv.ui.other.UIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 播放历史
 */
public class PlayHostoryActivity extends ParentActivity {

	private MyHistoryListApater historyListAdapter;
	Live liveContentTemp;
	private ListView historyListView = null;
	private List<History> historyContentList = null;
	private int historyListCurrentPosition = 0;

	private boolean returnFromMediaActivity = false;// 从播放页返回时在onResume中重新加载列表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Restores the row saved under the same key in onSaveInstanceState, so a menu or
			// dialog reopened after recreation still refers to the same entry.
			historyListCurrentPosition = savedInstanceState.getInt("live_hostory_to_multi");
		}
		super.init(R.layout.p_history);
	}

	@Override
	public void setupView() {
		super.setupView();
		setTitle(R.string.history_title);
		((TextView) findViewById(R.id.title)).setText(R.string.history_title_list);

		// setupView also runs from onResume after playback, so the list field is replaced here and
		// initHistoryList builds a new adapter over the fresh list.
		historyContentList = database.queryAllHistoryOrderBy();
		if (historyContentList.size() > 0) {
			initHistoryList();
		} else {
			super.showNoData();
		}
	}

	@Override
	public int getCurrentActivityMenuXmlId() {
		return R.menu.menu_hostory_page;
	}

	@SuppressWarnings("unchecked")
	public static List<History> sortPlayHistory(HashMap<String, History> historyMap) {

		List<History> list = new ArrayList<History>(historyMap.values());
		Collections.sort(list, new Comparator() {
			public int compare(Object o1, Object o2) {
				History obj1 = (History) o1;
				History obj2 = (History) o2;
				// Orders by playTime, largest first: with playTimes 500 and 300,
				// compare(300-entry, 500-entry) returns 200, so the 500 entry sorts ahead.
				return (int) obj2.playTime - (int) obj1.playTime;
			}
		});
		return list;
	}

	private void initHistoryList() {

		historyListView = (ListView) findViewById(R.id.history_listview);
		historyListAdapter = new MyHistoryListApater(context, historyContentList, handler);
		historyListView.setAdapter(historyListAdapter);
		historyListView.setOnItemClickListener(onHistoryItemClick);
		historyListView.setOnItemLongClickListener(onItemLongClickListener);
	}

	/**
	 * Never returns null: a null or empty field is swapped for a new empty ArrayList, which is
	 * also stored back in the field.
	 */
	public List<History> getItemList() {
		List<History> historyContentList;
		if (this.historyContentList == null || this.historyContentList.size() <= 0) {
			historyContentList = new ArrayList<History>();
			this.historyContentList = historyContentList;
		} else {
			historyContentList = this.historyContentList;
		}
		return historyContentList;
	}

	/**
	 * 长按显示弹出菜单的item回调监听器
	 */
	AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

			// The position is kept in the field because the menu callback arrives later and has no
			// position of its own.
			historyListCurrentPosition = position;
			showDialogForLongClick();
			return true;
		}
	};

	private void showDialogForLongClick() {

		History his = historyContentList.get(historyListCurrentPosition);

		// Picks the menu and its type code: 0 for live entries (historyType 2), 2 when
		// playPosition is at most 1000 (no resume option), and 1 otherwise. For example, 1000
		// gives type 2 and 1001 gives type 1.
		if (his.historyType == 2) {
			showLongClickMenu(R.array.dialog_history_live_content_show_menu, 0);
		} else if (his.playPosition <= 1000)// 判断是播放过的多一条继续播放选项 少一条继续播放选项
		{
			showLongClickMenu(R.array.dialog_history_video_content_show_menu_2, 2);
		} else {
			showLongClickMenu(R.array.dialog_history_video_content_show_menu_1, 1);
		}

	}

	@Override
	public void doLongClickMenuResult(int which, int type) {
		// type is the code passed to showLongClickMenu, so it tells which menu array the which
		// index refers to.
		History his = historyContentList.get(historyListCurrentPosition);
		if (type == 1) {
			dialog_history_content_show_menu_1(which, his);
		} else if (type == 2) {
			dialog_history_content_show_menu_2(which, his);
		} else if (type == 0) {
			dialog_history_live_show_menu(which, his);
		}
	}

	private void dialog_history_live_show_menu(int which, History con) {

		// which indexes the live menu array: 0 opens the channel through historyToMulti, 1 asks to
		// delete.
		switch (which) {
		case 0:
			logger.d("-----e-e------");
			historyToMulti(historyContentList.get(historyListCurrentPosition));
			break;

		case 1:
			logger.d("-----e-e------");
			deleteHistory();
			break;
		}
	}

	private void historyToMulti(History his) {

		CacheIndex index = new CacheIndex(his.detailUrl, 3, 4, 28, "action");
		// The channel is identified by the entry's paramUrl. The title string is carried along in
		// the request's remembered info.
		index.mustRemmenberInfo.put("currentChannelId", his.paramUrl);
		index.mustRemmenberInfo.put("title_name_2", getString(R.string.history_title));
		sendRequest(index);
	}

	private void dialog_history_content_show_menu_1(int which, History con) {

		switch (which) {
		case 0:
			// Setting the flag makes onResume reload the list, which picks up any
			// playback-position change saved while playing.
			returnFromMediaActivity = true;
			UIUtils.doPlayVideoInHistory(con, this);
			logger.d("|||*****history video play++++++");
			break;

		case 1:
			logger.d("-----e-e------");
			// Resetting the in-memory playPosition makes the player start from the beginning
			// instead of resuming.
			con.playPosition = 0;
			returnFromMediaActivity = true;
			UIUtils.doPlayVideoInHistory(con, this);
			break;
		case 2:
			logger.d("-----e-e------");
			UIUtils.doDetail(con.detailUrl, this);
			break;
		case 3:
			logger.d("-----e-e------");
			deleteHistory();
			break;
		}
	}

	private void dialog_history_content_show_menu_2(int which, History con) {

		// This menu lacks the resume option, so each action sits one index lower than in menu 1.
		switch (which) {
		case 0:
			logger.d("-----e-e------");
			con.playPosition = 0;
			returnFromMediaActivity = true;
			UIUtils.doPlayVideoInHistory(con, this);
			break;

		case 1:
			logger.d("-----e-e------");
			UIUtils.doDetail(con.detailUrl, this);
			break;

		case 2:
			logger.d("-----e-e------");
			deleteHistory();
			break;
		}
	}

	/**
	 * 删除历史记录
	 */
	private void deleteHistory() {

		// 339 is the dialog type handed back to doConfirmInDialog to identify this delete
		// confirmation.
		showConfirmDilaogNoTitle(R.string.history_del_info, R.drawable.cmcc_dialog_question2, R.string.dialogConfirm, R.string.dialogCanncel, 339);
	}

	@Override
	public void doConfirmInDialog(int type) {
		super.doConfirmInDialog(type);
		if (type == 339) {
			// The paramUrl is read from the row before it is removed from the list. The database
			// row and the list entry at the same index then go together, and the adapter is
			// notified afterwards.
			database.deleteHistoryByParamUrl(historyContentList.get(historyListCurrentPosition).paramUrl);
			historyContentList.remove(historyListCurrentPosition);
			historyListAdapter.notifyDataSetChanged();
			showMsg(R.string.download_del);

			if (historyContentList != null && historyContentList.size() == 0) {
				super.showNoData();
			}
		}
	}

	@Override
	public List<?> getDeleteObjects() {
		// Returns the live list instance, not a copy.
		return historyContentList;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The request code is the delete menu item's id. The result carries the entries to remove
		// inside a parcelled CacheIndex.
		if (requestCode == R.id.menu_delete_hostory_id) {
			if (resultCode == RESULT_OK && data.getParcelableExtra("del_list_object") != null) {
				CacheIndexParcelable cp = (CacheIndexParcelable) data.getParcelableExtra("del_list_object");
				CacheIndex ci = cp.getInfo();
				List<History> historys = (List<History>) ci.mustRemmenberInfo.get("contentList");
				List<History> tempList = new ArrayList<History>();
				database.deleteHistoryByList(historys);
				// Matches entries by paramUrl and collects them first, so the list is not changed
				// while it is being iterated; removeAll then drops them in one step.
				for (History h : historys) {
					for (History w : historyContentList) {
						if (h.paramUrl.equals(w.paramUrl)) {
							tempList.add(w);
						}
					}
				}
				historyContentList.removeAll(tempList);
				historyListAdapter.notifyDataSetChanged();
				showMsg(R.string.download_del);
				if (historyContentList.size() == 0) {
					super.showNoData();
				}
			}
		}
	}

	/**
	 * 对播放历史回来的信息处理
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void doHttpComplete(CacheIndex index) {
		super.doHttpComplete(index);
		if (index.flushType == 35) {

			ArrayList<Live> liveListTemp = (ArrayList<Live>) index.dataMap.get("liveContentList");
			int pos = 0;// 存当前正在直播的节目位置
			int liveType;// 节目的状态分三类：已经结束的、正在播放上、没有开始的
			liveContentTemp = null;
			if (liveListTemp != null) {
				for (int i = 0; i < liveListTemp.size(); i++) {
					// All three branches store liveType on the programme. Only a value other than
					// -1 and -2 marks a programme as current. If several match, the last one's
					// index and object win.
					liveType = UIUtils.compareDate(liveListTemp.get(i).startTime, liveListTemp.get(i).endTime);
					if (liveType == -1) {
						liveListTemp.get(i).isCurrentContent = liveType;
					} else if (liveType == -2) {
						liveListTemp.get(i).isCurrentContent = liveType;
					} else {
						liveListTemp.get(i).isCurrentContent = liveType;
						pos = i;
						liveContentTemp = liveListTemp.get(i);

					}
				}
				if (liveContentTemp != null) {
					// The player arguments must already sit in the incoming index's remembered
					// info. They are filled with the whole programme list and the current position
					// before being forwarded.
					Player playerArgs = (Player) index.mustRemmenberInfo.get("player_Args");
					// The play URL is built by joining the programme root's base URL, its play
					// root, the programme's paramUrl and the fixed player suffix.
					String cacheUrl = liveContentTemp.root.baseUrl + liveContentTemp.root.playRoot + liveContentTemp.paramUrl + GlobalSetting.PLAYER_ARGS_END;
					CacheIndex in = new CacheIndex(cacheUrl, 3, 8, 11, "jsp");
					playerArgs.liveList = liveListTemp;
					playerArgs.contentPosition = pos;

					in.mustRemmenberInfo.put("player_Args", playerArgs);
					super.sendRequest(in);
				} else {
					logger.e("--not---get---valid----content---list----");
				}
			} else {
				logger.e("--not---get---valid----content---list----");

			}

		}
	}

	/**
	 * 历史列表删除点击响应
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			View view = (View) msg.obj;

			// The adapter sends the clicked child view in msg.obj. The row is found from that
			// view, because the message carries no position.
			historyListCurrentPosition = historyListView.getPositionForView(view);

			if (view.getId() == R.id.history_list_adpater_click_delicon) {
				deleteHistory();
			} else if (view.getId() == R.id.history_list_adpater_icon) {
				showDialogForLongClick();
			}
		}
	};

	/**
	 * 点击播放历史Item
	 */
	AdapterView.OnItemClickListener onHistoryItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			historyListCurrentPosition = position;

			// historyType 2 plays a live channel and 1 plays a video. Any other type does nothing.
			if (historyContentList != null && historyContentList.size() > 0) {
				History his = historyContentList.get(historyListCurrentPosition);
				if (his.historyType == 2) {
					logger.d("|||*****history live channel play++++++");

					returnFromMediaActivity = true;

					UIUtils.doPlayLiveInHistory(his, PlayHostoryActivity.this);
				} else if (his.historyType == 1) {
					logger.d("|||*****history video play++++++");
					returnFromMediaActivity = true;
					UIUtils.doPlayVideoInHistory(his, PlayHostoryActivity.this);
				}
			}

		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		if (returnFromMediaActivity) {
			// The flag is cleared before reloading, so later resumes that do not follow playback
			// skip the database query.
			returnFromMediaActivity = false;
			setupView();
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under the key that onCreate reads back.
		outState.putInt("live_hostory_to_multi", historyListCurrentPosition);
	}
}
