/*
 * Shows the notice list passed in the launching intent and lets the user pick one row at a time.
 * onCreate first picks a text length per page from screen orientation and
 * GlobalSetting.SCREEN_TYPE. setupView then reads the notice list and starting row from the
 * intent's CacheIndex and gives both, with that length, to the adapter. The click listener moves
 * the adapter's currentPosition and redraws the list.
 */
package com.cmcc.mv.ui.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cmcc.mobilevideo.R;
import com.cmcc.mv.cs.controller.CacheIndexParcelable;
import com.cmcc.mv.cs.controller.GlobalSetting;
import com.cmcc.mv.cs.model.CacheIndex;
import com.cmcc.mv.cs.model.Notice;
import com.cmcc.mv.ui.adapter.AnounceListAdapter;

import java.util.List;

public class NoticeActivity extends ParentActivity {
	private AnounceListAdapter anounceListAdapter = null;
	private ListView helpListView;
	private List<Notice> aList;
	private int position;
	/**
	 * Characters of notice text per page. The default 64 survives only when orientation is neither
	 * landscape nor portrait; for example, landscape with SCREEN_TYPE 7 gives 132, and portrait
	 * with an unlisted type gives 62.
	 */
	private int wordSum = 64;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 配置每页显示的最大文字数
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			logger.d("Configuration.ORIENTATION_LANDSCAPE");
			if (GlobalSetting.SCREEN_TYPE == 4) {
				wordSum = 120;
			} else if (GlobalSetting.SCREEN_TYPE == 2) {
				wordSum = 112;
			} else if (GlobalSetting.SCREEN_TYPE == 5) {
				wordSum = 104;
			} else if (GlobalSetting.SCREEN_TYPE == 6) {
				wordSum = 80;
			} else if (GlobalSetting.SCREEN_TYPE == 7) {
				wordSum = 132;
			} else {
				wordSum = 96;
			}
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			logger.d("Configuration.ORIENTATION_PORTRAIT");
			if (GlobalSetting.SCREEN_TYPE == 4) {
				// 每页66个字
				wordSum = 66;
			} else if (GlobalSetting.SCREEN_TYPE == 2) {
				wordSum = 66;
			} else if (GlobalSetting.SCREEN_TYPE == 5) {
				wordSum = 62;
			} else if (GlobalSetting.SCREEN_TYPE == 6) {
				wordSum = 66;
			} else if (GlobalSetting.SCREEN_TYPE == 7) {
				wordSum = 74;
			} else {
				wordSum = 62;
			}
		}
		
		// The length is fixed before the parent's onCreate and init, so later view setup reads the
		// final value.
		super.onCreate(savedInstanceState);
		super.init(R.layout.p_anounce);
	}

	@Override
	public int getCurrentActivityMenuXmlId() {
		return R.menu.menu_help_page;
	}

	/**
	 * 初始化视图构建
	 */
	@Override
	public void setupView() {
		super.setupView();

		//接收data
		CacheIndex index = ((CacheIndexParcelable) getIntent().getParcelableExtra("intent_to_next_page")).getInfo();
		aList = (List<Notice>) index.dataMap.get("noticeList");
		// contentPosition must be present and an Integer; -1 means there is no row to scroll to.
		position = (Integer) index.mustRemmenberInfo.get("contentPosition");
		logger.d("the position show in noticeActivity" + position);

		setTitle(R.string.notice);

		helpListView = (ListView) findViewById(R.id.help_detail);
		helpListView.setOnItemClickListener(onItemClickListener);
		helpListView.setSelector(android.R.color.transparent);

		anounceListAdapter = new AnounceListAdapter(context, aList, position,wordSum);
		helpListView.setAdapter(anounceListAdapter);
		if (position != -1) {
			helpListView.setSelection(position);
		}
	}

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick( AdapterView<?> parent,  View v,
				int position, long id) {
			// Tapping the row that is already current clears it to -1, so a second tap on the same
			// row deselects it; any other row becomes current before the adapter redraws.
			if (anounceListAdapter.currentPosition == position) {
				anounceListAdapter.currentPosition = -1;
			} else {
				anounceListAdapter.currentPosition = position;
			}
			anounceListAdapter.notifyDataSetChanged();
			helpListView.setSelection(position);
			logger.d("the position is " + position);
		}
	};
}
