/*
 * Shows the channels of one package in a Gallery and fills a single ListView with the selected
 * channel's video list or live program guide. The channel list comes from a Session stored in the
 * CacheIndex passed in the intent. Picking a channel sends a request whose flushType decides how
 * doHttpComplete handles the reply, and doHttpComplete puts one of three adapters on the list. Row
 * clicks play content or, through dialog 342, send a reservation that is saved locally once the
 * server confirms it. The listeners share the channel position, the day-tab id, the clicked row
 * and the current lists, and the first three are saved and restored across recreation.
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

/**
 * 频道内容列表页面
 *
 */
public class MultiActivity extends ParentActivity {

    /**
     * The two constants are compared against different fields: LIVE_BACK against mLiveBackType and
     * VIDEO against currentSessionType.
     */
    private static final int LIVE_BACK = 0;
    private static final int VIDEO = 1;

    private Gallery mChannelGallery = null;
    private RadioGroup dayRadioGroup = null;

    private View mChannelPackageLinear = null;

    /**
     * Set by getLiveFourMulti to 0 for today, 1 for yesterday, 2 for the day before and -1 for
     * tomorrow; onItemClick uses it to choose between playback and reservation.
     */
    private int mLiveBackType = LIVE_BACK;   //直播回看
    private List<Multi> mChannelList = null;

    private List<Video> videoList = null;
    private List<Live> liveList = null;
    /**
     * Created when dialog 342 is confirmed and cleared only when a flushType 22 reply has status
     * "001", so a failed reservation leaves it in place.
     */
    private Reserve pendingReserve = null;


    /**
     * 0 for live channels (Multi.type 2) and 1 for all others, matching VIDEO.
     */
    private int currentSessionType = 0;

    private ListView demandListView = null;

    private HotRanklListApater hotRanklListApater;
    private DemandlListApater demandListApater;
    private LiveListApater liveListAdapter;
    private View leftArrow, rightArrow;
    private View currentSelectGalleryView;
    private View mLiveProgramTabView;
    /**
     * Row of the program airing now, set by getLiveCurrentPosition or by handler message 0; clicks
     * on live rows are judged as earlier, equal or later than this row.
     */
    private int mCurrentLivePosition = 0;
    /**
     * Row last clicked or long-pressed, or -1 before any click; dialog and menu callbacks read it
     * later, and it survives recreation.
     */
    private int currentContentPosition = -1;

    /**
     * -1 means no channel has been initialized yet; curMulti treats -1 as the first channel, and
     * onItemSelected always initializes while it is -1.
     */
    private int mChannelPosition = -1;

    private boolean isHotRank = false;
    /**
     * Id of the checked day tab, defaulting to today; it is saved under "contentPosition" and
     * restored in initChannelListWithGallery.
     */
    private int liveFourMustChecked = R.id.taday;

    private String packageName = "";

    /**
     * Kept so that initChannelListWithGallery, which runs after onCreate, can read the restored
     * channel and tab positions.
     */
    private Bundle bundle = null;

    private Session currentSession;
    private CacheIndex index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only the clicked row is restored here; the channel and tab positions are applied later,
        // once the channel list exists.
        bundle = savedInstanceState;
        if (bundle != null) {
            currentContentPosition = bundle.getInt("currentContentPosition");
        }
        super.onCreate(savedInstanceState);
        super.init(R.layout.p_session);

    }

    @Override
    public void setupView() {
        super.setupView();
        // The intent must carry a CacheIndexParcelable under "intent_to_next_page", or this line
        // throws. The "title_name_2" value becomes the title for every channel.
        index = ((CacheIndexParcelable) getIntent().getParcelableExtra("intent_to_next_page")).getInfo();
        packageName = (String) index.mustRemmenberInfo.get("title_name_2");
        isHotRank = getIntent().getBooleanExtra("hot_rank", false);
        mChannelPackageLinear = findViewById(R.id.gallery_container);

        mChannelGallery = (Gallery) findViewById(R.id.gallery);
        mChannelGallery.setOnItemSelectedListener(onItemSelectedListener);
        mChannelGallery.setSpacing(0);
        // With this off, the Gallery reports a selection only when a fling stops, so channels
        // passed during the fling trigger no list requests.
        mChannelGallery.setCallbackDuringFling(false);
        leftArrow = findViewById(R.id.leftarrow);
        rightArrow = findViewById(R.id.rightarrow);

        //刷新回看页面+显示对应回看时间
        mLiveProgramTabView = findViewById(R.id.live_container);
        dayRadioGroup = (RadioGroup) mLiveProgramTabView.findViewById(R.id.my_movie_tabs_group);
        dayRadioGroup.setOnCheckedChangeListener(checkedChangeListener);
        demandListView = (ListView) findViewById(R.id.demand_listview);
        demandListView.setOnItemClickListener(demandListOnItemClick);
        demandListView.setOnItemLongClickListener(demandListOnItemLongClick);

        // A missing key, a null session or null multis all give the same result: the app name as
        // title, the gallery hidden and the no-data view shown.
        if (index.dataMap.containsKey("superTochannel_multiList")) {
            currentSession = (Session) index.dataMap.get("superTochannel_multiList");
            if (currentSession != null && currentSession
                    .multis != null) {
                int position = 0;
                // A remembered "channelPosition" takes priority. Otherwise the first channel whose
                // paramUrl starts with "currentChannelId" is chosen, and 0 is used when nothing
                // matches. For example, with id "ab" and paramUrls "x1", "ab?c", the channel at
                // position 1 is selected.
                if (index.mustRemmenberInfo.containsKey("channelPosition")) {
                    position = (Integer) index.mustRemmenberInfo.get("channelPosition");
                } else if (index.mustRemmenberInfo.containsKey("currentChannelId")) {
                    int i = 0;
                    List<Multi> multis = currentSession.multis;
                    for (Multi m : multis) {
                        logger.e("-----------------------------------------------------------" + (m.paramUrl));
                        if (index.mustRemmenberInfo.get("currentChannelId") != null && m.paramUrl.startsWith((String) index.mustRemmenberInfo.get("currentChannelId"))) {
                            position = i;
                            break;
                        }
                        i++;
                    }
                }
                // 初始化频道列表
                initChannelListWithGallery(position);
            } else {
                setTitle(R.string.app_name);
                mChannelPackageLinear.setVisibility(View.GONE);
                showNoDataS(true);
                logger.d("---sdf-s-f-s-dfs----");
            }
        } else {
            setTitle(R.string.app_name);
            mChannelPackageLinear.setVisibility(View.GONE);
            showNoDataS(true);
        }

    }

    /**
     * Both branches hide the list and drop both lists and both list adapters, so a later
     * init*ProgramList call must supply new data; only the flag decides whether the no-data view
     * appears.
     */
    public void showNoDataS(boolean flag) {
        if (flag) {
            super.showNoData();
        } else {
            super.hideNoData();
        }
        demandListView.setVisibility(View.GONE);
        liveList = null;
        videoList = null;
        liveListAdapter = null;
        demandListApater = null;
        demandListView.setAdapter(null);
    }

    @Override
    public void hideNoData() {
        // Undoes the list hiding done by showNoDataS once a non-empty list arrives.
        super.hideNoData();
        demandListView.setVisibility(View.VISIBLE);
    }

    public void initChannelListWithGallery(int position) {

        // Saved state overrides the requested position only when both keys are present, and it
        // also restores the day tab, so a recreated screen reopens the same channel and day.
        if (bundle != null) {
            if (bundle.containsKey("channelPosition") && bundle.containsKey("contentPosition")) {
                position = bundle.getInt("channelPosition");
                liveFourMustChecked = bundle.getInt("contentPosition");
            }
        }

        mChannelList = currentSession.multis;
        mChannelGallery.setAdapter(new ChannelGalleryApater(this, mChannelList));
        mChannelGallery.setSelection(position);
        // getSelectedView may be null before the Gallery has laid out its children, and
        // flushGalleryView handles that case.
        flushGalleryView(mChannelGallery.getSelectedView(), position);
        logger.d("---sdf-s-f-s-dfs----");
    }

    /**
     * Moves the my_tab_bg highlight from the previously highlighted view to the selected one. A
     * null view is handled only for position 0, by using the first child; a null view at any other
     * position changes nothing.
     */
    private void flushGalleryView(View view, int position) {
        logger.e("---------------flushGalleryView-----------");
        if (view != null) {
            if (!view.equals(currentSelectGalleryView)) {
                if (currentSelectGalleryView != null) {
                    currentSelectGalleryView.setBackgroundDrawable(null);
                }
                view.setBackgroundResource(R.drawable.my_tab_bg);
                currentSelectGalleryView = view;
            }
        } else {
            if (position == 0) {
                View v = mChannelGallery.getChildAt(0);
                if (v != null) {
                    logger.d("-----position 0 is not null----");
                    if (currentSelectGalleryView != null) {
                        currentSelectGalleryView.setBackgroundDrawable(null);
                    }
                    v.setBackgroundResource(R.drawable.my_tab_bg);

                    currentSelectGalleryView = v;
                }
            }
        }


    }

    private void initChannel(int position) {

        // The position is stored before any request is sent, so replies and clicks read the
        // channel that is now selected.
        mChannelPosition = position;

        // Clears the previous channel's rows before the new request, so old data never appears
        // under the new channel.
        showNoDataS(false);



        Multi channel = curMulti(position);
        if (channel != null) {
            setTitle(packageName);
            if (2 == channel.type) {
                currentSessionType = 0;
                // A live channel with flags 0 gets no day tabs and a single request with flushType
                // 17; any other flags value shows the tabs and loads the remembered day.
                if (channel.flags == 0) {
                    mLiveBackType = LIVE_BACK;
                    mLiveProgramTabView.setVisibility(View.GONE);
                    UIUtils.changeLiveTabToGetProgramList(channel, 1, 17, this);
                } else {
                    mLiveProgramTabView.setVisibility(View.VISIBLE);
                    // check() fires checkedChangeListener only if the id changes. Because
                    // liveFourMustChecked already equals this id, the listener sends nothing, and
                    // the direct call on the next line is the only request.
                    dayRadioGroup.check(liveFourMustChecked);
                    getLiveFourMulti(channel, liveFourMustChecked);
                }
            } else {
                currentSessionType = 1;
                mLiveProgramTabView.setVisibility(View.GONE);
                changeVideoChannelToGetProgramList(channel);
            }
        }
    }

    private void changeVideoChannelToGetProgramList(Multi currentChannel) {
        // flushType 16 routes the reply to initVideoProgramList through doHttpComplete.
        CacheIndex index = new CacheIndex(currentChannel.root.baseUrl + currentChannel.root.videoRoot + currentChannel.paramUrl
                , 2, 6, 16, "jsp");
        logger.e("--------------1----------------");
        sendRequest(index);
    }

    public void initVideoProgramList(List<Video> contentList) {
        videoList = contentList;
        // A null or empty reply shows the no-data view. Otherwise the hot-rank flag chooses which
        // adapter is used, and both adapters receive the same handler.
        if (contentList != null && contentList.size() > 0) {
            hideNoData();
            if (isHotRank) {
                hotRanklListApater = new HotRanklListApater(context, contentList, handler);
                demandListView.setAdapter(hotRanklListApater);
            } else {
                demandListApater = new DemandlListApater(this, contentList, handler);
                demandListView.setAdapter(demandListApater);
            }
        } else {
            showNoDataS(true);
        }
    }

    /**
     * 收藏频道
     */
    public void doCollect() {
        // The favorite request uses flushType 25, whose reply doHttpComplete reports with this
        // channel's name.
        Multi channel = currentSession.multis.get(mChannelPosition);
        logger.e("-----333333333-----------------in ----------ding-gou----|to|---favorite");
        UIUtils.doCollect(channel.root.baseUrl + channel.root.favRoot + channel.paramUrl, channel.name, 25, this);
        logger.e(channel.root.baseUrl + channel.root.favRoot + channel.paramUrl + "-----" + channel.name + "--------" + 25);
    }

    @Override
    protected void doHttpComplete(CacheIndex index) {
        super.doHttpComplete(index);
        logger.d("|||||||||*********index.flushType : " + index.flushType);
        // Replies are dispatched by flushType: 16 is the video list, 17 to 21 are live lists for
        // the untabbed channel or a day tab, 22 is a reservation and 25 is a channel favorite.
        if (index.flushType == 16) {
            logger.e("----video--2222222222222222222222222222222222222222222222222222222222222222222222--");
            initVideoProgramList((ArrayList<Video>) index.dataMap.get("videoContentList"));
        } else if (index.flushType == 18 || index.flushType == 20 ||
                index.flushType == 19 || index.flushType == 21 || index.flushType == 17) {
            logger.e("---live--1111111111111111111111111111111111111111111111111111111111111111111111--");
            initLiveProgramList((ArrayList<Live>) index.dataMap.get("liveContentList"), index.flushType);
        } else if (index.flushType == 22) {

            // The result message is shown whether or not a reservation is pending; only the local
            // save below depends on pendingReserve.
            if ("001".equals((String) index.dataMap.get("status"))) {
                showMsg(R.string.reserve_success);
            } else {
                showMsg(R.string.reserve_fail);
            }

            // The reservation is stored locally with the row and channel recorded when the dialog
            // was confirmed, which only the today or tomorrow tab offers.
            if (pendingReserve != null) {
                if (index != null && index.dataMap != null) {
                    Map<String, Object> map = index.dataMap;
                    if (map != null && map.containsKey("status")) {
                        //预约成功
                        if ("001".equals((String) map.get("status"))) {
                            Reserve r = pendingReserve;
                            pendingReserve = null;
                            Long isAppointId = database.saveReserve(r);
                            // A save result of -1 skips the update. Otherwise the program's
                            // paramUrl is added to the adapter's static set, which makes
                            // checkLiveIsReserved report the row as already reserved from now on.
                            if (isAppointId != -1) {
                                LiveListApater.liveReserves.add(r.liveParamUrl);
                                if (liveListAdapter != null) {
                                    liveListAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                }
            }

        } else if (index.flushType == 25) {
            // Status "001" is reported as success and "012" as already favorited; any other
            // status, including a missing one, is reported as failure.
            if ("001".equals((String) index.dataMap.get("status"))) {
                showMsg(new StringBuilder(String.valueOf(curMulti(mChannelPosition).name)).append(" ").append(getString(R.string.favorite_channel_success)).toString());
            }else if("012".equals((String) index.dataMap.get("status"))){
                showMsg(new StringBuilder(String.valueOf(curMulti(mChannelPosition).name)).append(" ").append(getString(R.string.channel_has_fav)).toString());
            }else {
                showMsg(new StringBuilder(String.valueOf(curMulti(mChannelPosition).name)).append(" ").append(getString(
                        R.string.channel_fav_failed)).toString());
            }
        }
    }

    @Override
    public void doHttpCanceled(CacheIndex index) {
        super.doHttpCanceled(index);
        if (index != null) {
            // Only list requests empty the screen when canceled; reservation and favorite requests
            // leave the current list in place.
            if (index.flushType == 16 || index.flushType == 18 || index.flushType == 20 ||
                    index.flushType == 19 || index.flushType == 21 || index.flushType == 17) {
                showNoDataS(true);
            }
        }
    }

    @Override
    protected void doHttpFail(CacheIndex index) {
        super.doHttpFail(index);
        if (index != null) {
            // Same set of list flushTypes as in doHttpCanceled, so a failed list load also shows
            // the no-data view instead of stale rows.
            if (index.flushType == 16 || index.flushType == 18 || index.flushType == 20 ||
                    index.flushType == 19 || index.flushType == 21 || index.flushType == 17) {
                showNoDataS(true);
            }
        }

    }

    /**
     * The reply's flushType is passed on as viewType, which both the current-row search and the
     * adapter use. The adapter also receives the reservations stored for this channel, and the
     * list scrolls to the current row.
     */
    public void initLiveProgramList(List<Live> contentList, int viewType) {
        liveList = contentList;
        if (contentList == null || contentList.isEmpty()) {
            showNoDataS(true);
        } else {
            hideNoData();
            int position = getLiveCurrentPosition(viewType, contentList);
            mCurrentLivePosition = position;
            liveListAdapter = new LiveListApater(context, contentList, viewType, handler, database.queryReserveByMultiParamUrl(curMulti(mChannelPosition).paramUrl));
            demandListView.setAdapter(liveListAdapter);
            demandListView.setSelection(mCurrentLivePosition);
        }
    }

    /**
     * 标记每条节目的播放状态，并返回当前正在播放节目的位置
     *
     */
    private int getLiveCurrentPosition(int viewType, List<Live> contentList) {
        // Only today's lists (flushType 18 or the untabbed 17) are checked against the clock: each
        // row keeps compareDate's result, and the last row whose result is neither -1 nor -2
        // becomes the current row. For results -1, -1, 0, -2 the returned row is 2. Past days (19,
        // 21) mark every row -1, other types mark every row -2, and in those cases the result is
        // 0.
        int position = 0;
        if (viewType == 18 || viewType == 17) {
            for (int i = 0; i < contentList.size(); i++) {
                int liveType = UIUtils.compareDate(contentList.get(i).startTime, contentList.get(i).endTime);
                if (liveType == -1) {
                    contentList.get(i).isCurrentContent = liveType;
                } else if (liveType == -2) {
                    contentList.get(i).isCurrentContent = liveType;
                } else {
                    contentList.get(i).isCurrentContent = liveType;
                    position = i;
                }
            }
            logger.d("current position" + position);
        } else if (viewType == 19 || viewType == 21) {
            for (int i = 0; i < contentList.size(); i++) {
                contentList.get(i).isCurrentContent = -1;
            }
        } else {
            for (int i = 0; i < contentList.size(); i++) {
                contentList.get(i).isCurrentContent = -2;
            }
        }
        return position;
    }



    /**
     * Dialog id 342 routes the confirmation to doConfirmInDialog, which reserves the row stored in
     * currentContentPosition.
     */
    private void checkLiveIsReserved(int position) {
        if (!LiveListApater.liveReserves.contains(liveList.get(position).paramUrl)) {
            showConfirmDilaogNoTitle(R.string.reserve_info, R.drawable.cmcc_dialog_question, R.string.dialogConfirm, R.string.dialogCanncel, 342);

        } else {//已预约！
            showMsg(R.string.reserve_aready);
        }
    }

    /**
     * -1 maps to the first channel; any other index outside the list throws
     * IndexOutOfBoundsException.
     */
    private Multi curMulti(int mChannelPosition) {
        return mChannelPosition == -1 ? mChannelList.get(0) : mChannelList.get(mChannelPosition);
    }

    /**
     * Maps each tab to a back type and flushType: before_yesterday to 2/21, yesterday to 1/19,
     * taday to 0/18 and tomorrow to -1/20. An unknown id is still remembered but sends no request.
     */
    private void getLiveFourMulti(Multi channel, int viewId) {
        logger.e("-----------------------getLiveFourMulti----------------------");
        liveFourMustChecked = viewId;
        if (channel != null) {
            switch (viewId) {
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

    @Override
    public void doConfirmInDialog(int type) {
        super.doConfirmInDialog(type);
        // Reads the row saved by the click handler, records the program and channel paramUrls for
        // the local save, and sends flushType 22, which doHttpComplete handles.
        if (type == 342) {
            pendingReserve = new Reserve();
            pendingReserve.liveParamUrl = liveList.get(currentContentPosition).paramUrl;
            pendingReserve.multiParamUrl = curMulti(mChannelPosition).paramUrl;
            CacheIndex index = new CacheIndex(liveList.get(currentContentPosition).root.baseUrl + liveList.get(currentContentPosition).root.appointRoot
                    + liveList.get(currentContentPosition).paramUrl, 3, 0, 22, "action");
            logger.e("--------------3----------------");
            sendRequest(index);
        }
    }

    AdapterView.OnItemClickListener demandListOnItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Stored first because the reservation dialog and playback read the row from this
            // field.
            currentContentPosition = position;
            if (currentSessionType == VIDEO) {
                UIUtils.doVideoPlay(position, videoList, MultiActivity.this);
            } else {//处理直播频道
                // On an untabbed live channel, the current row plays in mode 2, later rows offer a
                // reservation and earlier rows are refused. On the today tab, earlier rows play in
                // mode 3 instead. The tomorrow tab always offers a reservation, and the past-day
                // tabs always play in mode 3. For example, with current row 5 on the today tab,
                // row 7 opens the reservation dialog and row 3 plays in mode 3.
                if (curMulti(mChannelPosition).flags == 0) {
                    if (mCurrentLivePosition == position) {
                        UIUtils.doPlayCurrentLive(mChannelPosition, currentSession, liveList, position,
                                2, MultiActivity.this);
                    } else if (position > mCurrentLivePosition) {
                        checkLiveIsReserved(position);
                    } else {
                        showMsg(R.string.not_support_liveback);
                    }
                } else {
                    if (mLiveBackType == LIVE_BACK) {
                        if (mCurrentLivePosition == position) {
                            UIUtils.doPlayCurrentLive(mChannelPosition, currentSession, liveList, position,
                                    2, MultiActivity.this);
                        } else if (position > mCurrentLivePosition) {
                            checkLiveIsReserved(position);
                        } else {
                            UIUtils.doPlayCurrentLive(mChannelPosition, currentSession, liveList, position,
                                    3, MultiActivity.this);
                        }
                    } else if (mLiveBackType == -1) {
                        checkLiveIsReserved(position);
                    } else {
                        UIUtils.doPlayCurrentLive(mChannelPosition, currentSession, liveList, position,
                                3, MultiActivity.this);
                    }
                }
            }
        }
    };

    AdapterView.OnItemLongClickListener demandListOnItemLongClick = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // The row is recorded for every session type, but only video sessions get the menu;
            // returning true consumes the press in both cases.
            currentContentPosition = position;
            if (currentSessionType == VIDEO) {
                showLongClickMenu(R.array.dialog_channel_video_show_menu, 0);
            }
            return true;
        }
    };

    @Override
    public void doLongClickMenuResult(int which, int type) {
        // Menu indexes map to play, download, recommend, favorite (flushType 24) and detail. The
        // type argument is ignored, and the row comes from currentContentPosition.
        Video video = videoList.get(currentContentPosition);
        switch (which) {
            case 0:
                UIUtils.doVideoPlay(currentContentPosition, videoList, MultiActivity.this);
                break;
            case 1:
                UIUtils.doDownload(video, this);
                break;
            case 2:
                doRecommed(video);
                break;
            case 3:
                if (video != null) {
                    UIUtils.doCollect(video.root.baseUrl + video.root.favRoot + video.paramUrl, video.name, 24, MultiActivity.this);
                }
                break;
            case 4:
                UIUtils.doDetail(videoList, currentContentPosition, MultiActivity.this);
                break;
            default:
                break;
        }
    }

    @Override
    public int getCurrentActivityMenuXmlId() {
        // Hot-rank lists use the menu without the channel favorite entry.
        return isHotRank ? R.menu.menu_channel_no_favorite_page : R.menu.menu_channel_page;
    }

    RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The list stays hidden until the new day's reply arrives. A request is sent only when
            // the tab differs from the remembered one or the remembered id is -1, which keeps the
            // programmatic check() in initChannel from sending a second request.
            demandListView.setVisibility(View.GONE);
            Multi channel = curMulti(mChannelPosition);
            logger.d("---init--live----content---list----");
            if (liveFourMustChecked != checkedId || liveFourMustChecked == -1) {
                getLiveFourMulti(channel, checkedId);
            }
        }
    };

    AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            flushGalleryView(view, position);
            logger.e("OnItemClickListener-------" + position);
            // With more than three channels, the left arrow hides at positions 0 and 1 and the
            // right arrow hides at the last two positions. For 6 channels, positions 2 and 3 show
            // both arrows. With exactly three channels, only the middle position hides both; with
            // fewer, both arrows always stay hidden.
            if (mChannelList.size() > 3) {//大于3条
                if (position < 2) {//<2
                    leftArrow.setVisibility(View.INVISIBLE);//---->
                    rightArrow.setVisibility(View.VISIBLE);
                } else if (position >= mChannelList.size() - 2) {
                    leftArrow.setVisibility(View.VISIBLE);
                    rightArrow.setVisibility(View.INVISIBLE);//-----<
                } else {
                    leftArrow.setVisibility(View.VISIBLE);
                    rightArrow.setVisibility(View.VISIBLE);//----<---->
                }
            } else if (mChannelList.size() == 3) {
                if (position == 0) {
                    leftArrow.setVisibility(View.INVISIBLE);
                    rightArrow.setVisibility(View.VISIBLE);//-->
                } else if (position == 1) {
                    leftArrow.setVisibility(View.INVISIBLE);
                    rightArrow.setVisibility(View.INVISIBLE);//没有-->和<--
                } else {
                    leftArrow.setVisibility(View.VISIBLE);//--<
                    rightArrow.setVisibility(View.INVISIBLE);
                }
            } else {
                leftArrow.setVisibility(View.INVISIBLE);
                rightArrow.setVisibility(View.INVISIBLE);//没有-->和<--
            }

            logger.d("--init----chanel----live---or---video----");
            // Reselecting the same channel does not reload it, but the first selection always
            // loads because mChannelPosition starts at -1.
            if (mChannelPosition != position || mChannelPosition == -1) {
                initChannel(position);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };


    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The list adapters receive this handler. Message 0 carries an Integer row for the
            // current live program, and messages 1 and 2 carry a row view whose position opens the
            // video menu with menu type 0 or 1.
            switch (msg.what) {
                case 0:
                    int currentLivePos = (Integer) msg.obj;
                    logger.d("||||****mCurrentLivePosition + " + mCurrentLivePosition);
                    if (mCurrentLivePosition != currentLivePos) {
                        mCurrentLivePosition = currentLivePos;
                        logger.d("||||****mCurrentLivePosition + " + currentLivePos);
                    }
                    break;
                case 1:
                    View view = (View) msg.obj;
                    currentContentPosition = demandListView.getPositionForView(view);
                    showLongClickMenu(R.array.dialog_channel_video_show_menu, 0);// 长按菜单弹出

                    break;
                case 2:
                    View view1 = (View) msg.obj;
                    currentContentPosition = demandListView.getPositionForView(view1);
                    showLongClickMenu(R.array.dialog_channel_video_show_menu, 1);// 长按菜单弹出

                    break;
                default:
                    break;
            }
        }

    };

    @Override
    protected void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        // The same keys are read back in onCreate and initChannelListWithGallery.
        out.putInt("channelPosition", mChannelPosition);
        out.putInt("contentPosition", liveFourMustChecked);
        out.putInt("currentContentPosition", currentContentPosition);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On return to a live channel with the today tab remembered, rebuilds the list from the
        // existing liveList with type 18 so the current-program mark follows the clock; a null
        // liveList shows the no-data view.
        if (mChannelList != null && curMulti(mChannelPosition) != null) {
            if (curMulti(mChannelPosition).type == 2) {
                if (liveFourMustChecked == R.id.taday) {//只有今天才根据当前时间，确定当前播放节目
                    initLiveProgramList(liveList, 18);
                }
            }
        }
    }

}
