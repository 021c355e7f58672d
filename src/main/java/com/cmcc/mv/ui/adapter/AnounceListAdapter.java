/*
 * Adapts notices to rows drawn by HelpListAdapter.showRow. Every row shows the title, and only the
 * row at currentPosition also shows a body, which is passed through UIUtils.initializeDesc with
 * wordSum.
 */
package com.cmcc.mv.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cmcc.mv.cs.model.Notice;
import com.cmcc.mv.ui.other.UIUtils;

import java.util.List;

/**
 * 类名称：公告列表的适配器。每行显示公告标题，currentPosition所在的行展开显示公告内容
 */
public class AnounceListAdapter extends BaseAdapter {

	private Context mContext = null;
	private List<Notice> mNoticeList = null;
	private int wordSum;
	public int currentPosition;

	public AnounceListAdapter(Context context, List<Notice> noticeList, int position, int wordSum) {
		mContext = context;
		mNoticeList = noticeList;
		currentPosition = position;
		this.wordSum = wordSum;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return mNoticeList == null ? 0 : mNoticeList.size();
	}

	@Override
	public Object getItem(int position) {
		return mNoticeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Notice notice = mNoticeList.get(position);
		String desc = null;
		if (position == currentPosition) {
			// The body is value when present, else dec, and an empty string when both are null, so
			// initializeDesc never receives null.
			String text = notice.value != null ? notice.value : notice.dec;
			desc = UIUtils.initializeDesc(text == null ? "" : text, wordSum);
		}
		return HelpListAdapter.showRow(mContext, convertView, parent, notice.title, desc);
	}
}
