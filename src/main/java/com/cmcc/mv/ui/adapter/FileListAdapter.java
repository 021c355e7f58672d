/*
 * Shows a file browser's entries from three parallel lists of names, paths and sizes that share
 * indices. getCount follows names, and getItem returns the path. An empty size string marks a
 * folder, which gets the list icon instead of the video icon.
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

import java.util.List;

/**
 * 类名称：文件管理器的列表适配器。大小为空字符串的是文件夹
 */
public class FileListAdapter extends BaseAdapter {

	private Context mContext = null;
	private List<String> mNames = null;
	private List<String> mPaths = null;
	private List<String> mSizes = null;

	public FileListAdapter(Context context, List<String> names, List<String> paths, List<String> sizes) {
		mContext = context;
		mNames = names;
		mPaths = paths;
		mSizes = sizes;
	}

	@Override
	public int getCount() {
		// The three lists have to stay the same length, since getView reads sizes and names at
		// every position below the size of names.
		return mNames.size();
	}

	@Override
	public Object getItem(int position) {
		return mPaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : LayoutInflater.from(mContext).inflate(
				R.layout.a_file_list_adapter, parent, false);
		// The same string picks the icon and fills the size text, so a folder row shows no size.
		String size = mSizes.get(position);
		((ImageView) view.findViewById(R.id.file_list_adapter_icon)).setImageResource(
				"".equals(size) ? R.drawable.list_ico : R.drawable.video_list_icon);
		((TextView) view.findViewById(R.id.file_list_adapter_name)).setText(mNames.get(position));
		((TextView) view.findViewById(R.id.file_list_adapter_size)).setText(size);
		return view;
	}
}
