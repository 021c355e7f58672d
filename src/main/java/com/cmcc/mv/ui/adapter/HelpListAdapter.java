/*
 * Adapts Help items to title rows with at most one expanded body, chosen by currentPosition.
 * showRow builds each row and is also used by AnounceListAdapter, so both lists share one layout.
 */
package com.cmcc.mv.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cmcc.mobilevideo.R;
import com.cmcc.mv.cs.model.Help;

import java.util.List;

/**
 * 类名称：帮助列表的适配器。每行显示标题，只有currentPosition所在的行展开显示正文；-1表示没有展开的行
 */
public class HelpListAdapter extends BaseAdapter {

	private Context mContext = null;
	private List<Help> mHelpList = null;
	/**
	 * -1 matches no position, so every row starts collapsed; a caller sets another value to expand
	 * that row.
	 */
	public int currentPosition = -1;

	public HelpListAdapter(Context context, List<Help> helpList) {
		mContext = context;
		mHelpList = helpList;
	}

	@Override
	public int getCount() {
		return mHelpList.size();
	}

	@Override
	public Object getItem(int position) {
		return mHelpList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Help help = mHelpList.get(position);
		return showRow(mContext, convertView, parent, help.title, position == currentPosition ? help.desc : null);
	}

	/**
	 * 标题行，desc为null时正文收起
	 */
	static View showRow(Context context, View convertView, ViewGroup parent, String title, String desc) {
		View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(
				R.layout.a_help_list_adapter, parent, false);
		((TextView) view.findViewById(R.id.help_list_adapter_title)).setText(title);
		TextView descView = (TextView) view.findViewById(R.id.help_list_adapter_desc);
		// Visibility is set on every call because a recycled view may come from an expanded row;
		// such a view is hidden again when desc is null.
		descView.setVisibility(desc == null ? View.GONE : View.VISIBLE);
		descView.setText(desc);
		return view;
	}
}
