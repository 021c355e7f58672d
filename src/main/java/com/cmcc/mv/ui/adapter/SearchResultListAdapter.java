/*
 * Binds a list of Video items to rows that show the name and, when type is 2, a second line with
 * hit count and publish time. getView reuses convertView and caches its two TextViews in a
 * ViewHolder stored as the view's tag, so findViewById runs only once per inflated row. Any type
 * other than 2 behaves like the recommendation list.
 */
package com.cmcc.mv.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cmcc.mobilevideo.R;
import com.cmcc.mv.cs.model.Video;

import java.util.List;

/**
 * 类名称：搜索结果和推荐的ListView适配器。type 1：推荐，只显示名称；type 2：结果，另显示点击次数和发布时间
 */
public class SearchResultListAdapter extends BaseAdapter {

	private Context mContext = null;
	private List<Video> mContentList = null;
	private int type;

	public SearchResultListAdapter(Context context, List<Video> contentList, int type) {
		mContext = context;
		mContentList = contentList;
		this.type = type;
	}

	/**
	 * Holds the row's two text views so a recycled row skips the lookups.
	 */
	static class ViewHolder {
		TextView mName;
		TextView mInfo;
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
				R.layout.a_search_result_list_adapter, parent, false);
		// A recycled row already has its holder as tag; only a newly inflated row has none.
		ViewHolder holder = (ViewHolder) view.getTag();
		if (holder == null) {
			holder = new ViewHolder();
			holder.mName = (TextView) view.findViewById(R.id.search_result_adapter_name);
			holder.mInfo = (TextView) view.findViewById(R.id.search_result_adapter_info);
			view.setTag(holder);
		}
		// A null entry in the list gives a row with empty name and no info line.
		holder.mName.setText(tem == null ? "" : tem.name);
		// The info line is hidden explicitly in the other case because a recycled row may have
		// shown it for an earlier item. Example: with hits null, the line is the click text, 0,
		// the times text, two spaces, then the publish time or nothing.
		if (type == 2 && tem != null) {
			holder.mInfo.setVisibility(View.VISIBLE);
			holder.mInfo.setText(mContext.getString(R.string.click) + (tem.hits == null ? "0" : tem.hits)
					+ mContext.getString(R.string.times) + "  " + (tem.publishTime == null ? "" : tem.publishTime));
		} else {
			holder.mInfo.setVisibility(View.GONE);
		}
		return view;
	}
}
