/*
 * Shows the user's orders from the "orderList" entry of the incoming CacheIndex and routes each
 * order to its channel or its detail page. Taps, long presses and adapter handler messages all set
 * currentOrderPosition first, and doLongClickMenuResult then reads it. A result for request 5004
 * with status "001" removes the matching order from the list and shows the no-data view once the
 * list is empty.
 */
package com.cmcc.mv.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.mobilevideo.R;
import com.cmcc.mv.cs.controller.CacheIndexParcelable;
import com.cmcc.mv.cs.model.CacheIndex;
import com.cmcc.mv.cs.model.Fee;
import com.cmcc.mv.ui.adapter.MyOrderListAdapter;
import com.cmcc.mv.ui.other.UIUtils;

import java.util.List;

/**
 *   我的订购界面
 *
 */
public class MyOrderActivity extends ParentActivity {
	private ListView myOrderListView;
	private MyOrderListAdapter myOrderListAdapter; 
	private List<Fee> myOrderList;
	public static int whichButton=-1;
	/**
	 * Index into myOrderList of the row last tapped, long-pressed or reported by the handler; the
	 * long-press menu's choice acts on it.
	 */
	private int currentOrderPosition;
	
	AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> paramAdapterView, View paramView,
				int position, long paramLong) {
			currentOrderPosition=position;
			UIUtils.accessOrderToChannel(myOrderList.get(currentOrderPosition), getString(R.string.order_my_title),MyOrderActivity.this);
		}
	};
	AdapterView.OnItemLongClickListener onItemLongClickListener =new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> paramAdapterView,
				View paramView, int position, long paramLong) {
			currentOrderPosition = position;
			//长按弹出处理菜单
			showLongClickMenu(R.array.dialog_my_order_show_menu, 1);
			return true;
		}
	};
	
	AdapterView.OnItemSelectedListener onItemSelectedListener=new AdapterView.OnItemSelectedListener(){
		@Override
		public void onItemSelected(AdapterView<?> from, View v, int pos,
				long id) {
			// Resource 0 clears the background of the newly selected row.
			v.setBackgroundResource(0);
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}	
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.init(R.layout.p_my_order);
	}
	
	/**
	 * Messages carry a row view in obj, from which the position is taken. what 1 opens the
	 * long-press menu and 2 opens the detail; other values only update the position.
	 */
	Handler hanlder=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			View view=(View) msg.obj;
			currentOrderPosition =myOrderListView.getPositionForView(view);
			//msg.what=1:弹出处理菜单;msg.what=2:订购详情
			switch(msg.what){
			case 1:
				showLongClickMenu(R.array.dialog_my_order_show_menu, 1);
				break;
			case 2:
				accessOrderDetail(myOrderList.get(currentOrderPosition));
				break;
			}
		}
	};
	
	@Override
	public int getCurrentActivityMenuXmlId() {
		return R.menu.menu_myorder_page;
	}
	
	@Override
	public void setupView() {
		super.setupView();

		((TextView)this.findViewById(R.id.title)).setText(R.string.order_my_title);
		CacheIndex index=((CacheIndexParcelable)this.getIntent().getParcelableExtra("intent_to_next_page")).getInfo();
	    myOrderList= (List<Fee>) index.dataMap.get("orderList");
	    setTitle(R.string.order_title);
		// With no orders the list view, adapter and listeners are never set up, so
		// myOrderListAdapter stays null.
		if( myOrderList==null||  myOrderList.size()==0){
			super.showNoData();
		}else{
			this.myOrderListView=(ListView) findViewById(R.id.order_list);
			this.myOrderListAdapter=new MyOrderListAdapter(context, myOrderList, hanlder);
			this.myOrderListView.setAdapter(myOrderListAdapter);
			this.myOrderListView.setOnItemClickListener(onItemClickListener);
			this.myOrderListView.setOnItemSelectedListener(onItemSelectedListener);
			myOrderListView.setOnItemLongClickListener(onItemLongClickListener);   
		}
	}

	@Override
	public void doLongClickMenuResult(int which, int type) {
		switch(which)
		{
		// Menu entry 0 goes to the channel like a plain tap, and entry 1 opens the detail; other
		// indexes do nothing.
		case 0:
			UIUtils.accessOrderToChannel(myOrderList.get(currentOrderPosition), getString(R.string.order_my_title), this);
			break;
		case 1:
			this.accessOrderDetail(myOrderList.get(currentOrderPosition));
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		logger.d("1");
		if (requestCode == 5004) {
			logger.d("2");
			// Each order's paramUrl is compared with the "player_Args" extra, and only the first
			// match is removed. The adapter is touched only when a match is found, which needs a
			// non-empty list, so the null adapter of the empty case is never reached.
			if (data != null && "001".equals(data.getStringExtra("status"))) {
				Fee f=null;
				if(myOrderList!=null)
				{
					for(Fee c : myOrderList)
					{
						if(c.paramUrl != null && c.paramUrl.equals(data.getStringExtra("player_Args")))
						{
							f=c;
							logger.d("3");
							break;
						}
					}
				}
				if(f!=null)
				{
					logger.d("4");
					myOrderList.remove(f);
					myOrderListAdapter.notifyDataSetChanged();
					
					if(myOrderList==null||myOrderList.size()==0)
						super.showNoData();
				}
				logger.d("5");
			}
		}
	}
}
