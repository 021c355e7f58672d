/*
 * Shows the vote page for one drama episode. It has a title, vote, download, recommend and replay
 * buttons, and an expandable list with two recommendation groups. setupData pulls the episode, its
 * VoteInfo, its position, the episode list, the order type, the player-over flag and both
 * recommendation lists out of indexMap, reporting missing data as errors. initViews builds the
 * views from those fields. voteContent sends a vote request whose reply goes to voteHandler.
 * Leaving through the back key ends in finishWithResult, which returns RESULT_OK with an
 * activity_result code.
 */
package com.cmcc.mv.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.cmcc.mobilevideo.R;
import com.cmcc.mv.cs.controller.AppController;
import com.cmcc.mv.cs.controller.HttpMapParcelable;
import com.cmcc.mv.cs.model.PlayInfo;
import com.cmcc.mv.cs.model.VoteInfo;
import com.cmcc.mv.cs.net.NetRequest;
import com.cmcc.mv.ui.adapter.VoteRecommendAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 电视剧投票页
 */
public class DramaVoteActivity extends ParentActivity {
    
    private ExpandableListView recommendListView;//“投票首页”推荐内容列表显示处
    private Button voteButton;//投票按钮
    private Button recommendButton;//推荐按钮
    private Button replayButton;//重播按钮
    
    private Button downloadButton;//下载按钮
    
    private HashMap indexMap = null;
    /**
     * Episode being voted on. When it is null, the title is set to an empty string.
     */
    PlayInfo content = null;
    
    List contentList;
    
    private List voteList = new ArrayList();
    /**
     * Index of content in contentList, read from "contentPosition" when present.
     */
    int contentPosition;//当前内容在contentList中的位置

    private String orderType;
    /**
     * True when voteList and contentList are both non-null and have the same size.
     */
    private boolean allVoted = false;
    /**
     * When true, finishWithResult returns code 3 instead of 2.
     */
    private boolean playerOverVote = false;
    
    List recommendList;// “投票首页”推荐数据列表
    List userRecommendList;// “用户浏览量”推荐数据列表
    // 投票结果数据请求及返回结果处理
    NetRequest voteTask = null;
    private Handler voteHandler = new VoteResultHandler(this);
    
    
    
    private View.OnClickListener clickListener =new VoteClickListener(this);
    
    boolean voteEnabled = false;
    private ExpandableListView.OnChildClickListener childClickListener = new VoteRecommendClickListener(this);
    
    /**
     * Sends a vote for item to baseUrl + votePath + params, with no default play parameter added.
     * The older request's handler is cleared first, and index goes with the request as its
     * "contentPosition" argument.
     */
    public final void voteContent(PlayInfo item, int index) {
        String url = item.urlInfo.baseUrl
                + item.urlInfo.votePath
                + item.params;
        if (voteTask != null) {
            voteTask.setHandler(null);
        }
        voteTask = new NetRequest(7, url, 1);

        voteTask.setHandler(voteHandler);
        voteTask.putArg("contentPosition", Integer.valueOf(index));
        requestManager.submit(voteTask);
    }
    
    public final void finishWithResult() {
        // The result code is 3 when the page was opened with player_isover_vote true, otherwise 2.
        // It goes back on the same intent that started the page.
        int result = playerOverVote ? 3 : 2;
        Intent i = getIntent();
        i.putExtra("activity_result", result);
        setResult(Activity.RESULT_OK, i);
        this.finish();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        logger.debug("onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        super.setPageLayout(R.layout.p_vote);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setPageLayout(R.layout.p_vote);
    }
    
    @Override
    public final int getMenuResId() {
        return R.menu.menu_playover_page;
    }
    
    @Override
    public final void initViews() {
        super.initViews();
        
        if (content != null) {
            setTitleText(content.name);
        } else {
            setTitleText("");
        }
        
        voteButton = (Button)findViewById(R.id.vote_vote);
        downloadButton = (Button)findViewById(R.id.vote_download);
        recommendButton = (Button)findViewById(R.id.vote_recommond);
        replayButton = (Button)findViewById(R.id.vote_replay);
        
        voteButton.setOnClickListener(clickListener);
        downloadButton.setOnClickListener(clickListener);
        recommendButton.setOnClickListener(clickListener);
        replayButton.setOnClickListener(clickListener);
        
        recommendListView = (ExpandableListView)findViewById(R.id.vote_recommond1);// 推薦列表
        // The adapter gets two group titles. Both groups are expanded at start, and the group
        // indicator is removed so no expand arrow is drawn.
        String[] s = {getString(R.string.vote_recommond),
                getString(R.string.vote_recommond2)};
        
        recommendListView.setAdapter(new VoteRecommendAdapter(context, s, recommendList,
                userRecommendList));
        recommendListView.expandGroup(0);
        recommendListView.expandGroup(1);
        recommendListView.setGroupIndicator(null);
        
        recommendListView.setOnChildClickListener(childClickListener);
    }

    @Override
    protected final void releaseResources() {
        super.releaseResources();
        // Detaches voteHandler so a pending vote reply no longer reaches it after release.
        if (voteTask != null)
            voteTask.setHandler(null);
    }
    
    @Override
    public final void setupData(Bundle b) {
        // A saved bundle restores indexMap. Otherwise pageData's map is cloned and pageData is
        // released for this class.
        if (b != null) {
            indexMap = ((HttpMapParcelable)b.getParcelable("save_map")).data;
        } else {
            indexMap = (HashMap)pageData.getData().clone();
            
            pageData.release(getClass().getName());
        }
        if (indexMap.containsKey("content")) {
            if (indexMap.get("content") != null) {
                content = (PlayInfo) indexMap.get("content");
            }
        }
        // The vote object is attached only when an episode was found to hold it.
        if (content != null) {
            if (indexMap.containsKey("vote")) {
                if (indexMap.get("vote") != null) {
                    content.vote = (VoteInfo) indexMap.get("vote");
                }
            }
        }
        // Missing data is reported as error "20", but the page still opens with whatever was
        // found.
        if (content == null || content.vote == null) {
            AppController.getInstance().reportError("20",
                    "In Drama vote page,can't get the vote object when show page.",
                    "DramaVoteActivity.class : setupData() : indexMap.get(Args.CONTENT)==null");
        }
        // Each optional key is read only when present and non-null. Otherwise the field keeps its
        // default, such as position 0 or a null list.
        if (indexMap.containsKey("contentPosition")) {
            if (indexMap.get("contentPosition") != null) {
                contentPosition = ((Integer)indexMap.get("contentPosition")).intValue();
            }
        }
        if (indexMap.containsKey("contentList")) {
            if (indexMap.get("contentList") != null) {
                contentList = (List)indexMap.get("contentList");
            }
        }
        if (indexMap.containsKey("order_type")) {
            if (indexMap.get("order_type") != null) {
                orderType = (String)indexMap.get("order_type");
            }
        }
        if (indexMap.containsKey("player_isover_vote")) {
            if (indexMap.get("player_isover_vote") != null) {
                playerOverVote = ((Boolean)indexMap.get("player_isover_vote")).booleanValue();
            } 
        }
        if (voteList != null && contentList != null
                && voteList.size() == contentList.size()) {
            allVoted = true;
        } else {
            allVoted = false;
        }
        
        if (indexMap.containsKey("voterecommend")) {
            if (indexMap.get("voterecommend") != null) {
                recommendList = (List)indexMap.get("voterecommend");
            }
        }
        // Empty or missing recommendation lists are reported as error "32" and are still handed to
        // the adapter as they are.
        if (recommendList == null || recommendList.size() == 0) {
            AppController.getInstance().reportError("32",
                    "In Drama vote page,can't get recommendation data from server.",
                    "VoteActivity.class : setupData() : index.get(Args.XML_VOTERECOMMEND) == null or size() == 0");
        }
        
        // The key is spelled "voteuserrecommed".
        if (indexMap.containsKey("voteuserrecommed") && indexMap.get("voteuserrecommed") != null) {
            userRecommendList = (List)indexMap.get("voteuserrecommed");
        } 
        if (userRecommendList == null || userRecommendList.size() == 0) {
            AppController.getInstance().reportError("32",
                    "In Drama vote page,can't get recommendation data from server.",
                    "VoteActivity.class : setupData() : indexMap.containsKey(Args.XML_VOTEUSERRECOMMED) == false or indexMap.get(Args.XML_VOTEUSERRECOMMED) == null ");
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        HttpMapParcelable map = new HttpMapParcelable();
        map.data = indexMap;
        outState.putParcelable("save_map", map);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back finishes with a result and returns true, so the base class does not also handle
            // it. Other keys go to super.
            case KeyEvent.KEYCODE_BACK:
                finishWithResult();
                
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    
}
