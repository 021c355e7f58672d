/*
 * Adapts a list of Session objects to gallery items that each show the session name in a focusable
 * text view over a fixed background. The inflater is made once in the constructor and reused for
 * every new item.
 */
package com.cmcc.mv.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.mobilevideo.R;
import com.cmcc.mv.cs.model.Session;

import java.util.List;

public class SuperChannelGalleryApater extends BaseAdapter {
	
	private LayoutInflater mInflater;
	
	private Context mContext = null;
	
	private List<Session> mContentList = null;

	public SuperChannelGalleryApater(Context mContext, List<Session> mContentList) {
		this.mContext = mContext;
		this.mContentList = mContentList;
		this.mInflater = LayoutInflater.from(this.mContext);
	}

	@Override
	public int getCount() {
		// A null list and an empty list both give 0, so getView and getItem are not asked for an
		// item in those cases.
		return mContentList != null && mContentList.size() > 0 ? mContentList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Unlike the other adapters here, this returns the Session itself rather than the
		// position.
		return this.mContentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewgroup) {		
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.a_gallery_item_adapter, null);
			holder.mChannelName = (TextView)convertView.findViewById(R.id.channel_gallery_adpater_text);
			// Background and focusability are set only when a view is first inflated; recycled
			// views keep them, so only the text is rebound below.
			convertView.setBackgroundResource(R.drawable.gallery_item_background);
			holder.mChannelName.setFocusable(true);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		holder.mChannelName.setText(this.mContentList.get(position).name);
		return convertView;
	}
	
	static class ViewHolder{
		TextView   mChannelName;
		ImageView  mChannelIcon;
	}

}
