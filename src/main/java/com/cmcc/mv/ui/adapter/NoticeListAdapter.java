/*
 * Renders a mixed feed of notices, recommendations, rankings and a message summary. Each entry is
 * an Info whose noticeType decides how its notice payload is cast and which texts fill the title,
 * body and count fields. The body's height is adjusted once per inflated row from the global
 * screen type. Taps on the title and body reach the caller's Handler as messages 1 and 2 with the
 * tapped view. The unread count is fixed in the constructor and has no setter here, so showing a
 * new count needs a new adapter.
 */
package com.cmcc.mv.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cmcc.mobilevideo.R;
import com.cmcc.mv.cs.controller.GlobalSetting;
import com.cmcc.mv.cs.model.Notice;
import com.cmcc.mv.cs.model.Video;
import com.cmcc.mv.ui.activity.IndexActivity;
import com.cmcc.mv.ui.other.Info;

import java.util.List;

public class NoticeListAdapter extends BaseAdapter {

	private Context cxt;
	private List<Info> infos;
	private	Handler handler;
	/**
	 * Unread message count shown only in the TYPE_MESSAGE row.
	 */
	private int notReadSize;
	
	public NoticeListAdapter(Context context,List<Info> list,Handler testHandler,int notReadSize){
		cxt = context;
		infos = list;
		handler =testHandler;
		this.notReadSize = notReadSize;
	}
	@Override
	public int getCount() {		
		return infos.size();
	}

	@Override
	public Object getItem(int position) {				
		// Returns the position, not the Info.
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
			convertView = LayoutInflater.from(cxt).inflate(R.layout.a_notice_list_adapter, null);
			// Screen types 1, 2, 6 and 5 set the body height to 51, 76, 40 and 37 pixels; other
			// types keep the layout's height. The values are raw pixels with no density scaling,
			// and the null check skips views without layout params.
			if(GlobalSetting.SCREEN_TYPE==1){
				if(convertView.findViewById(R.id.notice_text).getLayoutParams()!=null){
					convertView.findViewById(R.id.notice_text).getLayoutParams().height=51;
				}
				
			}else if(GlobalSetting.SCREEN_TYPE==2){
				if(convertView.findViewById(R.id.notice_text).getLayoutParams()!=null){
					convertView.findViewById(R.id.notice_text).getLayoutParams().height=76;
				}				
			}else if(GlobalSetting.SCREEN_TYPE==6){
				if(convertView.findViewById(R.id.notice_text).getLayoutParams()!=null){
					convertView.findViewById(R.id.notice_text).getLayoutParams().height=40;
				}				
			}else if(GlobalSetting.SCREEN_TYPE==5){
				if(convertView.findViewById(R.id.notice_text).getLayoutParams()!=null)
				convertView.findViewById(R.id.notice_text).getLayoutParams().height=37;
			}
		    viewhHolder.title =(TextView)(convertView.findViewById(R.id.notice_title));
		    viewhHolder.text =(TextView)(convertView.findViewById(R.id.notice_text));
		    viewhHolder.total =(TextView)(convertView.findViewById(R.id.total_num));
		    // Marking the title selected is what lets marquee ellipsizing run if the layout
		    // enables it.
		    viewhHolder.title.setSelected(true);
		    viewhHolder.title.setOnClickListener(onClickListener);
		    viewhHolder.text.setOnClickListener(onClickListener);
			convertView.setTag(viewhHolder);			
		}else{
			viewhHolder = (ViewHolder)convertView.getTag();	
		}		
		Info info = infos.get(position);
		// A null Info, or one whose type matches none of the four, leaves a recycled row's
		// previous texts in place.
		if(info!=null){
			if(IndexActivity.TYPE_NOTICE.equals(info.noticeType)){
				// The payload must be a Notice for TYPE_NOTICE and a Video for the other three
				// types, or the cast throws ClassCastException.
				viewhHolder.title.setText(((Notice)info.notice).title);
				viewhHolder.text.setText(((Notice)info.notice).dec);
				// The count field is cleared for non-message rows because a recycled row may still
				// hold a message row's count.
				viewhHolder.total.setText("");
			}else if(IndexActivity.TYPE_RECOMMEND.equals(info.noticeType)){
				viewhHolder.title.setText(((Video)info.notice).nodeName);
				viewhHolder.text.setText(((Video)info.notice).name);
				viewhHolder.total.setText("");
			}else if(IndexActivity.TYPE_RANK.equals(info.noticeType)){
				viewhHolder.title.setText(cxt.getResources().getString(R.string.rank));
				viewhHolder.text.setText(((Video)info.notice).name);
				viewhHolder.total.setText("");
			}else if(IndexActivity.TYPE_MESSAGE.equals(info.noticeType)){
				viewhHolder.title.setText(cxt.getResources().getString(R.string.msg_box));
				viewhHolder.text.setText(((Video)info.notice).name);				
				// For example, with notReadSize 3 the text is the msg_all string, then 3, then the
				// msg_times string.
				String t = cxt.getResources().getString(R.string.msg_all)+notReadSize+cxt.getResources().getString(R.string.msg_times);
				viewhHolder.total.setText(t);	
				viewhHolder.total.setTextColor(cxt.getResources().getColor(R.drawable.red));
			}
		}
		
		
	    return convertView;
	}

	View.OnClickListener onClickListener = new View.OnClickListener(){		
        public void onClick(final View v){
        	
        	
        	// The view id chooses the message code: 1 for the title, 2 for the body.
        	if(v.getId()==R.id.notice_title){
        		
		            handler.sendMessage(handler.obtainMessage(1, v));
        	}else if(v.getId()==R.id.notice_text){
        		
		            handler.sendMessage(handler.obtainMessage(2, v));
        	}

        }
    };

    static class ViewHolder {
		//视图
		TextView title;
		TextView text;
		TextView total;

	}

}
