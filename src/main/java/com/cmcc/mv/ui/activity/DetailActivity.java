/*
 * Shows one video's details (name, size, description, a one-to-five hit-count rating and its
 * picture) and lets the user play, recommend, favorite, vote on, download it, or page through the
 * list it came from. setupData reads the list and the current video from the launching intent, or
 * from the saved bundle when the activity is re-created, and setupView binds the widgets and fills
 * them through setDetail. Paging moves currentPosition and sends a detail request with flushType
 * 33, whose reply reaches doHttpComplete and replaces the shown video through changeDetail. A
 * picture missing from the local cache is requested with flushType 23 and displayed when its reply
 * arrives.
 */
package com.cmcc.mv.ui.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.mobilevideo.R;
import com.cmcc.mv.cs.controller.CacheIndexParcelable;
import com.cmcc.mv.cs.controller.GlobalSetting;
import com.cmcc.mv.cs.model.CacheIndex;
import com.cmcc.mv.cs.model.Video;
import com.cmcc.mv.ui.other.UIUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 内容详情界面
 */
public class DetailActivity extends ParentActivity{
    /**
     * 内容详情
     */
    private Video content = null;

    /**
     * 标识是否有内容显示
     */
    private boolean isNull = true;

    /**
     * 内容图片显示
     */
    private ImageView contentImage = null;

    private TextView name;
    private TextView duration;
    private TextView desc;
    private Button download;
    private Button play;
    private Button recommd;
    private Button collect;
    private Button vote;
    // 上一页
    private Button backBtn;
    // 下一页
    private Button nextbtn;

    /**
     * 内容列表
     */
    private List<Video> contentTotalList;
    /**
     * 当前选中内容在内容总列表中的位置
     */
    private int currentPosition;

    /**
     * Saved state kept for setupData, which picks its restore branch when this is non-null.
     */
    Bundle bundle = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Stored before super.onCreate so that setupData, which reads this field, sees the saved
        // state.
        bundle = savedInstanceState;
        super.onCreate(savedInstanceState);
        super.init(R.layout.p_detail);
    }

    @Override
    protected void setupData() {
        super.setupData();
        CacheIndexParcelable cip = getIntent().getParcelableExtra("intent_to_next_page");
        CacheIndex info = cip.getInfo();
        // A missing "contentList" entry gives an empty list rather than null.
        contentTotalList = info.mustRemmenberInfo.get("contentList")==null?new ArrayList<Video>():(List<Video>) info.mustRemmenberInfo.get("contentList");
        if(bundle != null){
            // Re-creation path: position and video come back from the keys written by
            // onSaveInstanceState, with the video under "videoContent" in mustRemmenberInfo.
            currentPosition = bundle.getInt("detail_position");
            CacheIndexParcelable cip2 = bundle.getParcelable("detail_2");
            CacheIndex info2 = cip2.getInfo();
            content = (Video)info2.mustRemmenberInfo.get("videoContent");
        }else{
            try{
            	// Without "contentPosition" the position is 0; if the cast fails, the exception is
            	// logged and the position keeps its previous value.
            	currentPosition = info.mustRemmenberInfo.get("contentPosition")==null?0:(Integer) info.mustRemmenberInfo.get("contentPosition");
	        }catch (Exception ex) {
	            logger.e(ex);
			}
            // The launching request carries the video in dataMap, whereas the saved state carries
            // it in mustRemmenberInfo.
            content = (Video)info.dataMap.get("videoContent");
        }
        // A lone video with no list becomes a one-item list, so play and paging still have a list
        // to work with.
        if((contentTotalList == null || contentTotalList.size() == 0) && content != null){
            contentTotalList = new ArrayList<Video>();
            contentTotalList.add(content);
        }
    }

    @Override
    public void setupView() {
        super.setupView();

        name = (TextView) findViewById(R.id.content_name);

        backBtn = (Button)findViewById(R.id.content_backpage);
        nextbtn = (Button)findViewById(R.id.content_nextpage);
        contentImage = (ImageView) findViewById(R.id.content_image);
        duration = (TextView) findViewById(R.id.content_duration);
        desc = (TextView) findViewById(R.id.content_desc);
        play = (Button) findViewById(R.id.content_play);
        recommd = (Button) findViewById(R.id.content_recommond);
        collect = (Button) findViewById(R.id.content_favorite);
        vote = (Button) findViewById(R.id.content_vote);
        download = (Button) findViewById(R.id.content_download);

        play.setOnClickListener(onclickListener);
        recommd.setOnClickListener(onclickListener);
        collect.setOnClickListener(onclickListener);
        vote.setOnClickListener(onclickListener);
        download.setOnClickListener(onclickListener);
        nextbtn.setOnClickListener(onclickListener);
        backBtn.setOnClickListener(onclickListener);
        setDetail();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public int getCurrentActivityMenuXmlId() {
        return R.menu.menu_content_page;
    }

    @Override
    protected void doHttpComplete(CacheIndex cacheIndex) {
        super.doHttpComplete(cacheIndex);
        // 23 marks picture downloads sent by getPicture; 33 marks detail requests sent by doPage.
        if(cacheIndex.flushType == 23){
            if (contentImage != null) {
                String picUrl = (String) cacheIndex.mustRemmenberInfo.get("detail_pic_name");
                // The picture is used only if it still belongs to the video on screen, so a late
                // reply for a video the user has paged away from is ignored.
                if (picUrl != null
                        && content !=null
                        && picUrl.equals(content.image)) {
                    // Cache file name is the image path with "/" turned into "_", e.g. "pic/a.jpg"
                    // becomes "pic_a.jpg", matching the name getPicture checks.
                    contentImage.setImageDrawable(Drawable
                            .createFromPath(GlobalSetting.CACHE_PIC_CONTENT
                                    + picUrl.replace("/", "_")));
                }
            }
        }else if(cacheIndex.flushType == 33){
            Video videoTmp = (Video)cacheIndex.dataMap.get("videoContent");
            changeDetail(videoTmp);
        }
    }

    /**
     * 初始化detail
     * @param video 切換video
     */
    public void changeDetail(Video video)
    {
        // Called with the video from a flushType 33 reply; a null video makes setDetail show the
        // "no content" message.
        content = video;
        setDetail();
    }

    /**
     * 初始化详情
     */
    private void setDetail() {
        // 内容为空
        if(content == null){
            // isNull blocks every button except back and next in onclickListener.
            isNull = true;
            showMsg(context.getString(R.string.content_norelate));
        }else{
            isNull = false;
            String temp="";
            if (content.name != null) {
                temp = content.name;
            }
            setTitle(temp);
            name.setText(temp);
            name.setSelected(true);
            if(content == null || content.size == null){
                duration.setText("  KB");
            }else{
                // e.g. a size of 2048 is shown as "2048KB".
                duration.setText(new StringBuilder(String.valueOf(content.size)).append("KB").toString());
            }
            desc.setText((content == null || content.desc == null)? "" : content.desc);
            // The rating, the paging buttons and the picture are refreshed on every content
            // change, including each page turn.
            setHits();
            showNextOrPreButton();
            getPicture(content);
        }
    }

    /**
     * 设置点击热度
     */
    private void setHits() {
        long fits = 0;
        try {
            // A null or non-numeric hits value is logged and leaves fits at 0, giving one icon.
            fits = Long.parseLong(content.hits);
        } catch (Exception e) {
            logger.e(e);
        }
        // Thresholds map hits to icon counts, e.g. 250 gives 2 icons, 999 gives 4, and 1000 or
        // more gives 5.
        if (fits < 100) {
            setHitsVisibility(1);
        } else if (fits < 300) {
            setHitsVisibility(2);
        } else if (fits < 500) {
            setHitsVisibility(3);
        } else if (fits < 1000) {
            setHitsVisibility(4);
        } else {
            setHitsVisibility(5);
        }
    }

    /**
     * 热度控制显示图片显示
     * @param hits 热度
     */
    private void setHitsVisibility(int hits) {
        int[] idArray = new int[] {R.id.content_rec_1, R.id.content_rec_2,
                R.id.content_rec_3, R.id.content_rec_4, R.id.content_rec_5};
        // The first `hits` icons are shown and the rest are made INVISIBLE, which keeps their
        // layout space so the row does not shift.
        for (int i = 0; i < 5; i++) {
            if (i < hits){
                findViewById(idArray[i]).setVisibility(View.VISIBLE);
            }
            else {
                findViewById(idArray[i]).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 点播实现具体方法
     */
    View.OnClickListener onclickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Paging stays usable with no content so the user can still move to a neighbouring
            // item.
            if(v.getId() != R.id.content_backpage && v.getId() != R.id.content_nextpage && isNull){
                showMsg(R.string.no_data_refresh);
                return;
            }
            switch (v.getId()) {
                case R.id.content_play:
                    if(content != null){
                        UIUtils.doVideoPlay(currentPosition, contentTotalList, DetailActivity.this);
                    }
                    break;
                case R.id.content_recommond:
                    doRecommed(content);
                    break;
                case R.id.content_favorite:
                    if(content != null){
                        UIUtils.doCollect(new StringBuilder(String.valueOf(content.root.baseUrl)).append(content.root.favRoot)
                                .append(content.paramUrl).toString(), content.name, 24,DetailActivity.this);
                    }
                    break;
                case R.id.content_vote:
                    doVote(content);
                    break;
                case R.id.content_download:
                    UIUtils.doDownload(content, DetailActivity.this);
                    break;
                case R.id.content_backpage:
                    // Back at position 0 stays at 0 but still calls doPage, reloading the same
                    // item.
                    if(currentPosition <= 0){
                        currentPosition = 0;
                    }else{
                        currentPosition--;
                    }
                    doPage();
                    break;
                case R.id.content_nextpage:
                    // Next at the last index stays there, e.g. with 3 items position 2 stays 2.
                    // With an empty list the position becomes -1 and doPage returns without a
                    // request.
                    if(currentPosition >= contentTotalList.size()-1){
                        currentPosition = contentTotalList.size()-1;
                    }else{
                        currentPosition++;
                    }
                    doPage();
                    break;
            }
        }
    };

    /**
     * 显示那些按钮的显示与隐藏
     */
    private void showNextOrPreButton(){
        // 后退键默认隐藏
        if(contentTotalList == null || contentTotalList.size() == 1){
            // One item: neither button is shown; at the first index only next is shown, at the
            // last only back, otherwise both.
            backBtn.setVisibility(View.INVISIBLE);
            nextbtn.setVisibility(View.INVISIBLE);
        }else if(contentTotalList.size() > 1 && currentPosition == 0){
            backBtn.setVisibility(View.INVISIBLE);
            nextbtn.setVisibility(View.VISIBLE);
        }else if(contentTotalList.size() > 1 && currentPosition == contentTotalList.size()-1){
            backBtn.setVisibility(View.VISIBLE);
            nextbtn.setVisibility(View.INVISIBLE);
        }else{
            backBtn.setVisibility(View.VISIBLE);
            nextbtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the cached picture if its file exists; otherwise requests it from the root's baseUrl
     * plus the image path and stores the image name so doHttpComplete can match the reply. A null
     * or empty image does nothing.
     */
    private void getPicture(Video v) {
        if (v != null && v.image != null && !"".equals(v.image)) {
            String picName = GlobalSetting.CACHE_PIC_CONTENT
                    + v.image.replace("/", "_");
            File file = new File(picName);
            if (file.exists()) {
                contentImage.setImageDrawable(Drawable.createFromPath(picName));
            } else {
                //本地不存在,则重新出队列
                String  url = new StringBuilder(String.valueOf(v.root.baseUrl)).append(v.image).toString();
                CacheIndex cacheIndex = new CacheIndex(url, 3, -1, 23, "file");
                cacheIndex.mustRemmenberInfo.put("detail_pic_name", v.image);
                sendRequest(cacheIndex);
            }
        }
    }

    /**
     * Requests the detail of the item at currentPosition from baseUrl plus detailRoot plus
     * paramUrl, using flushType 33. content changes only when the reply arrives, so until then
     * currentPosition already points at the new item.
     */
    private void doPage(){
        if(contentTotalList == null || currentPosition >= contentTotalList.size() || currentPosition < 0){
            return;
        }
        String mCacheUrl = new StringBuilder(String.valueOf(contentTotalList.get(currentPosition).root.baseUrl)).append(contentTotalList.get(currentPosition)
                .root.detailRoot).append(contentTotalList.get(currentPosition).paramUrl).toString();
        CacheIndex cacheIndex = new CacheIndex(mCacheUrl, 1, 7,
                33, "jsp");
        sendRequest(cacheIndex);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("detail_position", currentPosition);

        // The video goes into a fresh CacheIndex's mustRemmenberInfo under "videoContent", the
        // place setupData's restore branch reads it from.
        CacheIndex c = new CacheIndex();
        c.mustRemmenberInfo.put("videoContent", content);
        CacheIndexParcelable cip = new CacheIndexParcelable(c);
        outState.putParcelable("detail_2", cip);
        super.onSaveInstanceState(outState);
    }

}
