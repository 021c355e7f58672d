/*
 * Supplies text-only items for a gallery of Multi entries, each showing the entry's name on a
 * focusable background. The list is read by reference from the caller.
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
import com.cmcc.mv.cs.controller.MyLogger;
import com.cmcc.mv.cs.model.Multi;

import java.util.List;

public class RankCPGalleryApater extends BaseAdapter {
	private Context mContext = null;
	private List<Multi> mContentList = null;
	private MyLogger logger =MyLogger.getLogger();
	private  LayoutInflater mInflater;   //自己在添加一个控件 变量，

	public RankCPGalleryApater(Context context,List<Multi> contentList) {
		mContext = context;
		mContentList = contentList;
		// The inflater is created once here rather than on every getView call.
		this.mInflater = LayoutInflater.from(mContext);

	}

	@Override
	public int getCount() {
		// A null list reports zero items, so the gallery requests no views. getItem and getView
		// index the list without a null check and rely on this.
		if (mContentList != null && mContentList.size()>0)
			return mContentList.size();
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

		if (convertView == null) {
			logger.d("------------getView");
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.a_gallery_item_adapter,
					null);
			holder.mChannelName = (TextView) convertView
					.findViewById(R.id.channel_gallery_adpater_text);

			// Background and focusability are set only at inflation because they are the same for
			// every item and persist on reuse.
			holder.mChannelName.setBackgroundResource(R.drawable.gallery_item_background);
			holder.mChannelName.setFocusable(true);			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mChannelName.setText(mContentList.get(position).name);

		return convertView;
	}

	static class ViewHolder {
		TextView mChannelName;
		ImageView mChannelIcon;
	}

}
