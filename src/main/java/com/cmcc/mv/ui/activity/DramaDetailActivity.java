/*
 * Shows one drama series and lets the user play its episodes. The page shows the series name,
 * episode count, description, recommendation stars, cover image and a grid of episodes. setupData
 * reads the page's map into videoContent and picks playItem. The map comes from saved state or
 * from a shallow clone of pageData. initViews then binds the views and, when episodes exist,
 * builds the grid adapter and calls bindContent. onResume and setVideoContent reload the series'
 * play history, mark the last-played episode and rebuild the adapter. Requests are NetRequest or
 * ImageTask objects whose replies reach the handler fields, and releaseResources unhooks them.
 * indexMap is saved in onSaveInstanceState and read back in setupData.
 */
package com.cmcc.mv.ui.activity;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.mobilevideo.R;
import com.cmcc.mv.cs.controller.AppConfig;
import com.cmcc.mv.cs.controller.AppController;
import com.cmcc.mv.cs.controller.HttpMapParcelable;
import com.cmcc.mv.cs.controller.Logger;
import com.cmcc.mv.cs.model.HistoryVideo;
import com.cmcc.mv.cs.model.PlayArgs;
import com.cmcc.mv.cs.model.PlayInfo;
import com.cmcc.mv.cs.net.ImageTask;
import com.cmcc.mv.cs.net.NetRequest;
import com.cmcc.mv.ui.adapter.EpisodeAdapter;
import com.cmcc.mv.ui.other.LyricTextUtils;
import com.cmcc.mv.ui.other.PageException;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 电视剧详情页
 */
public class DramaDetailActivity extends ParentActivity {
    
    /**
     * Series being shown. Its episodes list feeds the grid, and its params give the content id
     * used to look up play history.
     */
    PlayInfo videoContent;//内容列表的项结点
    /**
     * Episode used by doDramaDetailTask. setupData sets it to the first episode whose trialFlag is
     * not "1", or to the first episode if every one is flagged.
     */
    PlayInfo playItem;
    
    private TextView nameView;//名称显示处
    private TextView durationView;//时长显示处
    private TextView descView;//描述信息显示处
    ImageView imageView = null;//图片显示处

    private Button recommendButton;//推荐按钮
    private Button favoriteButton;//收藏按钮
    private Button voteButton;//投票按钮
    private Button downloadButton;//离线下载按钮
    
    private GridView gridView;// 选集列表
    private EpisodeAdapter adapter;// 选集列表数据适配器
    
    
    /**
     * bindContent sets this false once videoContent exists, and true with a prompt when it is
     * null.
     */
    boolean noRelate = true;//用于标记“无选集”，默认是true

    /**
     * Play history of this series, read from historyDb. The entry under "last", when present and
     * non-null, is read as a HistoryVideo into lastRecord.
     */
    Map playHistory = null;//“记忆点”列表
    private HistoryVideo lastRecord = null;//上次播放到的位置信息
    /**
     * Grid position of the episode whose contId matches lastRecord, or -1 while none has matched.
     * It is handed to every new EpisodeAdapter.
     */
    private int selectedIndex = -1;//“记忆点”位置
    
    /**
     * Page arguments. Stored under "save_map" on save and restored from it in setupData.
     */
    private HashMap indexMap = null;
    

    NetRequest detailTask = null;
    NetRequest relatedTask = null;

    /**
     * Image path of the cover whose download getImage last started. It stays unset when the cover
     * came from the cache file.
     */
    String imageName;
    
    private AdapterView.OnItemClickListener itemClickListener = new DramaEpisodeClickListener(this);
    
    
    NetRequest playTask = null;
    
    //播放结果处理
    private Handler playHandler = new DramaPlayHandler(this);
    
    @Override
    protected void onResume() {
        super.onResume();
        // 标记为跳过刷新时不重建选集列表
        if (AppConfig.skipResumeRefresh) {
            return;
        }
        // A series without an episode list has nothing to mark, so the history lookup is skipped.
        if (videoContent == null || videoContent.episodes == null) {
            return;
        }
        if (historyDb == null) {
            // The PageException is thrown and caught here only so it is printed and reported; the
            // method then returns.
            try{
            	throw new PageException("int dramadetail page, method onresume NullPointerException");
            }catch(PageException e){
            	e.printStackTrace();
            	e.report();
            }
            // Without historyDb no history can be read, so the grid keeps its current adapter.
            return;
        }
        // The history key is the series content id taken from videoContent.params.
        playHistory = historyDb.getPlayHistory(LyricTextUtils.getContentId(videoContent.params));
        // A null history is only reported. The method continues and builds the adapter with a null
        // history.
        if (playHistory == null) {
            try{
            	throw new PageException("in dramadetail page, onResume playHis is null");
            }catch(PageException e){
            	e.printStackTrace();
            	e.report();
            }
        }
        if (playHistory != null && playHistory.containsKey("last")) {
            if (playHistory.get("last") != null) {
                lastRecord = (HistoryVideo)playHistory.get("last");
            }
        }
        // Picks the first episode whose contId param equals lastRecord.contentId. For contIds a,
        // b, c with last b, selectedIndex becomes 1 and setSelection scrolls the grid to it.
        if (lastRecord != null) {
            List l = videoContent.episodes;
            int length = l.size();
            for (int i=0; i<length; i++) {
                PlayInfo temp = (PlayInfo)l.get(i);
                String contId = LyricTextUtils.getParam(temp.params, "contId");
                if (contId.equals(lastRecord.contentId)) {
                    gridView.setSelection(i);
                    selectedIndex = i;
                    
                    break;
                }
            }
        }
        // A new adapter is built on each resume from the history just read, with the marked
        // position.
        adapter = new EpisodeAdapter(this, videoContent.episodes, playHistory, selectedIndex);
        gridView.setAdapter(adapter);
    }
    
    Handler relatedHandler = new DramaRelatedHandler(this);
    /**
     * Starts a related-content request for url. The previous request's handler is cleared first,
     * so relatedHandler stays wired only to the newest request.
     */
    static void doDramaRelatedTask(DramaDetailActivity activity, String url) {
        if (activity.relatedTask != null) {
            activity.relatedTask.setHandler(null);
        }
        activity.relatedTask = new NetRequest(0, url, 3);
        activity.relatedTask.setHandler(activity.relatedHandler);
        activity.requestManager.submit(activity.relatedTask);
    }
    
    Handler detailHandler = new DramaDetailHandler(this);
    /**
     * Requests details of playItem at baseUrl + downloadPath + params +
     * AppConfig.PLAY_URL_PARAM_DEFAULT. When setupData found no episode, playItem is null and only
     * the http_failed toast is shown.
     */
    static void doDramaDetailTask(DramaDetailActivity activity) {
        if (activity.playItem == null) {
            activity.showToast(R.string.http_failed);
        } else {
            String url = activity.playItem.urlInfo.baseUrl
                    + activity.playItem.urlInfo.downloadPath
                    + activity.playItem.params
                    + AppConfig.PLAY_URL_PARAM_DEFAULT;
            activity.detailTask = new NetRequest(8, url, 3);
            activity.detailTask.setHandler(activity.detailHandler);
            activity.requestManager.submit(activity.detailTask);
        }
    }
    
    /**
     * Requests playback of episode index of list l, using playPath where the detail request uses
     * downloadPath. It throws PageException when l is null or index is outside 0..size-1; for
     * example, index 5 of a 5-episode list fails.
     */
    public final void playDramaVideo(int index, List l) throws PageException {
        if (l == null
                || index < 0
                || index >= l.size()) {
            throw new PageException("dramadetail page method doDramaVideoPlay exception");
        }
        PlayInfo dramaVideoPl = (PlayInfo)l.get(index);
        String url = dramaVideoPl.urlInfo.baseUrl
                + dramaVideoPl.urlInfo.playPath
                + dramaVideoPl.params
                + AppConfig.PLAY_URL_PARAM_DEFAULT;
        
        // Clears the older play request's handler so only the newest request reports to
        // playHandler.
        if (playTask != null) {
            playTask.setHandler(null);
        }
        
        playTask = new NetRequest(8, url, 3);
        playTask.setHandler(playHandler);
        
        requestManager.submit(playTask);
        
        // Play arguments are attached to the request under "player_Args". The whole list goes as
        // playList with index as position, and isTrial is true only when trialFlag is exactly "1".
        PlayArgs playArgs = new PlayArgs();
        playArgs.playMode = 1;
        playArgs.position = index;
        playArgs.playList = l;
        playArgs.isSeries = true;
        playArgs.isTrial = "1".equals(dramaVideoPl.trialFlag) ? true : false;
        
        playTask.putArg("player_Args", playArgs);
    }
    
    private Handler imageHandler = new DramaImageHandler(this);
    private ImageTask imageTask = null;
    // 优先使用本地缓存图片，否则下载
    private void getImage() {
        // Does nothing when there is no series or its imagePath is null or empty.
        if (videoContent == null || videoContent.imagePath == null) {
            return;
        }
        if ("".equals(videoContent.imagePath)) {
            return;
        }
        // The cache file name is imagePath with every "/" turned into "_". For example,
        // "pic/a.jpg" becomes IMAGE_CACHE_PATH + "pic_a.jpg".
        String sdcardPath = AppConfig.IMAGE_CACHE_PATH + videoContent.imagePath.replace("/", "_");
        
        if (new File(sdcardPath).exists()) {
            imageView.setImageDrawable(Drawable.createFromPath(sdcardPath));
        } else {
            // A missing file is downloaded from baseUrl + imagePath by an ImageTask, which is
            // given that same cache path. imageHandler gets the task's result.
            String url = videoContent.urlInfo.baseUrl + videoContent.imagePath;
            imageTask = new ImageTask(sdcardPath, url);
            imageTask.setHandler(imageHandler);
            AppController.runTask(imageTask);
            
            imageName = videoContent.imagePath;
        }
    }
    private void bindContent() {
        // A null series shows the content_norelate prompt and leaves every view unfilled.
        if (videoContent == null) {
            noRelate = true;
            showPrompt(context.getString(R.string.content_norelate));
        } else {
            noRelate = false;

            String name = videoContent.name != null ? videoContent.name : "";
            setTitleText(name);
            nameView.setText(name);
            nameView.setSelected(true);
            // durationView shows the episode count, so 12 episodes show "12". This needs a
            // non-null episodes list.
            int n = videoContent.episodes.size();
			durationView.setText(n + "");
            
            if (descView != null) {
                String desc = videoContent != null && videoContent.desc != null ? videoContent.desc : "";
                
                descView.setText(desc);
            }
            
            // recommendCount is parsed as a long. Null or non-numeric text throws, is logged, and
            // counts as 0.
            String rec = videoContent.recommendCount;
            long l = 0L;
            try {
                l = Long.parseLong(rec);
            } catch (Exception e) {
                Logger.logException(e);
            }
            // Maps the count to 1 to 5 stars: below 100 gives 1, 100–299 gives 2, 300–499 gives 3,
            // 500–999 gives 4, and 1000 or more gives 5. For example, "250" gives 2.
            if (l < 100) {
                setRecommendLevel(1);
            } else if (l < 300) {
                setRecommendLevel(2);
            } else if (l < 500) {
                setRecommendLevel(3);
            } else if (l < 1000) {
                setRecommendLevel(4);
            } else {
                setRecommendLevel(5);
            }
            getImage();
        }
    }
    /**
     * Shows the first rec of the five star views and hides the rest, so rec 3 shows content_rec_1
     * to content_rec_3. The value 0 is View.VISIBLE, and INVISIBLE keeps each hidden star's space
     * in the layout.
     */
    private void setRecommendLevel(int rec) {
        int[] ids = {R.id.content_rec_1,
                R.id.content_rec_2,
                R.id.content_rec_3,
                R.id.content_rec_4,
                R.id.content_rec_5};
        for (int i=0; i<5; i++) {
            if (i < rec) {
                findViewById(ids[i]).setVisibility(0);
            } else {
                findViewById(ids[i]).setVisibility(View.INVISIBLE);
            }
        }
    }
    @Override
    public final int getMenuResId() {
        return R.menu.menu_content_page;
    }
    private View.OnClickListener clickListener = new DramaDetailClickListener(this);
    
    @Override
    public final void initViews() {
        super.initViews();
        
        nameView = (TextView)findViewById(R.id.content_name);
        imageView = (ImageView)findViewById(R.id.content_image);
        durationView = (TextView) findViewById(R.id.content_duration);
        descView = (TextView)findViewById(R.id.content_desc);
        
        recommendButton = (Button)findViewById(R.id.content_recommond);
        favoriteButton = (Button)findViewById(R.id.content_favorite);
        voteButton = (Button)findViewById(R.id.content_vote);
        downloadButton = (Button) findViewById(R.id.content_download);
        
        // All four buttons share clickListener, which tells them apart.
        recommendButton.setOnClickListener(clickListener);
        favoriteButton.setOnClickListener(clickListener);
        voteButton.setOnClickListener(clickListener);
        downloadButton.setOnClickListener(clickListener);
        
        gridView = (GridView) findViewById(R.id.collect_list);
        gridView.setSelector(android.R.color.transparent);
        // Episode taps go to itemClickListener, and the transparent selector removes the grid's
        // default highlight.
        gridView.setOnItemClickListener(itemClickListener);
        // Uses the same contId match as onResume. It runs before the adapter is built so
        // selectedIndex is passed in.
        if (lastRecord != null) {
            List l = videoContent.episodes;
            int length = l.size();
            for (int i=0; i<length; i++) {
                PlayInfo temp = (PlayInfo)l.get(i);
                String contId = LyricTextUtils.getParam(temp.params, "contId");
                if (contId.equals(lastRecord.contentId)) {
                    gridView.setSelection(i);
                    selectedIndex = i;
                    
                    break;
                }
            }
        }
        // With no episodes, the base page's no-data view is shown and bindContent is skipped, so
        // the name, stars and cover stay unset.
        if (videoContent == null || videoContent.episodes == null
                || videoContent.episodes.size() == 0) {
            super.showNoData();
        } else {
            adapter = new EpisodeAdapter(this, videoContent.episodes, playHistory, selectedIndex);
            
            gridView.setAdapter(adapter);
            bindContent();
        }
    }

    //更换数据并刷新选集列表
    public final void setVideoContent(PlayInfo root) {
        // Binds the new series first, then reloads its history and rebuilds the grid the way
        // onResume does.
        videoContent = root;
        bindContent();
        
        playHistory = historyDb.getPlayHistory(LyricTextUtils.getContentId(videoContent.params));
        if (playHistory.containsKey("last")) {
            if (playHistory.get("last") != null) {
                lastRecord = (HistoryVideo)playHistory.get("last");
            }
        }
        if (lastRecord != null) {
            List l = videoContent.episodes;
            int length = l.size();
            for (int i=0; i<length; i++) {
                PlayInfo temp = (PlayInfo)l.get(i);
                String contId = LyricTextUtils.getParam(temp.params, "contId");
                if (contId.equals(lastRecord.contentId)) {
                    gridView.setSelection(i);
                    selectedIndex = i;
                    
                    break;
                }
            }
        }
        // The adapter is replaced rather than updated, so the grid redraws from the new episode
        // list.
        adapter = new EpisodeAdapter(this, videoContent.episodes, playHistory, selectedIndex);
        gridView.setAdapter(adapter);
    }
    @Override
    public final void setupData(Bundle b) {
        // A saved bundle restores indexMap. Otherwise pageData's map is cloned and pageData is
        // released under this class's name.
        if (b != null) {
            indexMap = ((HttpMapParcelable)b.getParcelable("save_map")).data;
        } else {
            indexMap = (HashMap)pageData.getData().clone();
            
            pageData.release(getClass().getName());
        }
        
        if (indexMap.containsKey("videoContent")) {
            if (indexMap.get("videoContent") != null) {
                videoContent = (PlayInfo) indexMap.get("videoContent");
            }
        }
        // For trialFlags "1", "1", "0", playItem becomes the third episode. If every flag is "1",
        // the first episode is used.
        if (videoContent != null && videoContent.episodes != null
                && videoContent.episodes.size() > 0) {
            int size = videoContent.episodes.size();
            if (size > 0) {
                // 取第一个标记不为"1"的剧集，没有则取第一集
                for (int i=0; i<size; i++) {
                    if (!"1".equals(((PlayInfo)videoContent.episodes.get(i)).trialFlag)) {
                        playItem = (PlayInfo)videoContent.episodes.get(i);
                        
                        break;
                    }
                }
                if (playItem == null) {
                    playItem = (PlayInfo)videoContent.episodes.get(0);
                }
            }
        } else {
            // A missing series is only reported as error "20". playItem stays null, and
            // doDramaDetailTask then shows a toast.
            AppController.getInstance().reportError("20", "In drama detail page,can't get the detail object.",
                    "DramaDetailActivity.class : setupData() : indexMap.containsKey(Args.XML_VIDEOCONTENT) == false or indexMap.get(Args.XML_VIDEOCONTENT)== null");
        }
        
        // The series becomes orderContent and action 351 runs. The key is removed from indexMap,
        // which is what gets saved, so a restored page does not run it again.
        if (indexMap.containsKey("come_from_order")) {
            orderContent = videoContent;
            
            performAction(351);
            indexMap.remove("come_from_order");
        }
    }

    @Override
    protected final void releaseResources() {
        // Clears the handler on each request this page started, so none of the four handlers stays
        // attached after release.
        super.releaseResources();
        if (detailTask != null) {
            detailTask.setHandler(null);
        }
        
        if (playTask != null) {
            playTask.setHandler(null);
        }
        
        if (relatedTask != null) {
            relatedTask.setHandler(null);
        }
        
        if (imageTask != null) {
            imageTask.setHandler(null);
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
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies p_drama_detail, the same layout onCreate sets.
        super.setPageLayout(R.layout.p_drama_detail);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setPageLayout(R.layout.p_drama_detail);
    }

}
