/*
 * Shows the user's favorites, which arrive as a CacheIndex in the launching intent. Tapping a row
 * either plays on-demand content (collectType "3") or opens its channel page. A long press opens a
 * menu for play, detail, recommend or delete. Deleting one row sends a cancel request with
 * flushType 26. A batch delete comes back from another screen through onActivityResult and is sent
 * with flushType 27. doHttpComplete then removes the cancelled rows from favContentList.
 * favListCurrentPosition is the shared state: every click path writes it first, and later dialog
 * and HTTP callbacks read it instead of receiving a position.
 */
package com.cmcc.mv.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.mobilevideo.R;
import com.cmcc.mv.cs.controller.CacheIndexParcelable;
import com.cmcc.mv.cs.model.CacheIndex;
import com.cmcc.mv.cs.model.Favorite;
import com.cmcc.mv.cs.model.Root;
import com.cmcc.mv.cs.model.Video;
import com.cmcc.mv.ui.adapter.MyFavoriteListApater;
import com.cmcc.mv.ui.other.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏页面
 */
public class CollectedActivity extends ParentActivity {

    private TextView title = null; //顶部标题控件
    private ListView historyListView = null; // 收藏列表
    private MyFavoriteListApater favListAdapter; // 收藏列表适配器
    private List<Favorite> favContentList = null; // 收藏列表的内容
    /**
     * This is the row targeted by the last tap, long press or testClick. It is kept across
     * recreation under "favorite_position". The single-cancel completion removes this index, so
     * the index must not change between sending the request and getting the result.
     */
    private int favListCurrentPosition = 0; // 收藏点击时记录的位置

    /**
     * 我的收藏列表中Item的鼠标点击事件
     */
    AdapterView.OnItemClickListener onHistoryItemClick = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> adapterView, View itemView,
                int position, long idNum) {
            favListCurrentPosition = position;
            Favorite fav = getCurrentFavorite();
            // On-demand content is played directly as a one-item list. Every other collectType
            // goes through the channel page request.
            if ("3".equals(fav.collectType) ) {
                Video con = getVideoFromFavorite(fav);
                videoContentPlay(con);
            } else {
                channelToChannelPage(fav);
            }
        }
    };

    /**
     * 我的收藏列表中Item的鼠标长按事件
     */
    AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        public boolean onItemLongClick(AdapterView<?> adapterView,
                View itemView, int position, long arg3) {
            // The position is stored before the menu opens, because doLongClickMenuResult only
            // gets the menu item index and reads the row from this field.
            favListCurrentPosition = position;
            showDialogForLongClick(favContentList.get(position).collectType);
            // Returning true consumes the long press, so Android does not also deliver a normal
            // click for the same gesture.
            return true;
        }
    };

    /**
     * 刷新界面的Handler
     */
    Handler refreshHandler = new Handler() {
        // The handler is built with no Looper at field initialisation, so it runs on the thread
        // that created the activity. It is posted after a single cancel to refresh the adapter and
        // switch to the no-data view once the list is empty.
        public void handleMessage(Message msg) {
            favListAdapter.notifyDataSetChanged();
            if (favContentList.size() == 0) {
                CollectedActivity.this.showNoData();
            }
        };
    };

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init(R.layout.p_collect);
        // Brings back the row index saved in onSaveInstanceState when the activity is recreated.
        if (savedInstanceState != null) {
            // 恢复收藏列表中记录的位置
            favListCurrentPosition = savedInstanceState
                    .getInt("favorite_position");            
        }
    }

    @Override
    protected void setupData() {
        super.setupData();
        // The "intent_to_next_page" extra carries the CacheIndex of the request that opened this
        // page.
        CacheIndexParcelable cp = getIntent()
                .getParcelableExtra("intent_to_next_page");
        CacheIndex index = cp.getInfo();
        // A missing "favoritList" entry becomes an empty list, so the size checks in setupView and
        // the handler never see null.
        favContentList = index.dataMap.get("favoritList") == null ? new ArrayList<Favorite>()
                : (List<Favorite>) index.dataMap.get("favoritList");

    }

    public int getCurrentActivityMenuXmlId() {
        return R.menu.menu_favorite_page;
    }

    @Override
    public void setupView() {
        super.setupView();
        this.setTitle(this.getResources().getString(R.string.favorite_title));
        historyListView = (ListView) findViewById(R.id.history_listview); //获取收藏列表

        title = (TextView) this.findViewById(R.id.title);
        title.setText(R.string.my_favorite_list);

        // Listeners and the adapter are attached only when favorites exist. With an empty list the
        // no-data view is shown and favListAdapter stays null.
        if (favContentList.size() > 0) {
            historyListView.setOnItemClickListener(onHistoryItemClick); // 设置列表的鼠标点击事件
            historyListView.setOnItemLongClickListener(onItemLongClickListener); // 设置列表的鼠标长按事件
            favListAdapter = new MyFavoriteListApater(context, favContentList,
                    this);
            historyListView.setAdapter(favListAdapter);
        } else {
            super.showNoData();
        }
    }

    /**
     * 根据长按的收藏内容类型显示不同的长按弹出框
     * @param type 收藏内容类型  3 点播内容 其它 可以统一到3以外的是 目前是频道
     */
    private void showDialogForLongClick(String type) {
        // The menu id passed here comes back as id in doLongClickMenuResult: 2 is the four-entry
        // content menu and 1 is the two-entry channel menu.
        if ( "3".equals(type)) {
            showLongClickMenu(R.array.dialog_favorite_content_show_menu, 2); //点播菜单
        } else {
            showLongClickMenu(R.array.dialog_favorite_channel_show_menu, 1); //频道菜单
        }
    }

    /**
     * 根据收藏的内容创建一个视频内容对象
     * @param fav
     * @return
     */
    public Video getVideoFromFavorite(Favorite fav) {
        // The favorite's baseUrl is moved onto the new Root, which is where the detail URL at the
        // detail menu entry reads it from (root.baseUrl + detailRoot + paramUrl).
        Video con = new Video();
        Root root = new Root();
        con.name = fav.name;
        con.paramUrl = fav.paramUrl;
        root.baseUrl = fav.baseUrl;
        root.playRoot= fav.root.playRoot;
        root.detailRoot= fav.root.detailRoot;
        root.downRoot= fav.root.downRoot;
        root.recomRoot= fav.root.recomRoot;
        con.root = root;
        return con;
    }

    /**
     * 获取当前位置的收藏内容
     * @return
     */
    private Favorite getCurrentFavorite() {
        // Returns null for an empty list. Otherwise it returns the row at the stored position.
        return (favContentList.size() > 0) ? favContentList
                .get(favListCurrentPosition) : null;
    }

    /**
     * 确认对话框回调方法
     * @param id 确认对话框id
     */
    public void doConfirmInDialog(int id) {
        super.doConfirmInDialog(id);
        // Id 336 is the confirmation shown by both delete menu entries and by testClick key 2.
        switch (id) {
        //取消收藏
        case 336:
            Favorite fav = favContentList.get(favListCurrentPosition);
            if (fav != null) {
                // The URL is plain concatenation. For example, baseUrl "b/", cancelOrderRoot
                // "cancel?" and paramUrl "p1" give "b/cancel?p1".
                String mUrl = fav.baseUrl + fav.root.cancelOrderRoot + fav.paramUrl;
                // The 26 here pairs with case 26 in doHttpComplete, which removes the row at
                // favListCurrentPosition.
                CacheIndex index = new CacheIndex(mUrl, 3, 0,
                        26, "action");
                sendRequest(index);
            }
            break;
        default:
            break;
        }
    }

    /**
     * 点击收藏列表长按菜单的回调方法
     * @param position 菜单项位置
     * @param id 菜单类型
     */
    @Override
    public void doLongClickMenuResult(int position, int id) {
        // Id 1 is the channel menu (play, delete) and id 2 is the content menu (play, detail,
        // recommend, delete), matching showDialogForLongClick.
        if (id == 1) {
            switch (position) {
                // 播放
                case 0:
                    channelToChannelPage(getCurrentFavorite());
                    break;
                // 删除
                case 1:
                    this.showConfirmDilaogNoTitle(R.string.favorite_delete_info,
                            R.drawable.cmcc_dialog_question2, R.string.dialogConfirm,
                            R.string.dialogCanncel, 336);
                    break;
                default:
                    break;
            }
        } else if (id == 2) {
            // The Video is built once before the switch because the play, detail and recommend
            // entries all need it.
            Video con = getVideoFromFavorite(favContentList.get(favListCurrentPosition));
            switch (position) {
                // 播放
                case 0:
                    videoContentPlay(con);
                    break;
                // 详情
                case 1:
                    UIUtils.doDetail(con.root.baseUrl + con.root.detailRoot
                            + con.paramUrl, this);
                    break;
                // 推荐
                case 2:
                    doRecommed(con);
                    break;
                // 删除
                case 3:
                    this.showConfirmDilaogNoTitle(R.string.favorite_delete_info,
                            R.drawable.cmcc_dialog_question2, R.string.dialogConfirm,
                            R.string.dialogCanncel, 336);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * 播放
     * @param con
     */
    private void videoContentPlay(Video con) {
        List<Video> list = new ArrayList<Video>();
        list.add(con);
        UIUtils.doVideoPlay(0, list, this);
    }

    /**
     * 跳转到频道页面
     * @param fav
     */
    private void channelToChannelPage(Favorite fav) {
        // The channel URL uses the favorite's parentParamUrl. Its own paramUrl travels separately
        // as currentChannelId, and 28 is the flushType of this request.
        String mUrl = fav.baseUrl + fav.root.channelRoot + fav.parentParamUrl;

        CacheIndex index = new CacheIndex(mUrl, 3, 4,
                28, "action");
        index.mustRemmenberInfo.put("currentChannelId", fav.paramUrl);
        index.mustRemmenberInfo.put("title_name_2", getString(R.string.favorite_title));
        logger.e("------------------------------------------------------"
                + fav.paramUrl);
        sendRequest(index);
    }

    public void testClick(int key, View v) {
        // The row index is taken from a view inside that row, rather than from a list callback.
        // Key 1 opens the long-press menu for that row and key 2 goes straight to the delete
        // confirmation.
        favListCurrentPosition = historyListView.getPositionForView(v);
        switch (key) {
            case 1:
                showDialogForLongClick(favContentList.get(favListCurrentPosition).collectType);
                break;
            case 2:
                this.showConfirmDilaogNoTitle(R.string.favorite_delete_info,
                        R.drawable.cmcc_dialog_question2, R.string.dialogConfirm, R.string.dialogCanncel, 336);
                break;
        default:
            break;
        }
    }

    protected void doHttpComplete(CacheIndex index) {
        super.doHttpComplete(index);
        switch (index.flushType) {
        //取消收藏
        case 26:
            // Status "001" is treated as success. Any other value, including a missing status,
            // shows the failure message.
            if ("001".equals((String) index.dataMap.get("status"))) {
                showMsg(R.string.favorite_cancel_success);
                if (favContentList != null && favContentList.size() != 0) {
                    // Removes the row the cancel was sent for, using the index stored when the
                    // menu or dialog was opened.
                    favContentList.remove(favListCurrentPosition);
                    favListAdapter.notifyDataSetChanged();
                } else {
                    super.showNoData();
                }
            } else {
                showMsg(R.string.favorite_cancel_fail);
            }
            // This is sent on both success and failure, so the handler re-notifies the adapter and
            // shows no-data if the list has been emptied.
            this.refreshHandler.sendEmptyMessage(0);
            break;
        //批量取消收藏
        case 27:
            if ("001".equals((String) index.dataMap.get("status"))) {
                showMsg(R.string.favorite_cancel_success);
                // The removed items are the local Favorite objects that onActivityResult collected
                // from favContentList. removeAll therefore finds them even when two favorites
                // would not otherwise compare equal.
                favContentList.removeAll((List<Favorite>) index.mustRemmenberInfo
                        .get("contentList"));
                favListAdapter.notifyDataSetChanged();
                if (favContentList == null || favContentList.size() == 0) {
                    super.showNoData();
                }
            } else {
                showMsg(R.string.favorite_cancel_fail);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public List<?> getDeleteObjects() {
        // Hands over the live favContentList itself, not a copy.
        return favContentList;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This only reacts to a successful result from the screen started with request code
        // menu_delete_favorite_id that carries a "del_list_object" extra.
        if (requestCode == R.id.menu_delete_favorite_id
                && resultCode == RESULT_OK
                && data.getParcelableExtra("del_list_object") != null) {
            CacheIndexParcelable cp = (CacheIndexParcelable) data
                    .getParcelableExtra("del_list_object");
            CacheIndex ci = cp.getInfo();
            List<Favorite> favorites = (List<Favorite>) ci.mustRemmenberInfo
                    .get("contentList");
            StringBuffer sb = new StringBuffer("");
            List<Favorite> temps = new ArrayList<Favorite>();
            for (int i = 0; i < favorites.size(); i++) {
                Favorite fav = favorites.get(i);
                // Only the first favorite contributes the full cancel prefix, and later ones
                // append just their paramUrl with no separator. For example, prefix "P" with
                // paramUrls "a", "b", "c" gives "Pabc", so any delimiter must already be part of
                // each paramUrl.
                if (i == 0) {
                    sb.append(fav.baseUrl + fav.root.cancelOrderRoot + fav.paramUrl);
                } else {
                    sb.append(fav.paramUrl);
                }
                // Each returned favorite is matched to this activity's own objects by paramUrl.
                // Every local entry with an equal paramUrl is collected, and entries with a null
                // paramUrl are skipped.
                for (Favorite f : favContentList) {
                    if (f.paramUrl != null && f.paramUrl.equals(fav.paramUrl)) {
                        temps.add(f);
                    }
                }
            }
            logger.d("sb" + sb.toString());
            String mUrl = sb.toString();
            CacheIndex index = new CacheIndex(mUrl, 3, 0,
                    27, "action");
            // The matched local objects are stored under "contentList" so the flushType 27
            // completion can remove exactly these items from favContentList.
            index.mustRemmenberInfo.put("contentList", temps);
            sendRequest(index);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the targeted row so onCreate can restore it after recreation.
        outState.putInt("favorite_position", favListCurrentPosition);
    }
}
