/*
 * Binds Live programmes to rows with a name, start time and status icon. For view types 17 and 18
 * the row's time state comes from UIUtils.compareDate, and a live row also shows a progress bar
 * and end time and posts its position to the handler. Type 20 shows reservation icons only, and
 * any other type shows every row as playback. The set of reserved programme paramUrls is a static
 * list that every five-argument construction replaces, so all instances share the most recent one.
 */
package com.cmcc.mv.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cmcc.mobilevideo.R;
import com.cmcc.mv.cs.controller.MyLogger;
import com.cmcc.mv.cs.model.Live;
import com.cmcc.mv.ui.other.UIUtils;

import java.util.List;

/**
 * 类名称：直播列表adapter
 */
public class LiveListApater extends BaseAdapter {

	private Context mContext = null;
	private List<Live> mContentList = null;
	private LayoutInflater mInflater;
	public static List<String> liveReserves = null;// 已经预约的直播节目
	private int viewType;// 直播列表页面的展示的view类型
	/**
	 * Overwritten on every bind for types 17 and 18, so it holds only the latest row's compareDate
	 * result.
	 */
	private int liveType = 0;// 当前节目播放状态
	private MyLogger logger = MyLogger.getLogger();
	private Handler handler;

	/**
	 * Sets only the context and inflater; the list, view type, handler and reserve list stay
	 * unset.
	 */
	public LiveListApater(Context context, String[] strings) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	public LiveListApater(Context context, List<Live> contentList,
			int viewType,Handler handler, List<String> liveR) {
		liveReserves = liveR;
		mContext = context;
		mContentList = contentList;
		this.viewType = viewType;
		this.handler = handler;
		mInflater = LayoutInflater.from(mContext);
	}

	static class ViewHolder {
		TextView mProgramName;
		TextView mDateTitleEndTime;
		TextView mDateTitleStartTime;
		ProgressBar liveProgress;
		ImageView mIcon;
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
		Live folder = mContentList.get(position);
		View view;
		if (convertView != null) {
			view = convertView;
		} else {
			// Inflating against the parent with attachToRoot false lets the row take layout params
			// from the list without being attached twice.
			view = mInflater.inflate(R.layout.a_live_list_adapter, parent, false);
		}
		ViewHolder holder = (ViewHolder) view.getTag();
		if (holder == null) {
			holder = new ViewHolder();
			holder.mProgramName = (TextView) view.findViewById(R.id.live_list_adpater_text);
			holder.mDateTitleStartTime = (TextView) view
					.findViewById(R.id.live_list_adpater_date_text);
			holder.mDateTitleEndTime = (TextView) view.findViewById(R.id.live_list_adpater_date_text_endtime);
			holder.mIcon = (ImageView) view.findViewById(R.id.live_list_adpater_image);
			holder.liveProgress = (ProgressBar)view.findViewById(R.id.live_progressbar);
			holder.mProgramName.setTextColor(Color.WHITE);
			holder.mDateTitleStartTime.setTextColor(Color.WHITE);
			holder.mDateTitleEndTime.setTextColor(Color.YELLOW);
			view.setTag(holder);
		}
		if (folder != null) {
			if (viewType == 18 || viewType == 17) {
				// A result of -2 or -1 picks one of the two non-live branches, and any other value
				// is treated as live and also used as the progress bar value.
				liveType = UIUtils.compareDate(folder.startTime, folder.endTime);
				if (liveType == -2) {// 预约
					// A paramUrl found in liveReserves gets the nobegin icon and one not found
					// gets aready_appoint; this needs liveReserves to be non-null.
					if (liveReserves.contains(folder.paramUrl)) {
						holder.mIcon
								.setBackgroundResource(R.drawable.live_item_nobegin);
					} else {
						holder.mIcon
								.setBackgroundResource(R.drawable.live_item_aready_appoint);
					}
					holder.liveProgress.setVisibility(View.GONE);
					holder.mDateTitleEndTime.setVisibility(View.GONE);
				} else if (liveType == -1) {// 回看
					holder.mIcon.setBackgroundResource(R.drawable.live_item_back);
					holder.liveProgress.setVisibility(View.GONE);
					holder.mDateTitleEndTime.setVisibility(View.GONE);
				} else {// 直播
					logger.d("live list view position : "+position);
					// Posted on every bind of a live row, so scrolling a live row back into view
					// sends its position again; obj is the boxed position.
					handler.sendMessage(handler.obtainMessage(0,position));
					
					holder.mIcon
							.setBackgroundResource(R.drawable.live_item_current);
					holder.liveProgress.setVisibility(View.VISIBLE);
					holder.mDateTitleEndTime.setVisibility(View.VISIBLE);
					// compareDate's result is the progress value itself, on whatever scale the
					// bar's maximum sets.
					holder.liveProgress.setProgress(liveType);
					holder.mDateTitleEndTime.setText(folder.endTime);
				}
				holder.mProgramName.setText(folder.name);
				holder.mDateTitleStartTime.setText(folder.startTime);
			} else if (viewType == 20) {// 预约列表
				// Same reserve check as types 17 and 18, but with no time comparison and no
				// progress.
				if (liveReserves.contains(folder.paramUrl)) {
					holder.mIcon.setBackgroundResource(R.drawable.live_item_nobegin);
				} else {
					holder.mIcon.setBackgroundResource(R.drawable.live_item_aready_appoint);
				}
				
				holder.mProgramName.setText(folder.name);
				holder.mDateTitleStartTime.setText(folder.startTime);
				holder.liveProgress.setVisibility(View.GONE);
				holder.mDateTitleEndTime.setVisibility(View.GONE);
			}else{
				holder.mIcon.setBackgroundResource(R.drawable.live_item_back);
				
				holder.mProgramName.setText(folder.name);
				holder.mDateTitleStartTime.setText(folder.startTime);
				holder.liveProgress.setVisibility(View.GONE);
				holder.mDateTitleEndTime.setVisibility(View.GONE);
			}
		} else {
			// A null element shows only the name text and clears the rest of the row.
			holder.mIcon.setBackgroundResource(0);
			holder.mProgramName.setText(R.string.no_data_refresh);
			holder.mDateTitleStartTime.setText("");
			holder.liveProgress.setVisibility(View.GONE);
			holder.mDateTitleEndTime.setVisibility(View.GONE);
		}
		return view;
	}
}
