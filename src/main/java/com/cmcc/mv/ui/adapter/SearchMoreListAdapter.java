/*
 * Renders a "more searches" list in which each row has a key title and one horizontal strip of
 * recommended words fitted to the strip's width. For each screen type, getView picks a gap and a
 * row height and rebuilds the strip through initializeSearchWord. That method estimates each
 * word's width and leaves out words that would overflow. Touches on a word send the caller's
 * Handler a message whose what is the word's index in its list and whose object is the word text.
 */
package com.cmcc.mv.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcc.mobilevideo.R;
import com.cmcc.mv.cs.controller.GlobalSetting;
import com.cmcc.mv.ui.other.MoreWord;

import java.util.List;

public class SearchMoreListAdapter extends BaseAdapter{

	private Context cxt;
	private	Handler handler;
	private List<MoreWord> noticeList;
	
	public SearchMoreListAdapter(Context context,List<MoreWord> list,Handler handler){
		cxt = context;
		this.handler = handler;
		noticeList = list;
	}
	@Override
	public int getCount() {		
		return noticeList.size();
	}

	@Override
	public Object getItem(int position) {				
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
			convertView = LayoutInflater.from(cxt).inflate(R.layout.a_search_more_list_adapter, null);
			viewhHolder.title =(TextView)(convertView.findViewById(R.id.search_more_title));
			viewhHolder.layout = (LinearLayout)(convertView.findViewById(R.id.word_more_Layout));	
			convertView.setTag(viewhHolder);			
		}else{
			viewhHolder = (ViewHolder)convertView.getTag();	
		}		
		
		viewhHolder.title.setText(noticeList.get(position).key);
		List<String> list = noticeList.get(position).recommd;
		// Screen types 1 and 3 use gap 10 and height 50, types 5 and 6 use 10 and 37, and type 2,
		// type 4 and any other use 13 and 72; every call passes a top gap of 0.
		switch (GlobalSetting.SCREEN_TYPE) {
		case 1:				
			initializeSearchWord(viewhHolder.layout,list,10,0,50);
			break;
		case 2:			
			initializeSearchWord(viewhHolder.layout,list,13,0,72);
			break;
		case 3:				
			initializeSearchWord(viewhHolder.layout,list,10,0,50);
			break;
		case 4:
			initializeSearchWord(viewhHolder.layout,list,13,0,72);
			break;
		case 5:
			initializeSearchWord(viewhHolder.layout,list,10,0,37);
			break;
		case 6:
			initializeSearchWord(viewhHolder.layout,list,10,0,37);
			break;
		default:
			initializeSearchWord(viewhHolder.layout,list,13,0,72);
			break;
		}		
	    return convertView;
	}
	//新增一个方法处理 周榜推荐词动态加载
   private void  initializeSearchWord(LinearLayout wordLayout,List<String> wordList,int gap,int topGap,int height){
		
       // The strip is cleared first because a recycled row keeps the words added for its previous
       // item.
       if(wordLayout!=null){
    	   wordLayout.removeAllViews();
       }
       
       //一个汉字或几个数据大小
 		float dencity = 18*GlobalSetting.SCREEN_DENCITY;	
 		//Layout宽度
 		int layoutWidth = wordLayout.getLayoutParams().width;
 		//计算数据宽度
 		int tempWidth = 30;
 		// Width is estimated, not measured. It starts from a reserve of 30; each ASCII letter or
 		// digit adds dencity/2+2, any other character adds dencity (18 times screen density), and
 		// each word adds one gap.
 		char[] temp;
 		int contentLenghth = 0;
 		int cacul = 0;
 		LinearLayout.LayoutParams spacing = new LinearLayout.LayoutParams(
 				LinearLayout.LayoutParams.WRAP_CONTENT,
 				height);
 		spacing.setMargins(gap,topGap, 0, 0);
 		// Slots stay null for words that are skipped.
 		TextView text[] = new TextView[wordList.size()];

 		//周榜推荐
 		for(int i=0;i<wordList.size();i++){
 			
 			contentLenghth = 0;
 			cacul = 0;
 			//统计推荐词中数字和英文字母的个数
 			temp = wordList.get(i).toCharArray();
 			for(int j=0;j<temp.length;j++){
 				if(((temp[j]>='0')&&(temp[j]<='9'))||((temp[j]>='a')&&(temp[j]<='z'))||((temp[j]>='A')&&(temp[j]<='Z'))){
 					contentLenghth ++;
 				}
 			}
 			// For example, with density 1 (dencity 18) and gap 10, "abc1" has four narrow
 			// characters and adds 4*(9+2)+10 = 54, while a two-character Chinese word adds 2*18+10
 			// = 46.
 			cacul = wordList.get(i).length()-contentLenghth;
 			tempWidth = (int)(tempWidth+((cacul)*dencity+contentLenghth*(dencity/2+2)+gap));
 			// A word that would reach the layout width is skipped and its width is taken back out,
 			// so a later, shorter word can still use the space.
 			if(tempWidth>=layoutWidth){    				
 				tempWidth = (int)(tempWidth-((cacul)*dencity+contentLenghth*(dencity/2+2)+gap));
 			}else{
 				text[i] = new TextView(cxt);
 				// The id is the word's index in its list and becomes the message what on touch.
 				// Indices restart at 0 in every row, so the id does not identify the row.
 				text[i].setId(i);
 				text[i].setText(wordList.get(i));
 				text[i].setTextColor(Color.WHITE);
 				text[i].setGravity(Gravity.CENTER_VERTICAL);
 				text[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
 				// All words in a strip share one LayoutParams object.
 				text[i].setLayoutParams(spacing);    			
 				text[i].setOnTouchListener(onTouchListener);   			
 				wordLayout.addView(text[i]);
 			}
 		} 		
	   }
	
    View.OnTouchListener onTouchListener = new View.OnTouchListener(){		
        public boolean onTouch(View v, MotionEvent event) {
        	TextView txt;
        	// Within this adapter the listener is attached only to word views, which take the else
        	// branch.
        	if(v.getId()==R.id.search_more_title_layout){
        		txt = (TextView)v.findViewById(R.id.search_more_title);	    		
        		handler.sendMessage(handler.obtainMessage(R.id.search_more_title_layout, txt.getText()));
        	}else{
        		txt = (TextView)v;     
        		handler.sendMessage(handler.obtainMessage(v.getId(), txt.getText()));
        	}
        	// Returning false lets the view's own touch handling continue. A message is sent for
        	// each touch event the listener receives, with no check of the action.
        	return false;
        }
    }; 

    static class ViewHolder {
		//视图
		TextView title;
		TextView[] text = new TextView[3];
		LinearLayout layout;

	}

}
