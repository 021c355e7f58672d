/*
 * Shows a horizontal gallery of sessions taken from the CacheIndex in the launching intent, and a
 * list of the multis belonging to the selected session. Clicking a list entry opens MultiActivity
 * with that session and entry. Selecting a gallery item highlights it, sets the left and right
 * arrow hints, and rebuilds the list only when the selection changed. The selected gallery
 * position is kept in mChannelPosition and written to the saved state. It is read back through the
 * bundle stored in onCreate, so that bundle must be stored before setupView runs.
 */
package com.cmcc.mv.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ListView;

import com.cmcc.mobilevideo.R;
import com.cmcc.mv.cs.controller.CacheIndexParcelable;
import com.cmcc.mv.cs.model.CacheIndex;
import com.cmcc.mv.cs.model.Multi;
import com.cmcc.mv.cs.model.Session;
import com.cmcc.mv.ui.adapter.SuperChannelGalleryApater;
import com.cmcc.mv.ui.adapter.SuperDemandlListApater;

import java.util.List;

/**
 * 关于多集的所有处理都在这里 。
 */
public class SessionActivity extends ParentActivity {
	
	private Gallery mChannelGallery = null;
	private View mChannelPackageLinear = null;
	private List<Session> mChannelList = null;
	/**
	 * Gallery child that currently carries the highlight background; flushGalleryView clears it
	 * before highlighting another one.
	 */
	private View currentSelectGalleryView;

	private Session session = null;
	/**
	 * Index of the session whose multis are listed; it is -1 until the first selection, which
	 * makes the first onItemSelected load the list.
	 */
	private int mChannelPosition = -1;
	public String channelUrl = "";
	private ListView demandListView;
	private String packageName="";
	private View leftArrow, rightArrow;
	private Bundle bundle=null;
	@Override
	protected void onCreate(Bundle tempBundle) {
		super.onCreate(tempBundle);
		logger.d(mChannelGallery);
		// Kept so initFirstPartWithGallery can restore the gallery position saved by
		// onSaveInstanceState; it is null on a fresh start.
		bundle=tempBundle;
		super.init(R.layout.p_session);
		
	}
	
	@Override
	public void setupView() {
		super.setupView();
		mChannelPackageLinear = findViewById(R.id.gallery_container);
		mChannelGallery = (Gallery)findViewById(R.id.gallery);
		mChannelGallery.setOnItemSelectedListener(onItemSelectedListener);
		mChannelGallery.setSpacing(0);
		mChannelGallery.setCallbackDuringFling(false);
		
		leftArrow = findViewById(R.id.leftarrow);
		rightArrow = findViewById(R.id.rightarrow);
		
		// Assigned before the data branches below, because showNoData and hideNoData both change
		// this list's visibility.
		demandListView = (ListView) findViewById(R.id.demand_listview);
		demandListView.setOnItemClickListener(channelOnItemClick);
		
		CacheIndexParcelable mRP = getIntent().getParcelableExtra("intent_to_next_page");
		CacheIndex index = mRP.getInfo();
		// Used as the page title and as the prefix of the breadcrumb title handed to
		// MultiActivity.
		packageName = (String)index.mustRemmenberInfo.get("title_name_2");
		// Without a multiList entry there are no sessions, so the gallery container is hidden and
		// the no-data view is shown.
		if(index.dataMap.containsKey("multiList")){
			mChannelList = (List<Session>)index.dataMap.get("multiList");
			initFirstPartWithGallery(0);
		}else{
			setTitle(getResources().getString(R.string.app_name));
			mChannelPackageLinear.setVisibility(View.INVISIBLE);
			showNoData();
		}		
	}
	
	
	private void initFirstPartWithGallery(int position){
		// A restored position wins over the argument; for example, after rotation with the third
		// session selected, position becomes 2 instead of 0.
		if(bundle!=null&&bundle.containsKey("channelPosition")){
			position=bundle.getInt("channelPosition");
		}
		if(mChannelList != null && mChannelList.size()>0){
			hideNoData();
			mChannelGallery.setAdapter(new SuperChannelGalleryApater(context, mChannelList));
			// Setting the selection triggers onItemSelected, which fills the list for that
			// session.
			mChannelGallery.setSelection(position);
		}else{
			setTitle(getResources().getString(R.string.app_name));
			mChannelPackageLinear.setVisibility(View.INVISIBLE);
			showNoData();
		}
	}
	
	AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			flushGalleryView(view,position);
			// The arrows hint whether more items lie off screen; with 5 sessions, positions 0 and
			// 1 show only the right arrow, 3 and 4 show only the left arrow, and 2 shows both.
			if(mChannelList.size() > 3){
				if(position < 2){
					leftArrow.setVisibility(View.INVISIBLE);
					rightArrow.setVisibility(View.VISIBLE);
				}else if(position >= mChannelList.size()-2){
					leftArrow.setVisibility(View.VISIBLE);
					rightArrow.setVisibility(View.INVISIBLE);
				}else{
					leftArrow.setVisibility(View.VISIBLE);
					rightArrow.setVisibility(View.VISIBLE);
				}
			}else if(mChannelList.size() == 3){
				if(position == 0){
					leftArrow.setVisibility(View.INVISIBLE);
					rightArrow.setVisibility(View.VISIBLE);
				}else if(position == 1){
					leftArrow.setVisibility(View.INVISIBLE);
					rightArrow.setVisibility(View.INVISIBLE);
				}else{
					leftArrow.setVisibility(View.VISIBLE);
					rightArrow.setVisibility(View.INVISIBLE);
				}
			}else{
				leftArrow.setVisibility(View.INVISIBLE);
				rightArrow.setVisibility(View.INVISIBLE);
			}
			
			// Re-selecting the same session leaves the current list adapter untouched.
			if(mChannelPosition != position|| mChannelPosition == -1){
				changeFirstPart(position);
			}		
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};
	
	
	private void flushGalleryView(View view,int position){
		logger.e("---------------flushGalleryView-----------");
		// The selected view can be null before the gallery has laid out its children; for position
		// 0 the first child is used instead.
		if(view!=null){
			if(!view.equals(currentSelectGalleryView)){
				if(currentSelectGalleryView != null){
					currentSelectGalleryView.setBackgroundDrawable(null);
				}
				view.setBackgroundResource(R.drawable.my_tab_bg);
				currentSelectGalleryView = view;
			}
		}else if(position == 0){
			View v=mChannelGallery.getChildAt(0);
			if(v!=null){
				logger.d("-----position 0 is not null----");
				if(currentSelectGalleryView != null){
					currentSelectGalleryView.setBackgroundDrawable(null);
				}
				v.setBackgroundResource(R.drawable.my_tab_bg);
				currentSelectGalleryView = v;
			}
		}
	}
	
	
	private void changeFirstPart(int position) {	
		logger.e("--------------changeFirstPart-------------");
		
		mChannelPosition = position;
		session = mChannelList.get(position);
		setTitle(packageName);
		// A null session, or one with no multis, hides the list and shows the no-data view instead
		// of setting an empty adapter.
		if(session!=null&&session.multis!=null&&session.multis.size()>0){
			hideNoData();
			SuperDemandlListApater adpater = new SuperDemandlListApater(context,session.multis);
			demandListView.setAdapter(adpater);
		}else{
			showNoData();
		}
	}

	
	@Override
	public void showNoData() {
		super.showNoData();
		demandListView.setVisibility(View.GONE);
	}

	@Override
	public void hideNoData() {
		super.hideNoData();
		demandListView.setVisibility(View.VISIBLE);
	}

	private AdapterView.OnItemClickListener channelOnItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View itemView,
				int position, long id) {
			// Ignores a click index that lies beyond the current session's multis.
			if(session!=null&&session.multis!=null&&
					session.multis.size()>position){
				Multi multi = session.multis.get(position);
				CacheIndex index = new CacheIndex("", 2, 4, -1, "jsp");
				//传递多集信息
				index.dataMap.put("superTochannel_multiList", session);
				// The whole session travels in dataMap, while the clicked entry's position and
				// identifiers go in mustRemmenberInfo for the next page.
				index.mustRemmenberInfo.put("channelPosition", position);
				index.mustRemmenberInfo.put("currentChannelId", multi.paramUrl);
				index.mustRemmenberInfo.put("currentFirstPartId", session.channelUrl);
				
				// Breadcrumb title; for example, package title "Drama" and session "Part 1" give
				// "Drama>Part 1".
				index.mustRemmenberInfo.put("title_name_2", packageName+">"+session.name);
				accessNextPage(index,MultiActivity.class);
			}
		}
	};
	

	
	@Override
	public int getCurrentActivityMenuXmlId() {
		return R.menu.menu_channel_no_favorite_page;
	}
	

	

	@Override
	protected void onResume() {
		super.onResume();
		
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	    // Read back by initFirstPartWithGallery under the same key when the activity is recreated.
	    outState.putInt("channelPosition", mChannelPosition);
	}
	
}
