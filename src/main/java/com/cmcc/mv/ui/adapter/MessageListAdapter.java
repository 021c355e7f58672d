/*
 * Feeds an expandable list from an array of message lists, one group per array slot. Group headers
 * show the unread or read label with the child count, and children show msgName and msgNumber.
 * Taps on a child's icon or delete icon go to the caller's Handler. groupList is public and read
 * on every call, so replacing its slots changes what the next redraw shows.
 */
package com.cmcc.mv.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.cmcc.mobilevideo.R;
import com.cmcc.mv.cs.model.Message;

import java.util.ArrayList;

/**
 * 类名称：消息盒子的适配器。组0为未读消息，组1为已读消息，组的列表可以为null。
 * 点击消息图标发送what=1（处理菜单），点击删除图标发送what=2，都带被点击的view
 */
public class MessageListAdapter extends BaseExpandableListAdapter {

	private Context mContext = null;
	public ArrayList[] groupList;
	private Handler handler;

	public MessageListAdapter(Context context, ArrayList[] groupList, Handler handler) {
		mContext = context;
		this.groupList = groupList;
		this.handler = handler;
	}

	@Override
	public int getGroupCount() {
		return groupList.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null slot counts as an empty group.
		return groupList[groupPosition] == null ? 0 : groupList[groupPosition].size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList[groupPosition];
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groupList[groupPosition].get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(mContext)
				.inflate(R.layout.a_message_group_adapter, parent, false));
		// Any group other than 0 gets the read label; for example, group 0 with three messages
		// shows the unread label followed by "(3)".
		view.setText(mContext.getString(groupPosition == 0 ? R.string.msg_group_unread : R.string.msg_group_read)
				+ "(" + getChildrenCount(groupPosition) + ")");
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.a_message_list_adapter, parent, false);
			// Listeners are attached only to freshly inflated rows; recycled rows keep theirs.
			view.findViewById(R.id.message_list_adapter_icon).setOnClickListener(onClickListener);
			view.findViewById(R.id.message_list_adapter_delicon).setOnClickListener(onClickListener);
		}
		Message message = (Message) getChild(groupPosition, childPosition);
		((TextView) view.findViewById(R.id.message_list_adapter_name)).setText(message.msgName);
		((TextView) view.findViewById(R.id.message_list_adapter_number)).setText(message.msgNumber);
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The clicked view's id picks the message: the icon sends 1, and the delete icon, the
			// only other view given this listener, sends 2. Either way obj is the view, not the
			// group or child position.
			handler.sendMessage(handler.obtainMessage(v.getId() == R.id.message_list_adapter_icon ? 1 : 2, v));
		}
	};
}
