/*
 * Shows stored short messages in an expandable list with two groups: group 0 holds the rows
 * queried with "0" and group 1 the rows queried with "1". Child clicks, long-clicks on children
 * and messages from the adapter's handler all store the chosen group and child in currentGroup and
 * currentPosition. getContent, delMsg and the long-press menu actions then read those fields, so
 * the selection must be recorded before any of them runs. Deletion always passes through a confirm
 * dialog whose type is 341. Both lists are reloaded from the database on every resume.
 */
package com.cmcc.mv.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.cmcc.mobilevideo.R;
import com.cmcc.mv.cs.controller.CacheIndexParcelable;
import com.cmcc.mv.cs.model.CacheIndex;
import com.cmcc.mv.cs.model.Video;
import com.cmcc.mv.ui.adapter.MessageListAdapter;
import com.cmcc.mv.ui.other.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageBoxActivity extends ParentActivity {
	
	private ExpandableListView msgListView;
	private ArrayList<com.cmcc.mv.cs.model.Message> notReadList,recommendList;
	/**
	 * Index of the selected child within its group; set on each click or long-click, reset to -1
	 * after a delete, and kept across recreation through onSaveInstanceState.
	 */
	private int currentPosition;
	/**
	 * Selected group, 0 or 1, matching the order of the adapter's groupList.
	 */
	private int currentGroup;
	private MessageListAdapter messageListAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only a recreated activity has a saved selection to restore; a fresh start keeps both at
		// 0.
		if(savedInstanceState != null){
			currentPosition = savedInstanceState.getInt("sms_current_position");
			currentGroup = savedInstanceState.getInt("sms_current_grouph");
		}
		init(R.layout.p_messagebox);
		getData();
	}
	@Override
	public void setupView() {
		super.setupView();
		setTitle(getResources().getString(R.string.msg_box));
		msgListView = (ExpandableListView)findViewById(R.id.msg_list);
		msgListView.setOnChildClickListener(onChildClickListener);
		msgListView.setOnItemLongClickListener(onItemLongClickListener);
	}
	/**
	 * 获取短信息数据，显示
	 */
	private void getData(){
		notReadList = database.queryAllSmsCacheIndexOrderBy("0");
		recommendList = database.queryAllSmsCacheIndexOrderBy("1");
		// The adapter is still built when both groups are empty, so the list view always has an
		// adapter that later refreshes can notify.
		if((recommendList == null|| recommendList.size() == 0) && 
				(notReadList == null || notReadList.size() == 0)){
			showNoData();
		}
		// The array order fixes the group indexes: 0 is notReadList and 1 is recommendList, which
		// getContent and delMsg rely on.
		ArrayList[] groupList = {notReadList,recommendList};
		messageListAdapter = new MessageListAdapter(context,groupList,handler);
		msgListView.setAdapter(messageListAdapter);
		msgListView.expandGroup(0);
		msgListView.expandGroup(1);
	}
	/**
	 * 消息列表点击响应
	 */
	ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {
		
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			// Stored before doPlay because getContent reads these fields rather than taking
			// parameters.
			currentPosition = childPosition;
			currentGroup = groupPosition;
			doPlay();
			return false;
		}
	};
	/**
	 * 查看详情
	 */
	private void doDetail(){
		Video videoContent = getContent();
		CacheIndex getIndex = new CacheIndex(null, 3, 7,
				13, "jsp");
		// The selected video reaches DetailActivity only through the index's dataMap under the key
		// "videoContent".
		getIndex.dataMap.put("videoContent", videoContent);
		super.accessNextPage(getIndex,DetailActivity.class);
	}
	/**
	 * 播放
	 */
	private void doPlay(){
		Video videoContent = getContent();
		List<Video> videoList = new ArrayList<Video>();
		videoList.add(videoContent);
		// Plays a one-item list starting at index 0, so only the selected video is queued.
		UIUtils.doVideoPlay(0, videoList, this);
	}
	/**
	 * 获取要播放的内容和更新阅读状态
	 */
	private Video getContent(){
		com.cmcc.mv.cs.model.Message message = null;
		// For group 0 the database row is updated with "1" and the returned message is used, for
		// example child 2 updates notReadList.get(2) by its hash code; the in-memory list is
		// unchanged until onResume reloads it. Group 1 uses the list item as is.
		if(currentGroup == 0){
			if(notReadList != null && notReadList.size() > 0){
				message = database.updateSmsCacheIndexByUrlHashCode(notReadList.get(currentPosition).msgUrlHashCode,
						"1");
			}
		}else if(currentGroup == 1){
			if(recommendList != null && recommendList.size() > 0){
				message = recommendList.get(currentPosition);
			}
		}
		Video videoContent = null;
		if(message != null){
			// A message loaded without its content is fetched again by hash code so the full video
			// is available.
			if(null == message.content){
				message = database.querySmsCacheIndexByUrlHashCode(message.msgUrlHashCode);
			}
			videoContent = message.content;
		}
		return videoContent;
	}
	AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		
		@Override
		public boolean onItemLongClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			boolean flag = false;
			// The flat adapter position is turned into a packed position to tell a child row from
			// a group header; a long-press on a header returns false and is not consumed.
			long packedPosition = msgListView.getExpandableListPosition(position);
			int itemType = ExpandableListView.getPackedPositionType(packedPosition);
			if (itemType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
				currentGroup = ExpandableListView.getPackedPositionGroup(packedPosition);
				currentPosition = ExpandableListView.getPackedPositionChild(packedPosition);
				// Menu type 1 is the only type doLongClickMenuResult acts on.
				showLongClickMenu(R.array.dialog_msg_show_menu, 1);
				flag = true;
			}
			return flag;
		}
	};
	/**
	 * 消息适配器中长按菜单和删除请求的响应
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// msg.obj must be a row view currently shown in the list, since its flat position is
			// found from the view; what 1 opens the menu and what 2 asks to delete.
			View view = (View)msg.obj;
			int position = msgListView.getPositionForView(view);
			long packedPosition = msgListView.getExpandableListPosition(position);
			currentGroup = ExpandableListView.getPackedPositionGroup(packedPosition);
			currentPosition = ExpandableListView.getPackedPositionChild(packedPosition);
			if(msg.what == 1){
				showLongClickMenu(R.array.dialog_msg_show_menu, 1);
			}else if(msg.what == 2){
				isDelMsg();
			}
		};
	};
	
	private void isDelMsg(){
		showConfirmDilaogNoTitle(R.string.msg_delete_info, R.drawable.cmcc_dialog_question2, R.string.dialogConfirm, R.string.dialogCanncel, 341);
	}
	/**
	 * 删除短信息
	 */
	private void delMsg(){
		if(currentGroup == 0){
			// The row is deleted from the database before it is removed from the list, because the
			// removal needs the same index lookup.
			database.deleteSmsCacheIndexByTName(notReadList.get(currentPosition),false);
			notReadList.remove(currentPosition);
		}else if(currentGroup == 1){
			database.deleteSmsCacheIndexByTName(recommendList.get(currentPosition),false);
			recommendList.remove(currentPosition);
		}
		messageListAdapter.groupList[0] = notReadList;
		messageListAdapter.groupList[1] = recommendList;
		messageListAdapter.notifyDataSetChanged();
		// Cleared so a later action cannot reuse an index that now points to a different message.
		currentGroup = -1;
		currentPosition = -1;
	}
	/**
	 * 刷新数据
	 */
	private void refreshList(){
		// onResume replaces both list objects with new query results, so the adapter must be
		// pointed at them before it is notified.
		messageListAdapter.groupList[0] = notReadList;
		messageListAdapter.groupList[1] = recommendList;
		messageListAdapter.notifyDataSetChanged();
	}
	@Override
	public void doConfirmInDialog(int type) {
		super.doConfirmInDialog(type);
		if(type == 341){
			delMsg();
			if((recommendList == null|| recommendList.size() == 0) && 
					(notReadList == null || notReadList.size() == 0)){
				showNoData();
			}
		}
	}
	@Override
	public List<?> getDeleteObjects() {
		// Only group 1 items are offered for bulk deletion.
		return this.recommendList;
	}
	/**
	 * Builds a new list with all of group 0 followed by all of group 1; the fields themselves are
	 * left as they are.
	 */
	public List<com.cmcc.mv.cs.model.Message> getItemList() {
		ArrayList<com.cmcc.mv.cs.model.Message> messageList = new ArrayList<com.cmcc.mv.cs.model.Message>();
		for (com.cmcc.mv.cs.model.Message index : this.notReadList) {
			messageList.add(index);
		}
		for (com.cmcc.mv.cs.model.Message index : this.recommendList) {
			messageList.add(index);
		}
		return messageList;
	}
	@Override
	public int getCurrentActivityMenuXmlId() {
		return R.menu.menu_message_page;
	}
	@Override
	public void doLongClickMenuResult(int which, int type) {
		if(type == 1){
			// Menu indexes map to play, download, recommend, collect, detail and delete, in that
			// order.
			switch (which) {
			case 0:
				doPlay();
				break;
			case 1:
				UIUtils.doDownload(getContent(),this);
				break;
			case 2:
				super.doRecommed(getContent());
				break;
			case 3:
				Video item = getContent();
				if (item != null) {
					// The favourite address is root.baseUrl, then root.favRoot, then paramUrl,
					// joined with no separator.
					UIUtils.doCollect(item.root.baseUrl+item.root.favRoot+item.paramUrl, item.name, 24, this);
				}
				break;
			case 4:
				doDetail();
				break;
			case 5:
				//删除短消息
				isDelMsg();
				break;

			default:
				break;
			}
		}
	}
	@Override
	protected void doHttpComplete(CacheIndex getIndex) {
		super.doHttpComplete(getIndex);
		if(getIndex.flushType == 13){
			notReadList = database.queryAllSmsCacheIndexOrderBy("0");
			recommendList = database.queryAllSmsCacheIndexOrderBy("1");
			ArrayList[] groupList = {notReadList,recommendList};
			messageListAdapter = new MessageListAdapter(context,groupList,handler);
			msgListView.setAdapter(messageListAdapter);
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles the result of the bulk delete screen; the deleted messages arrive in
		// mustRemmenberInfo under "contentList".
		if (requestCode == R.id.menu_delete_message_id && resultCode == RESULT_OK && data.getParcelableExtra("del_list_object") != null){
			CacheIndexParcelable cp = (CacheIndexParcelable) data.getParcelableExtra("del_list_object");
			CacheIndex ci = cp.getInfo();
			@SuppressWarnings("unchecked")
			List<com.cmcc.mv.cs.model.Message> messages = (List<com.cmcc.mv.cs.model.Message>) ci.mustRemmenberInfo.get("contentList");
			database.deleteSmsByList(messages);
			List<com.cmcc.mv.cs.model.Message> tempList = new ArrayList<com.cmcc.mv.cs.model.Message>();
			// Matches are found by msgName, so every recommendList entry sharing a deleted name is
			// removed; they are gathered in tempList first so the list is not modified while it is
			// being iterated.
			for(com.cmcc.mv.cs.model.Message d : messages){
				for(com.cmcc.mv.cs.model.Message w : this.recommendList){
					if(d.msgName.equals(w.msgName)){
						tempList.add(w);
					}
				}
			}
			this.recommendList.removeAll(tempList);
			messageListAdapter.notifyDataSetChanged();
			// The refresh and the deletion notice run through hand, after the database and list
			// changes above.
			hand.sendEmptyMessage(1);
			if((recommendList == null|| recommendList.size() == 0) && 
					(notReadList == null || notReadList.size() == 0)){
				super.showNoData();
			} 
		}
	}
	Handler hand = new Handler(){
		public void handleMessage(Message msg){
			refreshList();
			showMsg(R.string.download_del);
		};
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded each time the activity returns to the front, which picks up state changes
		// written by getContent.
		notReadList = database.queryAllSmsCacheIndexOrderBy("0");
		recommendList = database.queryAllSmsCacheIndexOrderBy("1");
		refreshList();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("sms_current_position", currentPosition);
		outState.putInt("sms_current_grouph", currentGroup);
	}
}
