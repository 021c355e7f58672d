/*
 * Lists Multi channels, one per row: the root of the inflated layout is itself the TextView and is
 * set to the channel name. A null entry shows as an empty row.
 */
package com.cmcc.mv.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cmcc.mobilevideo.R;
import com.cmcc.mv.cs.model.Multi;

import java.util.List;

/**
 * 类名称：栏目下频道的ListView适配器，每行一个频道名称
 */
public class SuperDemandlListApater extends BaseAdapter {

	private Context mContext = null;
	private List<Multi> mMultiList = null;

	public SuperDemandlListApater(Context context, List<Multi> multiList) {
		mContext = context;
		mMultiList = multiList;
	}

	@Override
	public int getCount() {
		return mMultiList.size();
	}

	@Override
	public Object getItem(int position) {
		return mMultiList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The layout's root must be a TextView, or the cast throws ClassCastException; a recycled
		// row is reused as it is.
		TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(mContext)
				.inflate(R.layout.a_media_play_list_adapter, parent, false));
		Multi multi = mMultiList.get(position);
		view.setText(multi == null ? "" : multi.name);
		return view;
	}
}
