/*
 * Lists search results and a few recommended videos from a cache index, lets the user re-sort
 * results by publish time or hit count, and starts new searches from the text box. onCreate takes
 * the index from the intent or from saved state, lets init build the views, then restores the
 * selected sort button and posts a sort message. mainHandler runs doSort, which reorders
 * searchResult in place and refreshes the adapter sharing that list. refreshCurrentPage rebinds
 * for a new index and re-applies the current sort. onSaveInstanceState stores the index and the
 * chosen button.
 */
package com.cmcc.mv.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.mobilevideo.MVApplication;
import com.cmcc.mobilevideo.R;
import com.cmcc.mv.cs.controller.CacheIndexParcelable;
import com.cmcc.mv.cs.model.CacheIndex;
import com.cmcc.mv.cs.model.Root;
import com.cmcc.mv.cs.model.Video;
import com.cmcc.mv.ui.adapter.SearchResultListAdapter;
import com.cmcc.mv.ui.other.UIUtils;

import java.util.ArrayList;
import java.util.List;

/*******************************************************************************
 * 浏览、搜索时 搜索结果列表
 ******************************************************************************/
public class SearchResultActivity extends ParentActivity {
	// 排序全局变量
	private final int SORT_BY_TIME = 1, SORT_BY_HOT = 2;
	/** 搜索词 **/
	private String searchKey;
	private EditText searchText;// 搜索框
	private Button searchButton;// 搜索按钮
	private ListView searchResultList;// 结果列表
	private ListView recommondList;// 推荐列表
	/**
	 * Sort buttons. The one held in lastView shows its selected image; the other shows its _s
	 * image.
	 */
	private ImageView time, hot;
	/** 当前选中的排序按钮 **/
	private View lastView;
	private SearchResultListAdapter resultAdapter = null;
	private InputMethodManager imm;
	/**
	 * How many recommendations are shown: 1 in landscape, 2 in portrait, set in setupView.
	 */
	private int recommendNumber = 2;

	/** 搜索数据 **/
	private List<Video> searchResult;
	private List<Video> recommond;
	/**
	 * Source of all page data. It is kept so onSaveInstanceState can store it and
	 * refreshCurrentPage can replace it.
	 */
	private CacheIndex index = null;
	/**
	 * 父 root 当进入搜索二级页面时，传入此二级页的判断标准，即所有由此页跳转出去的页面（包括三级页面）都应标准其所属的二级root，以便返回正常
	 **/
	private Root searchRoot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A fresh start reads the intent. A recreated activity reads the copy saved under
		// save_search_item, so the same data comes back after rotation.
		if (savedInstanceState == null) {
			CacheIndexParcelable cip = getIntent().getParcelableExtra(
					"intent_to_next_page");
			index = cip.getInfo();
		} else {
			CacheIndexParcelable cip = savedInstanceState
					.getParcelable("save_search_item");
			index = cip.getInfo();
		}

		super.init(R.layout.p_search_result);

		// time and hot must already be assigned by setupView here. The saved button id picks the
		// sort; any id other than search_time falls back to hot.
		if (savedInstanceState != null) {
			int type = savedInstanceState.getInt("save_search_button");
			if (type == R.id.search_time) {
				lastView = time;
				time.setBackgroundResource(R.drawable.search_time);
				hot.setBackgroundResource(R.drawable.search_hot_s);
				mainHandler.sendEmptyMessage(SORT_BY_TIME);
			} else {
				lastView = hot;
				time.setBackgroundResource(R.drawable.search_time_s);
				hot.setBackgroundResource(R.drawable.search_hot);
				mainHandler.sendEmptyMessage(SORT_BY_HOT);
			}
		} else {
			// Default is newest first.
			lastView = time;
			time.setBackgroundResource(R.drawable.search_time);
			hot.setBackgroundResource(R.drawable.search_hot_s);
			mainHandler.sendEmptyMessage(SORT_BY_TIME);
		}
	}

	@Override
	public void setupView() {
		super.setupView();

		// A screen wider than it is tall counts as landscape.
		if (dm.widthPixels > dm.heightPixels) {
			recommendNumber = 1;
		} else {
			recommendNumber = 2;
		}

		((TextView) findViewById(R.id.title)).setText(R.string.vote_recommond);
		searchRoot = (Root) index.mustRemmenberInfo.get("searchkeywordroot");
		// Missing lists become empty ones, so later size checks and adapters never get null.
		if (index != null && index.dataMap != null) {
			searchResult = index.dataMap.get("searchResult") == null ? new ArrayList<Video>()
					: (List<Video>) index.dataMap.get("searchResult");
			recommond = index.dataMap.get("searchRecommed") == null ? new ArrayList<Video>()
					: (List<Video>) index.dataMap.get("searchRecommed");
			searchKey = (String) index.mustRemmenberInfo.get("search_keyword");
		} else {
			searchResult = new java.util.ArrayList<Video>();
			recommond = new java.util.ArrayList<Video>();
			searchKey = "";
		}

		setTitle(R.string.search_key_title);
		searchText = (EditText) this.findViewById(R.id.search_result_text);
		searchText.setFocusableInTouchMode(true);
		searchText.addTextChangedListener(this.searchTextChangedListener);
		imm = (InputMethodManager) MVApplication.getInstance()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		this.searchText.setText(searchKey != null ? searchKey : "");
		searchButton = (Button) this.findViewById(R.id.search_result_button);
		searchButton.setOnClickListener(this.searchClickListener);

		time = (ImageView) findViewById(R.id.search_time);
		hot = (ImageView) findViewById(R.id.search_hot);
		time.setOnClickListener(this.myClickListener);
		hot.setOnClickListener(this.myClickListener);

		recommondList = (ListView) findViewById(R.id.search_result_recommond);
		searchResultList = (ListView) findViewById(R.id.search_result_list);
		searchResultList.setOnItemClickListener(itemClickListener);
		recommondList.setOnItemClickListener(itemClickListener);

		// Only the first recommendNumber items are bound, through a subList view. With 5
		// recommendations in portrait, items 0 and 1 are shown.
		if (recommond != null && recommond.size() > 0) {
			recommondList
					.setAdapter(new SearchResultListAdapter(
							context,
							recommond.size() > recommendNumber ? recommond
									.subList(0, recommendNumber) : recommond,
							1));
		}
		// An empty result shows the no-data text and clears the list. Otherwise resultAdapter
		// wraps searchResult itself, so doSort's in-place reorder appears after
		// notifyDataSetChanged.
		if (searchResult == null || searchResult.size() == 0) {
			searchResultList.setAdapter(null);
			findViewById(R.id.no_data_text).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.no_data_text).setVisibility(View.INVISIBLE);
			resultAdapter = new SearchResultListAdapter(context, searchResult,
					2);
			searchResultList.setAdapter(resultAdapter);
		}
	}

	/**
	 * Rebinds the page for a new search result without restarting the activity; a null index
	 * leaves everything unchanged.
	 */
	public void refreshCurrentPage(CacheIndex index) {
		// 执行搜索后page重走
		this.index = index;
		if (index != null) {
			searchRoot = (Root) index.mustRemmenberInfo.get("searchkeywordroot");
			if (index != null && index.dataMap != null) {
				searchResult = index.dataMap.get("searchResult") == null ? new ArrayList<Video>()
						: (List<Video>) index.dataMap.get("searchResult");
				recommond = index.dataMap.get("searchRecommed") == null ? new ArrayList<Video>()
						: (List<Video>) index.dataMap.get("searchRecommed");
				searchKey = (String) index.mustRemmenberInfo
						.get("search_keyword");
			} else {
				searchResult = new java.util.ArrayList<Video>();
				recommond = new java.util.ArrayList<Video>();
				searchKey = "";
			}

			this.searchText.setText(searchKey != null ? searchKey : "");

			// With no recommendations, whatever adapter was bound before stays bound.
			if (recommond != null && recommond.size() > 0) {
				recommondList
						.setAdapter(new SearchResultListAdapter(
								context,
								recommond.size() > recommendNumber ? recommond
										.subList(0, recommendNumber)
										: recommond,
								1));
			}
			if (searchResult == null || searchResult.size() == 0) {
				searchResultList.setAdapter(null);
				this.findViewById(R.id.no_data_text).setVisibility(
						View.VISIBLE);
			} else {
				this.findViewById(R.id.no_data_text)
						.setVisibility(View.INVISIBLE);
				resultAdapter = new SearchResultListAdapter(context,
						searchResult, 2);
				searchResultList.setAdapter(resultAdapter);
			}
			// Re-applies whichever sort button is currently selected.
			mainHandler.sendEmptyMessage(lastView == time ? SORT_BY_TIME : SORT_BY_HOT);

		}
	}

	/**
	 * Sorts searchResult in place, largest first, by swapping position i with any later item that
	 * beats it. For publish times 3, 9, 5: at i=0, 3 and 9 swap, giving 9, 3, 5; at i=1, 3 and 5
	 * swap, giving 9, 5, 3. Values are parsed at every comparison. A pair whose field does not
	 * parse is logged and left as it is. Cost grows with the square of the list length.
	 */
	private void doSort(int type) {
		if (searchResult == null || searchResult.size() == 0)
			return;
		if (type == SORT_BY_TIME) {
			logger.d("-----SORT_BY_TIME------------");
			for (int i = 0; i < searchResult.size() - 1; i++) {
				for (int j = i + 1; j < searchResult.size(); j++) {
					Video vj = searchResult.get(j);
					try {
						if (Long.parseLong(searchResult.get(i).publishTime) < Long
								.parseLong(vj.publishTime)) {
							Video t = searchResult.get(i);
							searchResult.set(i, vj);
							searchResult.set(j, t);
						}
					} catch (Exception e) {
						logger.e("publishTime is not Long");
					}
				}
			}
		} else {
			logger.d("-----SORT_BY_hit------------");
			for (int i = 0; i < searchResult.size() - 1; i++) {
				for (int j = i + 1; j < searchResult.size(); j++) {
					Video vj = searchResult.get(j);
					try {
						if (Integer.parseInt(searchResult.get(i).hits) < Integer
								.parseInt(vj.hits)) {
							Video t = searchResult.get(i);
							searchResult.set(i, vj);
							searchResult.set(j, t);
						}
					} catch (Exception e) {
						logger.e("hits is not Integer");
					}
				}
			}
		}

		// Set only once a non-empty result list has been bound.
		if (resultAdapter != null) {
			resultAdapter.notifyDataSetChanged();
		}
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			List<Video> temp = null;
			// Both lists share this listener; the parent's id picks which list the position
			// indexes. Recommendation positions match recommond because its adapter shows a prefix
			// of it.
			if (parent.getId() == R.id.search_result_recommond) {
				temp = recommond;
			} else if (parent.getId() == R.id.search_result_list) {
				temp = searchResult;
			}

			if (temp != null) {
				UIUtils.doDetail(temp, position, SearchResultActivity.this);
			}
		}
	};

	View.OnClickListener myClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A tap on the already selected button does nothing. Otherwise the old button gets its
			// unselected image, the tapped one its selected image, and a sort is posted.
			if (lastView == null || v.getId() != lastView.getId()) {
				switch (v.getId()) {
				case R.id.search_time:
					lastView.setBackgroundResource(R.drawable.search_hot_s);
					v.setBackgroundResource(R.drawable.search_time);
					mainHandler.sendEmptyMessage(SORT_BY_TIME);
					lastView = v;
					break;
				case R.id.search_hot:
					lastView.setBackgroundResource(R.drawable.search_time_s);
					v.setBackgroundResource(R.drawable.search_hot);
					mainHandler.sendEmptyMessage(SORT_BY_HOT);
					lastView = v;
					break;
				}
			}
		}
	};

	private void closeIME() {
		// 隐藏输入法
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
		}
	}

	View.OnClickListener searchClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			closeIME();
			int id = v.getId();
			if (id == R.id.search_result_button) {
				// 点击搜索按钮
				UIUtils.sendSearch(searchRoot, searchText.getText().toString(), SearchResultActivity.this);

			}
		}
	};

	TextWatcher searchTextChangedListener = new TextWatcher() {

		private CharSequence temp;
		private int selectionStart;
		private int selectionEnd;

		@Override
		public void afterTextChanged(Editable s) {
			selectionStart = searchText.getSelectionStart();
			selectionEnd = searchText.getSelectionEnd();

			logger.e("selectionStart---===========--------" + selectionStart);
			logger.e("selectionEnd---===========--------" + selectionEnd);
			logger.e("s.length()-------####-----------" + s.length());
			// Keeps at most 20 characters: the excess is deleted, the box rewritten and the cursor
			// put at 20. The re-entered call sees length 20 and stops.
			if (s.length() > 20) {
				Toast.makeText(context, R.string.index_edittext_tip, 2000)
						.show();
				s.delete(20, s.length());
				searchText.setText(s);
				searchText.setSelection(20);
				logger.e("s.length()_after_delete-------####-----------"
						+ s.length());
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			temp = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};

	/**
	 * Created as an activity field on the thread that builds the activity. Sorts therefore run as
	 * queued messages after the current UI work, in the order they were posted.
	 */
	Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == SORT_BY_TIME) {
				doSort(SORT_BY_TIME);
			} else if (msg.what == SORT_BY_HOT) {
				doSort(SORT_BY_HOT);
			}
		};
	};

	@Override
	public int getCurrentActivityMenuXmlId() {
		return R.menu.menu_search_result_page;
	}

	/**
	 * Stores the whole index and the selected button id, the two keys onCreate reads back on
	 * recreation.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		CacheIndexParcelable cip1 = new CacheIndexParcelable(index);
		outState.putParcelable("save_search_item", cip1);
		outState.putInt("save_search_button", lastView.getId());
	}

}
