/*
 * Lists downloads in progress, showing the name and a status icon for each, plus a progress bar
 * and percentage only for running items. The icon and delete buttons post handler messages (what 1
 * or 2, obj the clicked view). refresh swaps in a new list and asks the list view to redraw.
 */
package com.cmcc.mv.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcc.mobilevideo.R;
import com.cmcc.mv.cs.model.DownloadItem;

import java.util.List;

public class DownloadingListAdapter extends BaseAdapter{
	private Context cxt = null;
	private List<DownloadItem> contentList = null;
	private Handler handler = null;
	
	public DownloadingListAdapter(Context context,List<DownloadItem> contentList,Handler handler){
		cxt = context;
		this.contentList = contentList;
		this.handler = handler;
	}

	static class ViewHolder{
		TextView downloadName;
		ImageView downloadIcon;
		ProgressBar downloadBar;
		TextView downloadProgress;
		TextView speed;
		TextView time;
		ImageView del;
		RelativeLayout progress_layout;
	}
	
	@Override
	public int getCount() {
		return contentList.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike the finished-list adapter, this returns the DownloadItem itself.
		return contentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled view without a holder tag is treated like a missing one and replaced by a
		// fresh inflation.
		if(convertView == null || convertView.getTag() == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(cxt).inflate(R.layout.a_downloading_list_adapter, null);
			holder.downloadIcon = (ImageView)convertView.findViewById(R.id.download_icon);
			holder.downloadName = (TextView)convertView.findViewById(R.id.download_name);
			holder.downloadBar = (ProgressBar)convertView.findViewById(R.id.download_progress_bar);
			holder.downloadProgress = (TextView)convertView.findViewById(R.id.download_progress);
			holder.speed = (TextView)convertView.findViewById(R.id.download_speed);
			holder.time = (TextView)convertView.findViewById(R.id.download_time);
			holder.del = (ImageView)convertView.findViewById(R.id.download_del);
			holder.progress_layout = (RelativeLayout)convertView.findViewById(R.id.progress_layout);
			holder.downloadIcon.setOnClickListener(onClickListener);
			holder.del.setOnClickListener(onClickListener);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// A recycled row may still show a previous running item's progress, so the progress area,
		// speed and time are hidden first; only the running branch shows progress again.
		holder.progress_layout.setVisibility(View.GONE);
		holder.speed.setVisibility(View.GONE);
		holder.time.setVisibility(View.GONE);
		
		DownloadItem item = contentList.get(position);
		holder.downloadName.setText(item.mShowName);
		// status codes: 1 running, 4 paused, 3 waiting, 2 failed
		if(item.mStatus == 1){
			holder.downloadIcon.setImageResource(R.drawable.download_run);
			// mProgress is used directly as both the bar value and the label, so 45 shows the bar
			// at 45 and the text "45%".
			holder.downloadBar.setProgress(item.mProgress);
			holder.downloadProgress.setText(item.mProgress + "%");
			holder.progress_layout.setVisibility(View.VISIBLE);
		}else if(item.mStatus == 4){
			holder.downloadIcon.setImageResource(R.drawable.download_pause);
		}else if(item.mStatus == 3){
			holder.downloadIcon.setImageResource(R.drawable.download_wait);
		}else if(item.mStatus == 2){
			// Any other status leaves the icon as the recycled row or the layout last set it.
			holder.downloadIcon.setImageResource(R.drawable.download_fail);
		}
		
		return convertView;
	}
	
	
	View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.download_icon){
				// The obj is the clicked view, not a row position.
				handler.sendMessage(handler.obtainMessage(1, v));
			}else if(v.getId() == R.id.download_del){
				handler.sendMessage(handler.obtainMessage(2, v));
			}
		}
	};
	
	/**
	 * Replaces the list reference rather than copying into it; the list view then calls getCount
	 * and getView again against the new list.
	 */
	public void refresh(List<DownloadItem> contentList){
		this.contentList = contentList;
		this.notifyDataSetChanged();
	}
}
