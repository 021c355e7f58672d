/*
 * Shows a ranking page with a horizontal gallery of channels and, under it, the program list of
 * the selected channel: either a video list or a live schedule with optional day tabs. setupView
 * reads the channel session from the launching intent and picks the starting channel. Selecting a
 * gallery item runs initChannel, which clears the list and sends a request; doHttpComplete routes
 * the reply by its flushType into initVideoProgramList or initLiveProgramList. Row clicks then
 * play, play back or reserve, depending on mCurrentLivePosition and mLiveBackType. A confirmed
 * reservation waits in pendingReserve until the reply arrives.
 */
package com.cmcc.mv.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.cmcc.mobilevideo.R;
import com.cmcc.mv.cs.controller.CacheIndexParcelable;
import com.cmcc.mv.cs.model.CacheIndex;
import com.cmcc.mv.cs.model.Live;
import com.cmcc.mv.cs.model.Multi;
import com.cmcc.mv.cs.model.Reserve;
import com.cmcc.mv.cs.model.Session;
import com.cmcc.mv.cs.model.Video;
import com.cmcc.mv.ui.adapter.ChannelGalleryApater;
import com.cmcc.mv.ui.adapter.DemandlListApater;
import com.cmcc.mv.ui.adapter.HotRanklListApater;
import com.cmcc.mv.ui.adapter.LiveListApater;
import com.cmcc.mv.ui.other.UIUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RankActivity extends ParentActivity {
	 private static final int LIVE_BACK = 0;
     private static final int VIDEO = 1;
	 private View mLiveProgramTabView;
	 private RadioGroup dayRadioGroup = null;
	 private View mChannelPackageLinear = null;
	 /**
	  * Day mode of the live list, set by getLiveFourMulti: LIVE_BACK (0) for today, 1 for
	  * yesterday, 2 for the day before, -1 for tomorrow. initChannel also resets it to LIVE_BACK
	  * for channels without day tabs.
	  */
	 private int mLiveBackType = LIVE_BACK;
	 private List<Video> videoList  = null;
	 private List<Live> liveList = null;
	 /**
	  * 0 while a live channel is shown, 1 for a video channel; the click handler uses it to choose
	  * between video play and the live rules.
	  */
	 private int currentSessionType = 0;
	 private  Session currentSession;
	 private DemandlListApater demandListApater;
	 private ListView demandListView;
	 private CacheIndex index;
	 private LiveListApater liveListAdapter;
	 private int mCurrentLivePosition = 0;
	 /**
	  * Row that was last clicked, long-clicked or reported by the handler; doConfirmInDialog and
	  * doLongClickMenuResult read it later, so it must be set before those dialogs open.
	  */
	 private int currentContentPosition = -1;
	 /**
	  * -1 until initChannel first runs; curMulti maps -1 to the first channel.
	  */
	 private int mChannelPosition = -1;
	 private HotRanklListApater hotRanklListApater;
	 private boolean  isHotRank = false;
	 private Gallery mChannelGallery;
	 private View currentSelectGalleryView;
	 private List<Multi> mChannelList;
     /**
      * Resource id of the checked day tab, not a row index; it is saved under "contentPosition".
      */
     private  int liveFourMustChecked =  R.id.taday;
     private View leftArrow;
     private View rightArrow;
     private String packageName = "";
     private Bundle bundle = null;
     /**
      * Reservation built when the confirm dialog is accepted and consumed by the flushType 22
      * reply.
      */
     private Reserve pendingReserve = null;
      @Override
      protected void onCreate(Bundle savedInstanceState) {
    	  // Kept so that initChannelListWithGallery can restore the channel and day tab after
    	  // setupView has found the session.
    	  bundle  = savedInstanceState;
    	  if(bundle != null){
    		  currentContentPosition = savedInstanceState.getInt("currentContentPosition");
    		  
    	  }
    	  super.onCreate(savedInstanceState);
    	  super.init(R.layout.p_session);
      }
      
      /**
	   * 数据显示视图
	   */
	  @Override
	  public void setupView() {
		  super.setupView();
		  // Everything below depends on this CacheIndex: the title comes from mustRemmenberInfo
		  // and the channel session from dataMap.
		  index = ((CacheIndexParcelable)getIntent().getParcelableExtra("intent_to_next_page")).getInfo();
		  packageName = (String) index.mustRemmenberInfo.get("title_name_2");
		  isHotRank = getIntent().getBooleanExtra("hot_rank", false);
		  mChannelPackageLinear = findViewById(R.id.gallery_container);
		  mChannelGallery = (Gallery) findViewById(R.id.gallery);
		  mChannelGallery.setOnItemSelectedListener(onItemSelectedListener);
		  mChannelGallery.setSpacing(0);
		  mChannelGallery.setCallbackDuringFling(false);
		  leftArrow = findViewById(R.id.leftarrow);
		  rightArrow = findViewById(R.id.rightarrow);
		  mLiveProgramTabView = findViewById(R.id.live_container);
		  dayRadioGroup = (RadioGroup) mLiveProgramTabView.findViewById(R.id.my_movie_tabs_group);
		  dayRadioGroup.setOnCheckedChangeListener(checkedChangeListener);
		  
		  demandListView = (ListView) findViewById(R.id.demand_listview);
	      demandListView.setOnItemClickListener(demandListOnItemClick);
	      demandListView.setOnItemLongClickListener(demandListOnItemLongClick);
		  // Without a session the gallery is hidden and the page shows only the empty state; no
		  // request is sent.
		  if(!index.dataMap.containsKey("superTochannel_multiList")){
			  setTitle(R.string.app_name);
			  mChannelPackageLinear.setVisibility(View.GONE);
			  showNoDataS(true);
				return;
	      }else{
		      currentSession = (Session) index.dataMap.get("superTochannel_multiList");	
		      if(currentSession==null||currentSession.multis==null){
		    	    setTitle(R.string.app_name);
		    	    mChannelPackageLinear.setVisibility(View.GONE);
					showNoDataS(true);
					logger.d("---sdf-s-f-s-dfs----");
				}else{
					// Start channel: an explicit "channelPosition" wins; otherwise the first multi
					// whose paramUrl starts with "currentChannelId" is used, and 0 if none
					// matches.
					int position = 0;
					if(index.mustRemmenberInfo.containsKey("channelPosition")){
						position =  (Integer) index.mustRemmenberInfo.get("channelPosition");
					}else{
						if( index.mustRemmenberInfo.containsKey("currentChannelId")){
							int i = 0;
							for(Multi m :currentSession.multis){
								logger.e("-----------------------------------------------------------"+m.paramUrl);
								if(index.mustRemmenberInfo.get("currentChannelId")!=null && m.paramUrl.startsWith((String)index.mustRemmenberInfo.get("currentChannelId"))){
									position = i;
									break;
								}
								i++;
							}
							
						}
					}
					initChannelListWithGallery(position);
				}
	      }
	  }
	  
	  /*
	   * controll whether show no data label.
	   */
	  public void showNoDataS(boolean isShow){
		   if(isShow){
			   super.showNoData();
		   }else{
			    super.hideNoData();
		   }
		   demandListView.setVisibility(View.GONE);
		   liveList = null;
		   videoList = null;
		   liveListAdapter = null;
		   demandListApater  = null;
		   demandListView.setAdapter(null);
	  }
	  
	  @Override
	public void hideNoData() {
		super.hideNoData();
		demandListView.setVisibility(View.VISIBLE);
	}

	  public  void initChannelListWithGallery(int position){
		  if(bundle != null){
			  // Saved state overrides the start position only when both keys exist, which
			  // onSaveInstanceState always writes together.
			  if(bundle.containsKey("channelPosition")&&bundle.containsKey("contentPosition")){
				  position = bundle.getInt("channelPosition");
				  liveFourMustChecked = bundle.getInt("contentPosition");
			  }
		  }
		  mChannelList =  currentSession.multis;
		  mChannelGallery.setAdapter(new ChannelGalleryApater(this, mChannelList));
		  mChannelGallery.setSelection(position);
		  // getSelectedView may be null before the gallery has laid out its children;
		  // flushGalleryView then falls back to child 0 for position 0.
		  flushGalleryView(mChannelGallery.getSelectedView(), position);
		  logger.d("---sdf-s-f-s-dfs----");
	  }
	  
	  /**
	   * Moves the my_tab_bg highlight to the selected view and clears it from the previous one;
	   * the same view is left untouched.
	   */
	  private void flushGalleryView(View view, int position){
		  logger.e("---------------flushGalleryView-----------");
		  if(view != null){
			  if(!view.equals(currentSelectGalleryView)){
				  if(currentSelectGalleryView != null){
					   currentSelectGalleryView.setBackgroundDrawable(null);
				  }
				  view.setBackgroundResource(R.drawable.my_tab_bg);
				  currentSelectGalleryView  = view;
			  }
		  }else{
			  if(position == 0){
				  View v = mChannelGallery.getChildAt(0);
				  if(v != null){
					  logger.d("-----position 0 is not null----");
					      if(currentSelectGalleryView != null){
					    	  currentSelectGalleryView.setBackgroundDrawable(null);
					      }
					      
					      v.setBackgroundResource(R.drawable.my_tab_bg);
					      currentSelectGalleryView = v;
				  }
			  }
		  }
	  }
	  
	  private  void initChannel(int position){
		  mChannelPosition = position;
		  // Passing false hides the no-data label, but showNoDataS still hides the list and drops
		  // the old lists and adapters, so rows of the previous channel cannot be clicked while
		  // the new request runs.
		  showNoDataS(false);
		  Multi channel = curMulti(position);
		  if(channel!= null){
			    setTitle(packageName);
		      if(2==channel.type){
			        //directly go to live
			        currentSessionType = 0;
			        // flags 0 means a channel without day tabs; it requests its schedule with code
			        // 17 instead of a tab code.
			        if(channel.flags==0){
			        	mLiveBackType = LIVE_BACK;
			        	mLiveProgramTabView.setVisibility(View.GONE);
			        	 UIUtils.changeLiveTabToGetProgramList(channel, 1, 17, this);
			        }else{
					      mLiveProgramTabView.setVisibility(View.VISIBLE);
					      // check() fires checkedChangeListener, but that listener only requests
					      // when the id differs from liveFourMustChecked, so this line only syncs
					      // the tab and the next call sends the single request.
					      dayRadioGroup.check(liveFourMustChecked);
					      getLiveFourMulti(channel,liveFourMustChecked);
			        }
		      }else{
		        currentSessionType = 1;
		        mLiveProgramTabView.setVisibility(View.GONE);
		        changeVideoChannelToGetProgramList(channel);
		      }
		  }
	 }
	  
	  private void changeVideoChannelToGetProgramList(Multi currentChannel) {
		    // Request URL is baseUrl + videoRoot + the channel's paramUrl; the reply is handled in
		    // doHttpComplete under flushType 16.
		    String url  = currentChannel.root.baseUrl+currentChannel.root.videoRoot+currentChannel.paramUrl;
			CacheIndex index  = new CacheIndex(url,2,6,16,"jsp");
			logger.e("--------------1----------------");
			sendRequest(index);
	  }
	  
	  
	  public void initVideoProgramList(List<Video> contentList){
		  videoList = contentList;
		  // A null or empty list falls into showNoDataS(true); otherwise hideNoData makes the list
		  // visible again after initChannel hid it.
		  if(contentList != null && contentList.size()>0){
			  hideNoData();
			  if(isHotRank){
				   hotRanklListApater = new HotRanklListApater(context, contentList, handler);
				   demandListView.setAdapter(hotRanklListApater);
			  }else{
					  demandListApater = new DemandlListApater(this, contentList, handler);
					  demandListView.setAdapter(demandListApater);
			  }
		  }else{ 
			  showNoDataS(true);
		  }
	  }
	  
		public void doCollect() {
	    	// Uses mChannelPosition directly, unlike curMulti, which maps -1 to the first channel.
	    	Multi channel = currentSession.multis.get(mChannelPosition);
	    	UIUtils.doCollect(channel.root.baseUrl+channel.root.favRoot + channel.paramUrl, channel.name, 25, this);
		}

	    @SuppressWarnings("unchecked")
	    @Override
	    protected void doHttpComplete(CacheIndex index) {
	        super.doHttpComplete(index);
	        logger.d("|||||||||*********index.flushType : " + index.flushType);
	        // 16 is the video list; 17 to 21 are the live codes that initChannel and
	        // getLiveFourMulti send (17 no tabs, 18 today, 19 yesterday, 20 tomorrow, 21 day
	        // before); 22 is a reservation and 25 a channel favorite.
	        if (index.flushType == 16) {
	        	logger.e("----video--2222222222222222222222222222222222222222222222222222222222222222222222--");
	            initVideoProgramList((ArrayList<Video>) index.dataMap.get("videoContentList"));
	        }else if(index.flushType == 18
	        		||index.flushType == 20
	        		||index.flushType == 19
	        		||index.flushType == 21
	        		||index.flushType == 17){
	        	logger.e("---live--1111111111111111111111111111111111111111111111111111111111111111111111--");
	        	initLiveProgramList((ArrayList<Live>) index.dataMap.get("liveContentList"),index.flushType);
		     
	        }else if(index.flushType == 22){
	        	if("001".equals((String)index.dataMap.get("status"))){
	        		   showMsg(R.string.reserve_success);
	        	}else{
	        		   showMsg(R.string.reserve_fail);
	        	}
	        	// The reservation is stored locally only on status "001" and only from the today
	        	// or tomorrow tab. The program and channel are captured when the confirm dialog
	        	// is accepted.
	        	Reserve r  = pendingReserve;
	        	// Cleared before checking the reply, so a reservation is saved at most once, even
	        	// if a second reply with code 22 arrives.
	        	pendingReserve = null;
	        	if(r!=null&&index!=null&&index.dataMap!=null){
					   Map<String, Object> map  = index.dataMap;
					   if(map!=null&&map.containsKey("status")&&("001").equals((String)map.get("status"))){
							 Long isAppointId = database.saveReserve(r);
							 // saveReserve returns -1 when nothing was stored. Only then is the
							 // static liveReserves set left unchanged, which checkLiveIsReserved
							 // and the adapter read.
							 if(isAppointId!=-1){
								LiveListApater.liveReserves.add(r.liveParamUrl);
								 if(liveListAdapter!=null){   
									liveListAdapter.notifyDataSetChanged();
								}
							 }
					   }
				}
	        	
	        	
	        }
	         else if (index.flushType == 25) {
	            if ("001".equals(index.dataMap.get("status")))
	            	showMsg(R.string.favorite_channel_success);
	            else if("012".equals(index.dataMap.get("status")))
	        		showMsg(R.string.channel_has_fav);
	            else 
	            	showMsg(R.string.channel_fav_failed);
	        }
	    }
	    
	    
		 @Override
		    public void doHttpCanceled(CacheIndex index) {
			super.doHttpCanceled(index);
			
			//program list request did not finish, show the empty state
			if(index != null 
					&& (index.flushType == 16
					||index.flushType == 18
	        		||index.flushType == 20
	        		||index.flushType == 19
	        		||index.flushType == 21
	        		||index.flushType == 17)){
				// Leaves the list empty rather than showing the rows of the channel cleared in
				// initChannel.
				showNoDataS(true);
			}
		}
		 
		 @Override
		    protected void doHttpFail(CacheIndex index) {
			super.doHttpFail(index);
			//program list request did not finish, show the empty state
			if(index != null 
					&& (index.flushType == 16
					||index.flushType == 18
	        		||index.flushType == 20
	        		||index.flushType == 19
	        		||index.flushType == 21
	        		||index.flushType == 17)){
				showNoDataS(true);
			}
		}
		 
		 
		@SuppressWarnings("deprecation")
		public void initLiveProgramList(List<Live> contentList,int viewType){
			liveList = contentList;
			if(contentList != null && !contentList.isEmpty()){
				hideNoData();
				// Also writes isCurrentContent into every Live item, which the adapter built next
				// reads.
				int position = getLiveCurrentPosition(viewType,contentList);
				mCurrentLivePosition = position;
				// The adapter receives the reservations stored for the current channel's paramUrl,
				// so reserved rows can be marked.
				liveListAdapter  = new LiveListApater(context,contentList,viewType,handler,database.queryReserveByMultiParamUrl(curMulti(mChannelPosition).paramUrl));
				demandListView.setAdapter(liveListAdapter);
				// Scrolls to the program found as current, or to row 0 for the past and tomorrow
				// tabs.
				demandListView.setSelection(mCurrentLivePosition);
			}else{
				showNoDataS(true);
			}
		}
		
		/**
		 * For codes 17 and 18, each item is marked with compareDate's result, and the last item
		 * that is neither -1 nor -2 becomes current. Example: results -1, 0, -2 give position 1;
		 * if every item is -1 or -2 the result stays 0. The yesterday codes mark every item -1,
		 * and any other code (tomorrow) marks every item -2.
		 */
		private int getLiveCurrentPosition(int viewType,List<Live> contentList){
			int currentPosition = 0;
			if((viewType==18)||(viewType==17)){
				for(int i=0;i<contentList.size();i++){
					int liveType = UIUtils.compareDate(contentList.get(i).startTime, contentList.get(i).endTime);
					if(liveType == -1){
						contentList.get(i).isCurrentContent = liveType;
					}else if(liveType == -2){
						contentList.get(i).isCurrentContent = liveType;
					}else{
						//正在播放
						contentList.get(i).isCurrentContent = liveType;
						currentPosition = i;
					}
				}
				logger.d("current position"+currentPosition);
				return currentPosition;
			}else {
				if((viewType==19)||(viewType==21)){
					for(int i=0;i<contentList.size();i++){
						contentList.get(i).isCurrentContent = -1;
					}
				}else{
					for(int i=0;i<contentList.size();i++){
						contentList.get(i).isCurrentContent = -2;
					}
				}
			}
			return currentPosition;
		}
		
      private void checkLiveIsReserved(int position){
    	    // liveReserves is static and is filled only after a successful reservation reply, so a
    	    // program reserved earlier is refused here without a request.
    	    if(!LiveListApater.liveReserves.contains(liveList.get(position).paramUrl)){
				   // Dialog type 342 is what doConfirmInDialog matches to build the reservation.
				   showConfirmDilaogNoTitle(R.string.reserve_info, R.drawable.cmcc_dialog_question,R.string.dialogConfirm, R.string.dialogCanncel, 342);
			   }else{
				   showMsg(R.string.reserve_aready);
			   }
      }
      
      private Multi curMulti(int mChannelPosition){
    	  return mChannelPosition==-1 ? mChannelList.get(0):mChannelList.get(mChannelPosition);
      }
      
      AdapterView.OnItemClickListener demandListOnItemClick = new AdapterView.OnItemClickListener() {
  		@Override
  		public void onItemClick(AdapterView<?> parent, View view, int position,
  				long id) {
  			currentContentPosition = position;
  			// 点播视频播放
  			if(currentSessionType==1){
  				UIUtils.doVideoPlay(position, videoList, RankActivity.this);
  			}else{
  				Multi current = curMulti(mChannelPosition);
  			   // Channel without tabs: only the current program plays (mode 2); later rows go to
  			   // reservation, earlier rows show not_support_liveback.
  			   if(current.flags ==0){
  				 // 直播（非回看）
  				 if(mCurrentLivePosition == position){
  					UIUtils.doPlayCurrentLive(mChannelPosition, currentSession, liveList, position,2, RankActivity.this);
  				 }else{
  					 if(position>mCurrentLivePosition){
  						checkLiveIsReserved(position);
  					 }else{
  						showMsg(R.string.not_support_liveback);
  					 }
  				 }
  			   }else{
  				 // Today tab: current row plays live (2), later rows reserve, earlier rows play
  				 // back (3). Tomorrow (-1) reserves any row; yesterday and the day before (1, 2)
  				 // play back any row.
  				 if(mLiveBackType==LIVE_BACK){
						  if(mCurrentLivePosition == position){
							  UIUtils.doPlayCurrentLive(mChannelPosition, currentSession, liveList, position,2, RankActivity.this);
						  }else{
							  if(position>mCurrentLivePosition){
								  checkLiveIsReserved(position);
							   }else{
								 // not the current live so will play back
								 UIUtils.doPlayCurrentLive(mChannelPosition, currentSession, liveList, position,3, RankActivity.this);
							  }
						  }
					}else if(mLiveBackType==-1){
							  checkLiveIsReserved(position);
					}else{
						 UIUtils.doPlayCurrentLive(mChannelPosition, currentSession, liveList, position,3, RankActivity.this);
					}
  			   }
  		 }
  	 }};
       
	   AdapterView.OnItemLongClickListener demandListOnItemLongClick = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			currentContentPosition = position;
			// Only video rows get the long-click menu; the event is consumed in both cases, so no
			// plain click follows.
			if (currentSessionType == 1) {
				showLongClickMenu(R.array.dialog_channel_video_show_menu, LIVE_BACK);
			}
			return true;
		}
	};
	 
		@Override
		public void doConfirmInDialog(int type) {
			super.doConfirmInDialog(type);
			// currentContentPosition was set by the click that opened the dialog, so the reserved
			// program is the tapped row. The request goes to baseUrl + appointRoot + the program's
			// paramUrl with code 22.
			if (type ==342) {
				pendingReserve = new Reserve();
				pendingReserve.liveParamUrl = liveList.get(currentContentPosition).paramUrl;
				pendingReserve.multiParamUrl = curMulti(mChannelPosition).paramUrl;
				CacheIndex index  = new CacheIndex(liveList.get(currentContentPosition).root.baseUrl+liveList.get(currentContentPosition).root.appointRoot +liveList.get(currentContentPosition).paramUrl,3,0,22,"action");
				logger.e("--------------3----------------");
				sendRequest(index);
			}
		}
	 
	 @Override
	public void doLongClickMenuResult(int which, int type) {
	    	// Fetched before the switch, so the play and detail cases use the list directly while
	    	// the others use this item.
	    	Video video = videoList.get(currentContentPosition);
			switch (which) {
			case 0:
				// 播放
				UIUtils.doVideoPlay(currentContentPosition, videoList, RankActivity.this);
				break;
			case 1:
				// 下载
				UIUtils.doDownload(video, RankActivity.this);
				break;
			case 2:
				doRecommed(video);
				break;
			case 3:
				// 收藏
				if (video != null) {
				    // Favorite request for the video uses code 24; the channel favorite in
				    // doCollect uses 25, which doHttpComplete reports.
				    UIUtils.doCollect(video.root.baseUrl+video.root.favRoot + video.paramUrl,video.name,24,RankActivity.this);
				}
				break;
			case 4:
				UIUtils.doDetail(videoList,currentContentPosition, RankActivity.this);
				break;
			default:
				break;
			}
		}
	    
	    @Override
	    public int getCurrentActivityMenuXmlId() {
	    	// Hot rank pages use the menu without the channel favorite entry.
	    	return isHotRank ?  R.menu.menu_channel_no_favorite_page:R.menu.menu_channel_page;
	    }

		AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {
				//clear the last selected view and mark the selected one
				flushGalleryView(v ,position);
				logger.e("OnItemClickListener-------" + position);
				// Arrow rule for more than 3 channels: the left arrow is hidden for the first two
				// positions and the right one for the last two. Example with 5 channels: 0 and 1
				// show only the right arrow, 3 and 4 only the left one, 2 shows both.
				if(mChannelList.size()>3){
					if(position<2){
						leftArrow.setVisibility(View.INVISIBLE);
						rightArrow.setVisibility(View.VISIBLE);
					}else if((position>=mChannelList.size()-2)){
						leftArrow.setVisibility(View.VISIBLE);
						rightArrow.setVisibility(View.INVISIBLE);
					}else{
						leftArrow.setVisibility(View.VISIBLE);
						rightArrow.setVisibility(View.VISIBLE);
					}
				}else if(mChannelList.size()==3){
					if(position == 0){
						leftArrow.setVisibility(View.INVISIBLE);
						rightArrow.setVisibility(View.VISIBLE);
					}else if(position ==1){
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
				logger.d("--init----chanel----live---or---video----");
				// Re-selecting the current channel sends no request; -1 means no channel has been
				// loaded yet.
				if(mChannelPosition != position || mChannelPosition == -1){
					initChannel(position);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		};
		
		RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The list is hidden at once; it shows again only through hideNoData when the new
				// day's reply has rows.
				demandListView.setVisibility(View.GONE);
				Multi  channel = curMulti(mChannelPosition);
				logger.d("---init--live----content---list----");
				// getLiveFourMulti updates liveFourMustChecked, so a check that repeats the stored
				// tab, such as the one in initChannel, sends no second request.
				if(liveFourMustChecked != checkedId || liveFourMustChecked == -1){
					getLiveFourMulti(channel,checkedId);
				}
			}
		};
		
		 @Override
		protected void onSaveInstanceState(Bundle out) {
			super.onSaveInstanceState(out);
			out.putInt("channelPosition", mChannelPosition);
			// Stores the checked tab id, which initChannelListWithGallery restores into
			// liveFourMustChecked.
			out.putInt("contentPosition", liveFourMustChecked);
			out.putInt("currentContentPosition", currentContentPosition);
		}
		 
		 @Override
			protected void onResume() {
				super.onResume();
				// For a live channel on today's tab (the default tab also applies to channels
				// without tabs), the list is rebuilt with code 18 from the rows already held.
				// getLiveCurrentPosition treats 18 like 17, so the current program is recomputed;
				// a null liveList shows the empty state.
				if(mChannelList!=null&&curMulti(mChannelPosition)!=null&&curMulti(mChannelPosition).type==2&&liveFourMustChecked==R.id.taday){
					initLiveProgramList(liveList, 18);
				}
			}
		 
		private void getLiveFourMulti(Multi channel, int resourceId){
			logger.e("-----------------------getLiveFourMulti----------------------");
			// Stored before the request, so checkedChangeListener can tell that this tab is
			// already loading.
			liveFourMustChecked = resourceId;
			if(channel!=null){
				// Each tab sets the day mode that the click handler reads and requests its
				// schedule with its own code; an id outside the four tabs changes nothing but
				// liveFourMustChecked.
				switch(resourceId){
				case R.id.before_yesterday:
					mLiveBackType = 2;
					UIUtils.changeLiveTabToGetProgramList(channel, 4, 21, this);
					break;
				case R.id.yesterday:
					mLiveBackType = 1;
					UIUtils.changeLiveTabToGetProgramList(channel, 3, 19, this);
					break;
				case R.id.taday:
					mLiveBackType = 0;
					UIUtils.changeLiveTabToGetProgramList(channel, 1, 18, this);
					break;
				case R.id.tomorrow:
					mLiveBackType = -1;
					UIUtils.changeLiveTabToGetProgramList(channel, 2, 20, this);
					break;
				}
			}
		  }
		 

		 
		// messages posted by the list adapters
		    Handler handler = new Handler(){
		        @Override
		        public void handleMessage(Message msg) {
		            switch (msg.what) {
		                // Sets the current live row from the Integer sent in msg.obj, which
		                // changes which rows the click handler treats as earlier or later.
		                case LIVE_BACK:
		                	int currentLivePos = (Integer)msg.obj;
		                	logger.d("||||****mCurrentLivePosition + " + mCurrentLivePosition);
		                	if(mCurrentLivePosition != currentLivePos){
		                		mCurrentLivePosition = currentLivePos;
		                		logger.d("||||****mCurrentLivePosition + "+currentLivePos);
		                	}
		                    break;
		                case VIDEO:
		                	View view = (View)msg.obj;
	        				// msg.obj is a row view; getPositionForView turns it into the row
	        				// index that doLongClickMenuResult later uses.
	        				currentContentPosition = demandListView.getPositionForView(view);
	        				showLongClickMenu(R.array.dialog_channel_video_show_menu,LIVE_BACK);
		                    break;
		                case 2:	
		                	View view1 = (View)msg.obj;
	        				currentContentPosition = demandListView.getPositionForView(view1);
	        				// Same as VIDEO, but passes 1 as the menu type instead of LIVE_BACK.
	        				showLongClickMenu(R.array.dialog_channel_video_show_menu,1);
		                    break;
		            }
		        }
		    };
		
}
