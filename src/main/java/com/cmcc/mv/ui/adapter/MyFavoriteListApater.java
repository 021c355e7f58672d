/*
 * Renders favorites as rows with a type icon, a name and a delete icon, reading the caller's list
 * directly. Changes to that list therefore show on the next redraw. Clicks on either icon go back
 * to the owning CollectedActivity through testClick, with code 1 for the type icon, 2 for the
 * delete icon, and the clicked view. Row views are reused through a ViewHolder kept in the view
 * tag, so getView sets every displayed field again on each call.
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
import com.cmcc.mv.cs.model.Favorite;
import com.cmcc.mv.ui.activity.CollectedActivity;

import java.util.List;

public class MyFavoriteListApater extends BaseAdapter {
	private Context mContext = null;
	private List<Favorite> mFavList = null;
	private MyLogger logger =MyLogger.getLogger();
	/**
	 * Receives icon clicks; when it is null, clicks are ignored.
	 */
	private CollectedActivity handler;
	

	public MyFavoriteListApater(Context context, List<Favorite> contentList,CollectedActivity acti ) {
		mContext = context;
		mFavList = contentList;
		handler = acti;

	}

	@Override
	public int getCount() {
		return mFavList.size();
	}

	@Override
	public Object getItem(int position) {
		return mFavList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		Favorite tem = mFavList.get(position);		
		ViewHolder holder = null;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.a_favorite_list_content_adapter, null);
			holder = new ViewHolder();
			holder.mfavIcon = (ImageView) convertView
					.findViewById(R.id.fav_list_adpater_icon);
			holder.mfavName = (TextView) convertView
					.findViewById(R.id.fav_list_adpater_name);			
			holder.mfavDelIcon = (ImageView) convertView
			        .findViewById(R.id.fav_list_adpater_click_delicon); 
			holder.mfavIcon.setOnClickListener(onClickListener);
			holder.mfavDelIcon.setOnClickListener(onClickListener);
			// Text colour is set only at inflation because it does not depend on the element and
			// stays on a reused row.
			holder.mfavName.setTextColor(Color.WHITE);
			convertView.setTag(holder);
		}
        // A null element still produces a row that shows the literal "no_data", without icons.
        if(tem!=null){
			holder.mfavName.setText(tem.name);
			// collectType "3" picks the content icon. Any other value, null included, picks the
			// default icon, because the literal is the receiver of equals.
			if ("3"
					.equals(tem.collectType)) {
				logger.d(1);
				holder.mfavIcon
						.setBackgroundResource(R.drawable.my_favorite_list_icon_content);
			} else {
				logger.d(2);
				holder.mfavIcon
						.setBackgroundResource(R.drawable.my_favorite_list_icon);
			}
			holder.mfavDelIcon
			.setBackgroundResource(R.drawable.close_bg);
   		}else{
   			holder.mfavName.setText("no_data");
   			holder.mfavIcon.setBackgroundResource(0);
   			holder.mfavDelIcon.setBackgroundResource(0);
   		}
		return convertView;
	}

	View.OnClickListener onClickListener = new View.OnClickListener(){		
        public void onClick(final View v){     
        	
        	// One listener serves all rows, so the view id tells which icon was tapped. No
        	// position is passed; the receiver must derive the row from the view.
        	if(v.getId()==R.id.fav_list_adpater_icon){
        		
		           if(handler!=null)  {
		                	handler.testClick(1, v);
		           }
        	}else if(v.getId()==R.id.fav_list_adpater_click_delicon) {        
		           if(handler!=null) {
		                 handler.testClick(2, v);
		           }
        	}
        	
        }
    }; 
	
	
	
	static class ViewHolder {
		ImageView mfavIcon;
		TextView mfavName;
		ImageView mfavDelIcon; 
	}

}
