/*
 * Binds a ranked Video list, showing a 1-based rank number with a badge, the name and a click
 * count for each row. Only the rank number is clickable; it posts a handler message with what 2
 * and the clicked view as obj.
 */
package com.cmcc.mv.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cmcc.mobilevideo.R;
import com.cmcc.mv.cs.model.Video;

import java.util.List;

/**
 * 类名称：热播榜的ListView适配器
 */
public class HotRanklListApater extends BaseAdapter {

	private Context mContext = null;
	private List<Video> mContentList = null;
	private Handler handler;

	public HotRanklListApater(Context context, List<Video> contentList,
			Handler handler) {
		mContext = context;
		mContentList = contentList;
		this.handler = handler;
	}

	static class ViewHolder {
		TextView mProgramName;
		TextView mProgramNo;
		TextView mProgramClick;
	}

	@Override
	public int getCount() {
		return mContentList.size();
	}

	@Override
	public Object getItem(int position) {
		return mContentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Fetched before the view is set up, because the null check below picks between the normal
		// and the placeholder row.
		Video tem = mContentList.get(position);
		View view;
		if (convertView == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.a_rank_list_adapter, null);
		} else {
			view = convertView;
		}
		// The holder comes from the view's tag rather than from whether convertView was null, so
		// any view without a tag gets its holder built here.
		ViewHolder holder = (ViewHolder) view.getTag();
		if (holder == null) {
			holder = new ViewHolder();
			holder.mProgramNo = (TextView) view
					.findViewById(R.id.rank_list_adpater_num);
			holder.mProgramName = (TextView) view
					.findViewById(R.id.rank_list_adpater_name);
			holder.mProgramClick = (TextView) view
					.findViewById(R.id.rank_list_adpater_click_text);
			holder.mProgramNo.setOnClickListener(onClickListener);
			// Text colors and the click listener are set only when the holder is created; recycled
			// rows keep them.
			holder.mProgramName.setTextColor(Color.WHITE);
			holder.mProgramClick.setTextColor(Color.WHITE);
			view.setTag(holder);
		}
		if (tem != null) {
			// Positions 0 to 2 get their own badges and every later position shares rank_04; for
			// example, position 5 uses rank_04 and shows "6".
			if (position == 0) {
				holder.mProgramNo.setBackgroundResource(R.drawable.rank_01);
			} else if (position == 1) {
				holder.mProgramNo.setBackgroundResource(R.drawable.rank_02);
			} else if (position == 2) {
				holder.mProgramNo.setBackgroundResource(R.drawable.rank_03);
			} else {
				holder.mProgramNo.setBackgroundResource(R.drawable.rank_04);
			}
			holder.mProgramNo.setText("" + (position + 1));
			holder.mProgramName.setText(tem.name);
			// Built as the click string resource, then the hit count, then the times string
			// resource, with no separator added.
			holder.mProgramClick.setText(mContext.getString(R.string.click)
					+ tem.hits + mContext.getString(R.string.times));
		} else {
			// A null element shows only the name text and clears the rest of the row.
			holder.mProgramNo.setBackgroundResource(0);
			holder.mProgramNo.setText("");
			holder.mProgramName.setText("no_data");
			holder.mProgramClick.setText("");
		}
		return view;
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			handler.sendMessage(handler.obtainMessage(2, v));
		}
	};
}
