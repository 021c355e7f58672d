/*
 * Builds rows for a multi-delete screen, each with a checkbox and a name. A row's checkbox is
 * checked when its element is in the checked-item list the caller shares. getView uses the menu id
 * to choose which model type to cast each element to, so every element must be of the type for
 * that id or the cast throws. Checkbox clicks are not resolved here: they go to the caller's
 * Handler as message 1 carrying the clicked view, and the caller updates the checked list and
 * refreshes.
 */
package com.cmcc.mv.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cmcc.mobilevideo.R;
import com.cmcc.mv.cs.model.DownloadItem;
import com.cmcc.mv.cs.model.Favorite;
import com.cmcc.mv.cs.model.History;
import com.cmcc.mv.cs.model.Message;
import com.cmcc.mv.cs.model.UploadItem;

import java.util.List;

public class MultiDelListAdapter extends BaseAdapter{

	private Context cxt;
	private	Handler handler;
	private List<Object> contentList;
	/**
	 * Elements marked for deletion; getView tests membership with contains, so matching relies on
	 * the elements' equals.
	 */
	private List<Object> checkItem;
	/** 标识删除列表的父节点项*/
	private int preMenuId;

	
	public MultiDelListAdapter(Context context,List<Object>list,List<Object>checkList,Handler handler,int preItemId){
		cxt = context;
		contentList = list;
		checkItem = checkList;
		this.handler = handler;
		preMenuId = preItemId;
	}
	@Override
	public int getCount() {		
		return contentList.size();
	}

	@Override
	public Object getItem(int position) {				
		// Returns the position as a boxed Integer rather than the element; callers needing the
		// element must index their own list.
		return position;
	}

	@Override
	public long getItemId(int position) {				
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewhHolder = null;
		if(convertView == null){				
			viewhHolder = new  ViewHolder ();
			convertView = LayoutInflater.from(cxt).inflate(R.layout.a_multi_del_list_adapter, null);
			viewhHolder.box =(CheckBox)(convertView.findViewById(R.id.multi_del_box));
			viewhHolder.ElementName =(TextView)(convertView.findViewById(R.id.multi_del_name));
			viewhHolder.box.setOnClickListener(onClickListener);				
			convertView.setTag(viewhHolder);				
		}else{
			viewhHolder = (ViewHolder)convertView.getTag();	
		}		
		// The checked state is set on every call, not only at inflation, because a recycled row
		// still carries the state of the element it showed before.
		if(checkItem.contains(contentList.get(position))){
			viewhHolder.box.setChecked(true);
		}else{
			viewhHolder.box.setChecked(false);
		}		
		// An id that matches no case leaves the name as a recycled row last showed it, or as the
		// layout default.
		switch (preMenuId) {
		case R.id.menu_delete_download_id: 	// 下载删除
			DownloadItem  item=(DownloadItem)contentList.get(position);			
			viewhHolder.ElementName.setText(item.mShowName);
			break;
		case R.id.menu_delete_upload_id:		//上传删除
			UploadItem itemUploadItem=(UploadItem)contentList.get(position);			
			viewhHolder.ElementName.setText(itemUploadItem.mShowName);
			break;
		case R.id.menu_delete_favorite_id: 	//收藏夹删除
			Favorite itemFav=(Favorite)contentList.get(position);			
			viewhHolder.ElementName.setText(itemFav.name);				
			break;
		case R.id.menu_delete_hostory_id: 	//历史记录删除
			History itemHistory=(History)contentList.get(position);			
			viewhHolder.ElementName.setText(itemHistory.name);
			break;	
			
		case R.id.menu_delete_message_id: 	//消息记录删除
			Message itemMessage=(Message)contentList.get(position);			
			viewhHolder.ElementName.setText(itemMessage.msgName);							
			break;			
		}
		
	    return convertView;
	}


	View.OnClickListener onClickListener = new View.OnClickListener(){
        public void onClick(final View v){
            // The message carries the CheckBox itself, not a position, so the receiver must work
            // out which row it belongs to.
            handler.sendMessage(handler.obtainMessage(1, v));
        }
    };  
    

    static class ViewHolder {
		//视图
		TextView ElementName;
		CheckBox box;
	}

}
