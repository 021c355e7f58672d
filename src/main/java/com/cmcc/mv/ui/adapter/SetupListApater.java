/*
 * Shows a fixed array of setup titles as rows with a list icon and white text. Row views are
 * reused through a holder kept in the view tag.
 */
package com.cmcc.mv.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.mobilevideo.R;
import com.cmcc.mv.cs.controller.MyLogger;

public class SetupListApater extends BaseAdapter {
	private Context mContext = null;
	private String[] setupTitle;
	private int currentLiveIndex=0;
	private MyLogger logger = MyLogger.getLogger();

	public SetupListApater(Context context,String[] contentTitle) {
		setupTitle=contentTitle;
		mContext = context;
	}

	@Override
	public int getCount() {
		
		return setupTitle.length;
	}

	@Override
	public Object getItem(int position) {
		return setupTitle[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		logger.d("getView--------getView");
		String folder = setupTitle[position];
		View view;
		if (convertView != null) {
			view = convertView;
		} else {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.a_setup_list_adapter, parent, false);
		}
		// The holder is found through the tag, so any view without one gets a holder built,
		// whatever its origin.
		ViewHolder holder = (ViewHolder) view.getTag();
		
		if (holder == null) {
			holder = new ViewHolder();
					
			holder.mSetupName = (TextView) view
					.findViewById(R.id.setup_list_adpater_text);
			holder.mIcon = (ImageView) view
					.findViewById(R.id.setup_list_adpater_image);
			// Text colour is set once per holder because it is the same for every row and stays on
			// reuse.
			holder.mSetupName.setTextColor(Color.WHITE);
			view.setTag(holder);
		}
		// A null title shows no_data_refresh without an icon.
		if (folder != null) {
			holder.mIcon.setBackgroundResource(R.drawable.list_ico);
			holder.mSetupName.setText(folder);		
		}else{
			holder.mIcon.setBackgroundResource(0);
			holder.mSetupName.setText(R.string.no_data_refresh);
		}
		
		
		return view;
	}

	/**
	 * Returns currentLiveIndex, which only its initializer sets, so the value is 0.
	 */
	public int getcurrentLivePosition(){
		return currentLiveIndex;
	}
	
	static class ViewHolder {
		ImageView mIcon;
		TextView mSetupName;
	}

}
