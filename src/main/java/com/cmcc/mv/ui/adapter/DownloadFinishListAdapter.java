/*
 * Lists finished downloads by display name. The icon and delete buttons each post a handler
 * message (what 1 or 2) whose obj is the clicked view, so the handler receives no row position.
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
import com.cmcc.mv.cs.model.DownloadItem;

import java.util.List;

public class DownloadFinishListAdapter extends BaseAdapter{
	private Context cxt = null;
	private List<DownloadItem> contentList = null;
	private Handler handler = null;
	
	public DownloadFinishListAdapter(Context context,List<DownloadItem> contentList,Handler handler){
		cxt = context;
		this.contentList = contentList;
		this.handler = handler;
	}

	static class ViewHolder{
		TextView downloadName;
		ImageView icon;
		ImageView del;
		TextView size;
		TextView time;
	}
	
	@Override
	public int getCount() {
		// contentList must be non-null; its size is the row count.
		return contentList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as a boxed Integer, not the DownloadItem.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(cxt).inflate(R.layout.a_download_finish_list_adapter, null);
			holder.downloadName = (TextView)convertView.findViewById(R.id.download_finish_name);
			holder.icon = (ImageView)convertView.findViewById(R.id.download_finish_icon);
			holder.del = (ImageView)convertView.findViewById(R.id.download_finish_del);
			// Listeners are attached only when a row is inflated; recycled rows keep the same
			// shared listener, which needs no per-row state.
			holder.icon.setOnClickListener(onClickListener);
			holder.del.setOnClickListener(onClickListener);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		DownloadItem item = contentList.get(position);
		// Only the name is bound here; any other fields of the row keep whatever the layout holds.
		holder.downloadName.setText(item.mShowName);
		
		return convertView;
	}
	
	View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.download_finish_icon){
				handler.sendMessage(handler.obtainMessage(1, v));
			}else if(v.getId() == R.id.download_finish_del){
				handler.sendMessage(handler.obtainMessage(2, v));
			}
		}
	};
}
