/*
 * Lists playlist items by name in the player, casting each item by playType: 2 and 3 read
 * Multi.name, and any other value reads Video.name.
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
import com.cmcc.mv.cs.model.Video;

import java.util.List;

/**
 * 类名称：播放器中播放列表的适配器，点播（playType 0、1）列出Video，直播和回看（2、3）列出频道Multi
 */
public class MediaPlayListAdapter extends BaseAdapter {

	private Context mContext = null;
	/**
	 * Untyped so one adapter can hold either Video or Multi items; the element type has to match
	 * playType, or the cast in getView throws ClassCastException.
	 */
	private List<?> mList = null;
	private int playType;

	public MediaPlayListAdapter(Context context, List<?> list, int playType) {
		mContext = context;
		mList = list;
		this.playType = playType;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(mContext)
				.inflate(R.layout.a_media_play_list_adapter, parent, false));
		Object item = mList.get(position);
		if (playType == 2 || playType == 3) {
			// A null item shows an empty line instead of reading a name.
			view.setText(item == null ? "" : ((Multi) item).name);
		} else {
			view.setText(item == null ? "" : ((Video) item).name);
		}
		return view;
	}
}
