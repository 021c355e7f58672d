/*
 * Shows the account's consumption records in a list, or a no-data message when there are none. The
 * records sit in a map under "myTicketConsumerRecord". On first start that map is copied from the
 * intent's "intent_to_next_page" parcelable. After recreation it is read back from the "save_map"
 * entry that onSaveInstanceState writes. onCreate loads the map before calling init, so setupView
 * can choose between the list and the empty state.
 */
package com.cmcc.mv.ui.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.mobilevideo.R;
import com.cmcc.mv.cs.controller.CacheIndexParcelable;
import com.cmcc.mv.cs.controller.HttpMapParcelable;
import com.cmcc.mv.ui.adapter.TicketRecordAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * [消费记录界面]
 */
public class MyTicketRecords extends ParentActivity {

	/** 消费记录列表 */
	private ListView					ticketListView;
	/** 消费记录适配器 */
	private TicketRecordAdapter			ticketAdapter;
	/** 消费记录 */
	private List			 	consumeRecords;

	/** 数据映射MAP */
	private HashMap 					dataMap;

	public MyTicketRecords() {
		ticketListView = null;
		ticketAdapter = null;
		consumeRecords = null;
		dataMap = null;
	}

	/**
	 * [默认主界面方法]
	 */
	@Override
	protected final void setupView() {
		super.setupView();
		setTitle(R.string.myaccount);

		ticketListView = (ListView) findViewById(R.id.my_ticket_listview);
		// 消费记录列表初始化
		if (null == consumeRecords || consumeRecords.size() == 0) {
			// 无消费记录显示
			ticketListView.setVisibility(View.GONE);
			// A null list and an empty list both take this branch. The list view is hidden, and
			// the shared no_data_text view gets the record-specific message before showNoData.
			TextView textView = (TextView) findViewById(R.id.no_data_text);
			textView.setText(R.string.my_ticket_no_consume_records);
			super.showNoData();
		} else {
			// The adapter is built over the same list object that initData read from dataMap.
			ticketAdapter = new TicketRecordAdapter(context, consumeRecords);
			ticketListView.setAdapter(ticketAdapter);
		}
	}

	/**
	 * Leaves dataMap non-null on both paths, and onSaveInstanceState parcels that map later.
	 * setupView depends on consumeRecords having been set here first.
	 */
	protected final void initData(Bundle savedInstanceState) {
		// 数据初始化
		if (savedInstanceState != null) {
			HttpMapParcelable sp = savedInstanceState
					.getParcelable("save_map");
			dataMap = sp.data;
		} else {
			// A shallow copy of the reply's map that opened this page (TicketRecordsHandler), so
			// this activity keeps its own map instance.
			dataMap = new HashMap(((CacheIndexParcelable) getIntent().getParcelableExtra(
					"intent_to_next_page")).getInfo().dataMap);
		}
		// A missing key or a null value leaves consumeRecords null, which setupView shows as the
		// empty state.
		if (dataMap.containsKey("myTicketConsumerRecord")) {
			if (dataMap.get("myTicketConsumerRecord") != null) {
				consumeRecords = (List) dataMap.get("myTicketConsumerRecord");
			}
		}
	}

	@Override
	public final int getCurrentActivityMenuXmlId() {
		return R.menu.menu_ticket_balance_page;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-applies the same layout on a configuration change without reloading data;
		// consumeRecords still holds what initData loaded.
		super.init(R.layout.p_my_ticket_records);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData(savedInstanceState);
		super.init(R.layout.p_my_ticket_records);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Parcels the whole dataMap under "save_map", the key initData reads when the activity is
		// recreated.
		HttpMapParcelable sp = new HttpMapParcelable();
		sp.data = dataMap;
		outState.putParcelable("save_map", sp);
	}
}
