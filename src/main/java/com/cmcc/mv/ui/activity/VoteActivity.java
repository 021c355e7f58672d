/*
 * After-play screen for one video, built from the CacheIndex in the launching intent. It shows two
 * recommendation lists and the vote, recommend, download and replay buttons. Every way out sets
 * RESULT_OK with an activity_result code for the caller: 0 for replay, 1 when a recommended
 * video's details have loaded (the loaded index is returned too), and 2 for the back key. A click
 * on a recommendation goes through doDetailInVote, whose request result arrives in doHttpComplete.
 */
package com.cmcc.mv.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.mobilevideo.R;
import com.cmcc.mv.cs.controller.CacheIndexParcelable;
import com.cmcc.mv.cs.model.CacheIndex;
import com.cmcc.mv.cs.model.Video;
import com.cmcc.mv.cs.model.Vote;
import com.cmcc.mv.ui.adapter.SearchResultListAdapter;
import com.cmcc.mv.ui.other.UIUtils;

import java.util.List;

public class VoteActivity extends ParentActivity {
	private ListView listView_up, listView_down;
	private List<Video> recom_up, recom_down;
	private Button votebutton, download, recommond, replay;
	private Video content = null;
	/**
	 * How many upper recommendations are shown: 1 in landscape, 2 in portrait.
	 */
	private int recommendNumber = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.init(R.layout.p_vote);
	}

	@Override
	public int getCurrentActivityMenuXmlId() {
		return R.menu.menu_playover_page;
	}

	@Override
	public void setupView() {
		super.setupView();
		// Width larger than height means landscape, where less room is left for the upper list.
		if (dm.widthPixels > dm.heightPixels) {
			recommendNumber = 1;
		} else {
			recommendNumber = 2;
		}
		CacheIndexParcelable mRP = getIntent().getParcelableExtra(
				"intent_to_next_page");
		CacheIndex index = mRP.getInfo();
		logger.d("-----e------");
		content = (Video) index.mustRemmenberInfo.get("content");
		if (content != null) {
			setTitle(content.name);
			// Vote data arrives separately in dataMap and is attached to the video only when the
			// video exists.
			content.vote = (Vote) index.dataMap.get("vote");
		} else {
			setTitle("");
		}
		recom_up = (List<Video>) index.dataMap.get("voterecommend");
		recom_down = (List<Video>) index.dataMap
				.get("voteuserrecommed");
		votebutton = (Button) findViewById(R.id.vote_vote);
		download = (Button) findViewById(R.id.vote_download);
		recommond = (Button) findViewById(R.id.vote_recommond);
		replay = (Button) findViewById(R.id.vote_replay);
		votebutton.setOnClickListener(onClickListener);
		download.setOnClickListener(onClickListener);
		recommond.setOnClickListener(onClickListener);
		replay.setOnClickListener(onClickListener);
		listView_up = (ListView) findViewById(R.id.vote_recommond1);
		listView_down = (ListView) findViewById(R.id.vote_recommond2);
		TextView tr1 = ((TextView) findViewById(R.id.p_t_1).findViewById(R.id.title));
		TextView tr2 = ((TextView) findViewById(R.id.p_t_2).findViewById(R.id.title));
		tr1.setText(R.string.vote_recommond);
		tr2.setText(R.string.vote_recommond2);
		if (recom_up != null) {
			// Only the first recommendNumber items are shown, so 5 items in portrait give the
			// first 2. Clicks still index the full list, which matches because the sublist starts
			// at 0.
			listView_up
					.setAdapter(new SearchResultListAdapter(
							context,
							(recom_up.size() > recommendNumber ? recom_up
									.subList(0, recommendNumber) : recom_up),
							1));
			listView_up.setOnItemClickListener(onItemClickListener);
			tr1.setText(R.string.vote_recommond);
		}
		if (recom_down != null) {
			// The lower list is shown in full.
			listView_down.setAdapter(new SearchResultListAdapter(context,
					recom_down, 2));
			listView_down.setOnItemClickListener(onItemClickListener);
			tr2.setText(R.string.vote_recommond2);
		}
		// The no-data text appears only when neither list was supplied.
		if (recom_up == null && recom_down == null) {
			findViewById(R.id.no_data_text).setVisibility(View.VISIBLE);
		}
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			// Both lists share one listener, so the list id decides which data the position refers
			// to.
			if (adapterView.getId() == R.id.vote_recommond1) {
				doDetailInVote(recom_up, position);
			} else if (adapterView.getId() == R.id.vote_recommond2) {
				doDetailInVote(recom_down, position);
			}
		}
	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Without a video, every button does nothing.
			if (content != null) {
				switch (view.getId()) {
				case R.id.vote_vote:
					doVote(content);
					break;
				case R.id.vote_recommond:
					doRecommed(content);
					break;
				case R.id.vote_download:
					UIUtils.doDownload(content, VoteActivity.this);
					break;
				case R.id.vote_replay:
					Intent intent = getIntent();
					// Result code 0 tells the caller to replay.
					intent.putExtra("activity_result", 0);
					setResult(RESULT_OK, intent);
					finish();
					break;
				default:
					break;
				}
			}
		}
	};

	// 详细信息：
	public void doDetailInVote(List<Video> videoList, int contentPosition) {
		// The detail URL is the video's base URL, detail root and parameter joined without
		// separators.
		Video video = videoList.get(contentPosition);
		String cacheUrl = video.root.baseUrl + video.root.detailRoot
				+ video.paramUrl;
		// doHttpComplete acts only on indexes whose flushType is 33, the same value passed as the
		// fourth argument here.
		CacheIndex index = new CacheIndex(cacheUrl, 1, 7, 33, "jsp");
		index.mustRemmenberInfo.put("contentPosition",
				contentPosition);
		index.mustRemmenberInfo.put("contentList", videoList);
		sendRequest(index);
	}

	@Override
	protected void doHttpComplete(CacheIndex index) {
		super.doHttpComplete(index);
		if (index.flushType == 33) {
			// Clears the pending event before the loaded index is returned to the caller with
			// result code 1.
			super.deleteEventFromHttpAndSystem();
			Intent intent = getIntent();
			intent.putExtra("activity_result", 1);
			CacheIndexParcelable cp = new CacheIndexParcelable(index);
			intent.putExtra("intent_to_next_page", cp);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// 返回
			Intent intent = getIntent();
			intent.putExtra("activity_result", 2);// 通知父Activity
			setResult(RESULT_OK, intent);
			finish();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
}
