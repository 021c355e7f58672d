/*
 * Renders playback history rows with a type icon, a name, a delete icon and a progress line. Rows
 * with historyType 2 get the live icon and hide the progress line. Every other row shows how far
 * playback got, built from playPosition in milliseconds with localized prefix and unit strings.
 * Taps on the type icon and on the delete icon both reach the caller's Handler as message 1
 * carrying the tapped view, so the receiver tells them apart by view id.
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
import android.widget.TextView;

import com.cmcc.mobilevideo.R;
import com.cmcc.mv.cs.model.History;

import java.util.List;

public class MyHistoryListApater extends BaseAdapter {
	private Context mContext = null;
	private List<History> mHistoryList = null;	
	private	Handler handler;

	public MyHistoryListApater(Context context, List<History> contentList,Handler handler) {
		mContext = context;
		mHistoryList = contentList;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return mHistoryList.size();
	}

	@Override
	public Object getItem(int position) {
		return mHistoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		History folder = mHistoryList.get(position);
		View view;
		if (convertView != null) {
			view = convertView;
		} else {
			// Passing the parent with attachToRoot false applies the layout's own root layout
			// params without adding the view to the list.
			view = LayoutInflater.from(mContext).inflate(
					R.layout.a_history_list_adapter, parent, false);
		}
		// The holder is read from the tag instead of depending on which branch ran, so any view
		// that lacks a holder gets one built.
		ViewHolder holder = (ViewHolder) view.getTag();
		
		if (holder == null) {
			holder = new ViewHolder();
			holder.mHistoryIcon = (ImageView) view
					.findViewById(R.id.history_list_adpater_icon);
			holder.mHistoryProName = (TextView) view
					.findViewById(R.id.history_list_adpater_name);			
			holder.mHistoryDelIcon = (ImageView) view
			        .findViewById(R.id.history_list_adpater_click_delicon);
			holder.mHistoryProProcess = (TextView) view
			        .findViewById(R.id.history_list_adpater_process);			
			holder.mHistoryIcon.setOnClickListener(onClickListener);
			holder.mHistoryDelIcon.setOnClickListener(onClickListener);			
			holder.mHistoryProName.setTextColor(Color.WHITE);
			view.setTag(holder);
			
		}
		holder.mHistoryProName.setText(folder.name);	
		if (folder.historyType==2) {
			holder.mHistoryIcon
			.setBackgroundResource(R.drawable.history_list_icon_live);
			holder.mHistoryProProcess.setVisibility(View.GONE);
		} else {
			holder.mHistoryIcon
			.setBackgroundResource(R.drawable.video_list_icon);
			holder.mHistoryProProcess.setVisibility(View.VISIBLE);
			String playmin="";
			// Both whole minutes and whole seconds are computed. For example, playPosition 90000
			// gives temp 1 and test 90 and is shown in minutes, while 45000 gives temp 0 and shows
			// 45 seconds.
			long temp=(folder.playPosition)/(1000*60);
			long test=(folder.playPosition)/1000;
			if(temp==0){
       			playmin =mContext.getString(R.string.player_ed)+test+mContext.getString(R.string.player_second);    			
        	}else{
        		playmin=mContext.getString(R.string.player_ed)+temp+mContext.getString(R.string.player_minute);	
        	}
			// A playPosition of -3 marks finished playback and replaces the computed text with
			// play_over.
			if(folder.playPosition==-3){
				 holder.mHistoryProProcess.setText(R.string.play_over);
			}else{  
				 holder.mHistoryProProcess.setText(playmin);
			}
		}
		
		// The delete icon background is set on every call, recycled rows included.
		holder.mHistoryDelIcon
					.setBackgroundResource(R.drawable.close_bg);
		return view;
	}
    View.OnClickListener onClickListener = new View.OnClickListener(){
        public void onClick(final View v){
            handler.sendMessage(handler.obtainMessage(1, v));
        }
    }; 
	static class ViewHolder {
		ImageView mHistoryIcon;
		TextView mHistoryProName;
		ImageView mHistoryDelIcon; 
		TextView mHistoryProProcess;
	}

}
