/*
 * Binds on-demand Video items to rows of name and hit count, reusing recycled views through a
 * ViewHolder kept in each view's tag. A tap on a row's icon reaches the caller's Handler as
 * message what 1, with the icon view as obj.
 */
package com.cmcc.mv.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.mobilevideo.R;
import com.cmcc.mv.cs.model.Video;

import java.util.List;

/**
 * 类名称：点播频道的节目ListView适配器。点击节目图标发送what=1（带被点击的view），弹出处理菜单
 */
public class DemandlListApater extends BaseAdapter {

	private Context mContext = null;
	private List<Video> mContentList = null;
	private Handler handler;

	public DemandlListApater(Context context, List<Video> contentList, Handler handler) {
		mContext = context;
		mContentList = contentList;
		this.handler = handler;
	}

	static class ViewHolder {
		ImageView mIcon;
		TextView mProgramName;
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
		Video tem = mContentList.get(position);
		View view = convertView != null ? convertView : LayoutInflater.from(mContext).inflate(
				R.layout.a_demand_list_adapter, parent, false);
		// A recycled view already carries its holder and the icon listener, so the view lookups
		// and listener setup run only for freshly inflated views.
		ViewHolder holder = (ViewHolder) view.getTag();
		if (holder == null) {
			holder = new ViewHolder();
			holder.mIcon = (ImageView) view.findViewById(R.id.demand_list_adpater_icon);
			holder.mProgramName = (TextView) view.findViewById(R.id.demand_list_adpater_name);
			holder.mProgramClick = (TextView) view.findViewById(R.id.demand_list_adpater_click_text);
			// One listener instance serves every row; the message carries the clicked icon view,
			// not the row position.
			holder.mIcon.setOnClickListener(onClickListener);
			view.setTag(holder);
		}
		if (tem != null) {
			holder.mProgramName.setText(tem.name);
			// With hits null the line is blank; otherwise, for example, hits "25" gives the click
			// string, then 25, then the times string.
			holder.mProgramClick.setText(tem.hits == null ? "" : mContext.getString(R.string.click)
					+ tem.hits + mContext.getString(R.string.times));
		}
		return view;
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			handler.sendMessage(handler.obtainMessage(1, v));
		}
	};
}
