/*
 * Shows each Multi's name as one focusable text cell in a horizontal gallery, with a shared
 * background drawable. The text view is cached in a holder stored in the cell's tag, so recycled
 * cells skip the view lookup.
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
import com.cmcc.mv.cs.model.Multi;

import java.util.List;

/**
 * 类名称：Video节目详情中剧集和片花的gallery adapter 类描述：节目详情中剧集和片花的滑动栏adapter
 */
public class ChannelGalleryApater extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext = null;
	private List<Multi> mContentList = null;

	public ChannelGalleryApater(Context context, List<Multi> contentList) {
		mContext = context;
		mContentList = contentList;
		mInflater = LayoutInflater.from(mContext);
	}

	static class ViewHolder {
		ImageView mChannelIcon;
		TextView mChannelName;
	}

	@Override
	public int getCount() {
		// A null or empty list reports zero cells, so the gallery never asks getView for a
		// position.
		if (mContentList != null && mContentList.size() > 0) {
			return mContentList.size();
		}

		return 0;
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
		ViewHolder holder;
		// A fresh cell is inflated without a parent, and its background and focusability are set
		// once here; a recycled cell keeps them and only gets new text.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.a_gallery_item_adapter,
					null);
			holder.mChannelName = (TextView) convertView
					.findViewById(R.id.channel_gallery_adpater_text);
			convertView.setBackgroundResource(R.drawable.gallery_item_background);
			holder.mChannelName.setFocusable(true);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Runs for new and recycled cells alike, so the text always matches the current position.
		holder.mChannelName.setText(mContentList.get(position).name);

		return convertView;
	}
}
