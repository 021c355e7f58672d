/*
 * Shows hot search words from the intent's cache index as a list, and starts a search from a
 * tapped word or from the text box. setupView unpacks the word map, the parent Root and the last
 * keyword, then binds a SearchMoreListAdapter that is given the handler. The handler records which
 * view in a row was hit (whichText) and its word (clickSearchText). The item click then acts on
 * that state and resets it to -1, so a tap only acts if a handler message came first.
 */
package com.cmcc.mv.ui.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.mobilevideo.MVApplication;
import com.cmcc.mobilevideo.R;
import com.cmcc.mv.cs.controller.CacheIndexParcelable;
import com.cmcc.mv.cs.model.CacheIndex;
import com.cmcc.mv.cs.model.Root;
import com.cmcc.mv.ui.adapter.SearchMoreListAdapter;
import com.cmcc.mv.ui.other.MoreWord;
import com.cmcc.mv.ui.other.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchMoreActivity extends ParentActivity {

	/**
	 * Parent Root from the cache index, passed to both UIUtils.sendSearch calls here.
	 */
	private Root searchRoot;
	/** 搜索框 **/
	private EditText searchText;
	/** 搜索按钮 **/
	private Button searchButton;
	/** 搜索结果列表 **/
	private ListView searchList;
	/** 热词数据 **/
	private HashMap<String, List<String>> data;
	/** 搜索词条 **/
	private String searchKey;
	/**
	 * Set in setupView; closeIME needs it before any click arrives.
	 */
	private InputMethodManager imm;
	/** 记录搜索词汇 **/
	private String clickSearchText;
	/** 用户当前点击区域 搜索的是所有词汇还是某一项词汇,-1 什么也没有点击到 **/
	private int whichText = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.init(R.layout.p_search_more);
	}

	@Override
	public void setupView() {
		super.setupView();

		((TextView) findViewById(R.id.title)).setText(R.string.search_hot);

		// The previous page must pass a CacheIndexParcelable under this key: its dataMap holds the
		// word map and Root, and mustRemmenberInfo holds the last keyword.
		CacheIndexParcelable cip = getIntent().getParcelableExtra(
				"intent_to_next_page");
		CacheIndex index = cip.getInfo();

		data = (HashMap<String, List<String>>) index.dataMap.get("searchkeyword");
		searchRoot = (Root) index.dataMap.get("searchkeywordroot");
		searchKey = (String) index.mustRemmenberInfo.get("search_keyword");
		
		setTitle(context.getResources().getString(R.string.search_more_title));
		this.searchText = (EditText) this.findViewById(R.id.search_result_text);
		this.searchText.setText(searchKey != null ? searchKey : "");
		this.searchText.setFocusableInTouchMode(true);
		this.searchText
				.addTextChangedListener(this.searchTextChangedListener);
		imm = (InputMethodManager) MVApplication.getInstance()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		this.searchButton = (Button) this
				.findViewById(R.id.search_result_button);
		this.searchButton.setOnClickListener(this.searchClickListener);

		if (data != null) {
			// Removes the index_keyword group from the map held by the cache index itself, so it
			// never becomes a row.
			if(data.containsKey(context.getString(R.string.index_keyword))){
				data.remove(context.getString(R.string.index_keyword));
			}
			// One MoreWord per remaining key; row order follows HashMap iteration and is not
			// fixed.
			List<MoreWord> noticeList = new ArrayList<MoreWord>();
			for (String key : data.keySet()) {
				noticeList.add(new MoreWord(key, data.get(key)));
			}
			// With no groups the ListView gets no adapter or listener.
			if (noticeList.size() > 0) {
				this.searchList = (ListView) this
						.findViewById(R.id.search_more_result);
				SearchMoreListAdapter adapter = new SearchMoreListAdapter(
						context, noticeList, handler);
				this.searchList.setAdapter(adapter);
				this.searchList.setOnItemClickListener(this.onItemClickListener);
				this.searchList.setSelector(android.R.color.transparent);
			}
		}
	}

	// 队列 弹出动画
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		// Acts on the area recorded by the handler, not on position. -1 means nothing usable was
		// hit, the title id only resets that row's background, and any other id is a word TextView
		// to search.
		@Override
		public void onItemClick(AdapterView<?> parent,
				final View view, int position, long id) {
			closeIME();

			if (whichText == -1) { // 什么也没有点击 不处理直接返回
				return;
			}
			if (whichText == R.id.search_more_title_layout) { // 点击是title区域
				view.findViewById(whichText).setBackgroundResource(
						R.drawable.list_selector_background);

				// 搜索页标题点击 设置成功 不需要刷洗列表 设置成undo使重复点点击无效
				whichText = -1;

			} else { // 点击到是可搜索词条

				// Blank words send nothing, but whichText is still reset below.
				if (!"".equals(clickSearchText.trim())) {
					final TextView textView = (TextView) view.findViewById(whichText);
					// popup_out tints the word while it plays and turns it white at the end; the
					// search is sent without waiting for it.
					Animation an = AnimationUtils.loadAnimation(context,
							R.anim.popup_out);
					an.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							textView.setTextColor(Color.rgb(108, 188, 213));
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
							textView.setTextColor(Color.rgb(108, 188, 213));
						}
						@Override
						public void onAnimationEnd(Animation animation) {
							textView.setTextColor(Color.WHITE);
						}
					});
					// 点击的词条 弹出动画
					view.findViewById(whichText).startAnimation(an);
					textView.setTextColor(Color.WHITE);
					
					UIUtils.sendSearch(searchRoot, clickSearchText.trim(), SearchMoreActivity.this);
				}
				// 搜索一次之后置为无状态 重复点击无效
				whichText = -1;
			}
		}
	};

	public void doHttpFail() {
	}

	@Override
	public int getCurrentActivityMenuXmlId() {
		return R.menu.menu_search_more_page;
	}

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
				logger.d("|||||||***********" + searchText.getText().length());
				UIUtils.sendSearch(searchRoot, searchText.getText().toString(), SearchMoreActivity.this);
			}
		}
	};

	TextWatcher searchTextChangedListener = new TextWatcher() {
		private CharSequence temp;

		@Override
		public void afterTextChanged(Editable s) {
			// Caps input at 20 characters. With 23 typed, delete(20, 23) keeps the first 20, the
			// box is rewritten and the cursor put at the end. The edit re-enters this watcher, but
			// at length 20 nothing happens.
			if (s.length() > 20) {
				Toast.makeText(context, R.string.index_edittext_tip, 2000).show();
				s.delete(20, s.length());
				searchText.setText(s);
				searchText.setSelection(20);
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

	// 热词搜索
	Handler handler = new Handler() {
		// msg.what is the id of the hit view in a row, and msg.obj is its word. A title hit keeps
		// the previous clickSearchText.
		@Override
		public void handleMessage(Message msg) {
			whichText = msg.what;

			if (whichText != R.id.search_more_title_layout) { // 选择某一词汇搜索
				clickSearchText = (String) msg.obj;
			}
			super.handleMessage(msg);
		};
	};
}
