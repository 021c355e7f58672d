/*
 * Shows help topics on two tabs. Each tab's list is built in setupView from string resources, and
 * one row at a time can be marked through the adapter's currentPosition by tapping it. onCreate
 * picks wordSum, the text count per row, from the screen orientation and GlobalSetting.SCREEN_TYPE
 * before the lists are built, and most descriptions are formatted with it by
 * UIUtils.initializeDesc. check switches tabs by moving the highlight background and installing a
 * new adapter over helpList or helpList2. The chosen tab and the marked row survive re-creation:
 * onSaveInstanceState writes them, and onCreate reads them back.
 */
package com.cmcc.mv.ui.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.mobilevideo.R;
import com.cmcc.mv.cs.controller.GlobalSetting;
import com.cmcc.mv.cs.model.Help;
import com.cmcc.mv.ui.adapter.HelpListAdapter;
import com.cmcc.mv.ui.other.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 帮助界面
 */
public class HelpActivity extends ParentActivity{

    /**
     * 列表数据
     */
    private List<Help> helpList;

    /**
     * 列表数据
     */
    private List<Help> helpList2;

    /**
     * 详情列表
     */
    private ListView helpListView;

    /**
     * 帮助列表适配器
     */
    private HelpListAdapter helpListAdapter;

    /**
     * 列表每行显示的文字数量
     */
    private int wordSum = 64;
    /**
     * 当前选中项
     */
    private int selPosition = -1;

    /**
     * Saved values are read before super.onCreate so that check, reached from setupView, can
     * reapply them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if(savedInstanceState != null){
            selPosition = savedInstanceState.getInt("contentPosition");
            currentSelectTabId = savedInstanceState.getInt("currentSelectTabPosition");
        }
        // Landscape widths: SCREEN_TYPE 4 gives 120, 2 gives 112, 5 gives 104, 6 gives 88, 7 gives
        // 136, any other 96.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            logger.d("Configuration.ORIENTATION_LANDSCAPE");
            if(GlobalSetting.SCREEN_TYPE == 4){
                wordSum = 120;
            }else if (GlobalSetting.SCREEN_TYPE == 2){
                wordSum = 112;
            }else if(GlobalSetting.SCREEN_TYPE == 5){
                wordSum = 104;
            }else if (GlobalSetting.SCREEN_TYPE == 6){
                wordSum = 88;
            }else if(GlobalSetting.SCREEN_TYPE == 7){
                wordSum = 136;
            }else{
                wordSum = 96;
            }
        }else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            logger.d("Configuration.ORIENTATION_PORTRAIT");
            if(GlobalSetting.SCREEN_TYPE == 4){
                wordSum = 66;
            }else if (GlobalSetting.SCREEN_TYPE == 2){
                wordSum = 66;
            }else if(GlobalSetting.SCREEN_TYPE == 5){
                wordSum = 62;
            }else if(GlobalSetting.SCREEN_TYPE == 7){
                wordSum = 78;
            }else{
                wordSum = 62;
            }
        }
        super.onCreate(savedInstanceState);
        super.init(R.layout.p_help);
    }

    @Override
    public void setupView() {

        setTitle(R.string.help_title);

        // The two tab views get help titles and the same listener, so check tells them apart by
        // view id.
        findViewById(R.id.download_radio_downloading).setOnClickListener(helpTabListener);
        findViewById(R.id.download_radio_finish).setOnClickListener(helpTabListener);

        ((TextView)findViewById(R.id.download_radio_downloading)).setText(R.string.help_1);
        ((TextView)findViewById(R.id.download_radio_finish)).setText(R.string.help_2);

        helpListView = (ListView) findViewById(R.id.help_detail);
        helpListView.setOnItemClickListener(onItemClickListener);
        // A transparent selector leaves the only row highlighting to the adapter's
        // currentPosition.
        helpListView.setSelector(android.R.color.transparent);

        // First tab: sixteen entries, each description formatted with the wordSum chosen in
        // onCreate.
        helpList = new ArrayList<Help>();
        Help help = new Help();
        help.title =context.getString(R.string.help_1_1);
        help.desc = context.getString(R.string.help_1_1_desc);
        help.desc = UIUtils.initializeDesc(help.desc, wordSum);
        helpList.add(help);

        help = new Help();
        help.title = context.getString(R.string.help_1_2);
        help.desc = context.getString(R.string.help_1_2_desc);
        help.desc = UIUtils.initializeDesc(help.desc, wordSum);
        helpList.add(help);

        help = new Help();
        help.title =context.getString(R.string.help_1_3);
        help.desc = context.getString(R.string.help_1_3_desc);
        help.desc = UIUtils.initializeDesc(help.desc, wordSum);
        helpList.add(help);

        help = new Help();
        help.title = context.getString(R.string.help_1_4);
        help.desc = context.getString(R.string.help_1_4_desc);
        help.desc = UIUtils.initializeDesc(help.desc, wordSum);
        helpList.add(help);

        help = new Help();
        help.title = context.getString(R.string.help_1_5);
        help.desc = context.getString(R.string.help_1_5_desc);
        help.desc = UIUtils.initializeDesc(help.desc, wordSum);
        helpList.add(help);

        help = new Help();
        help.title = context.getString(R.string.help_1_6);
        help.desc = context.getString(R.string.help_1_6_desc);
        help.desc = UIUtils.initializeDesc(help.desc, wordSum);
        helpList.add(help);

        help = new Help();
        help.title = context.getString(R.string.help_1_7);
        help.desc = context.getString(R.string.help_1_7_desc);
        help.desc = UIUtils.initializeDesc(help.desc, wordSum);
        helpList.add(help);

        help = new Help();
        help.title = context.getString(R.string.help_1_8);
        help.desc = context.getString(R.string.help_1_8_desc);
        help.desc = UIUtils.initializeDesc(help.desc, wordSum);
        helpList.add(help);
        help = new Help();
        help.title = context.getString(R.string.help_1_9);
        help.desc = context.getString(R.string.help_1_9_desc);
        help.desc = UIUtils.initializeDesc(help.desc, wordSum);
        helpList.add(help);

        help = new Help();
        help.title = context.getString(R.string.help_1_10);
        help.desc = context.getString(R.string.help_1_10_desc);
        help.desc = UIUtils.initializeDesc(help.desc, wordSum);
        helpList.add(help);

        help = new Help();
        help.title = context.getString(R.string.help_1_11);
        help.desc = context.getString(R.string.help_1_11_desc);
        help.desc = UIUtils.initializeDesc(help.desc, wordSum);
        helpList.add(help);

        help = new Help();
        help.title = context.getString(R.string.help_1_12);
        help.desc = context.getString(R.string.help_1_12_desc);
        help.desc = UIUtils.initializeDesc(help.desc, wordSum);
        helpList.add(help);

        help = new Help();
        help.title = context.getString(R.string.help_1_13);
        help.desc = context.getString(R.string.help_1_13_desc);
        help.desc = UIUtils.initializeDesc(help.desc, wordSum);
        helpList.add(help);

        help = new Help();
        help.title = context.getString(R.string.help_1_14);
        help.desc = context.getString(R.string.help_1_14_desc);
        help.desc = UIUtils.initializeDesc(help.desc, wordSum);
        helpList.add(help);

        help = new Help();
        help.title = context.getString(R.string.help_1_15);
        help.desc = context.getString(R.string.help_1_15_desc);
        help.desc = UIUtils.initializeDesc(help.desc, wordSum);
        helpList.add(help);

        help = new Help();
        help.title = context.getString(R.string.help_1_16);
        help.desc = context.getString(R.string.help_1_16_desc);
        help.desc = UIUtils.initializeDesc(help.desc, wordSum);
        helpList.add(help);

        // Second tab: five formatted entries followed by a version entry.
        helpList2 = new ArrayList<Help>();
        help = new Help();
        help.title = context.getString(R.string.help_2_1);
        help.desc = context.getString(R.string.help_2_1_desc);
        help.desc = UIUtils.initializeDesc(help.desc, wordSum);
        helpList2.add(help);
        help = new Help();
        help.title = context.getString(R.string.help_2_2);
        help.desc = context.getString(R.string.help_2_2_desc);
        help.desc = UIUtils.initializeDesc(help.desc, wordSum);
        helpList2.add(help);
        help = new Help();
        help.title = context.getString(R.string.help_2_3);
        help.desc = context.getString(R.string.help_2_3_desc);
        help.desc = UIUtils.initializeDesc(help.desc, wordSum);
        helpList2.add(help);
        help = new Help();
        help.title = context.getString(R.string.help_2_4);
        help.desc = context.getString(R.string.help_2_4_desc);
        help.desc = UIUtils.initializeDesc(help.desc, wordSum);
        helpList2.add(help);
        help = new Help();
        help.title = context.getString(R.string.help_2_5);
        help.desc = context.getString(R.string.help_2_5_desc);
        help.desc = UIUtils.initializeDesc(help.desc, wordSum);
        helpList2.add(help);
        // 软件版本
        help = new Help();
        help.title = context.getString(R.string.help_2_6);
        // The version text joins two resource strings around UIUtils.getAppVersion() and is not
        // passed through initializeDesc.
        help.desc = new StringBuilder(String.valueOf(context.getString(R.string.help_2_6_desc1)))
        .append(UIUtils.getAppVersion()).append(context.getString(R.string.help_2_6_desc2)).toString() ;
        helpList2.add(help);

        // A restored tab id already equals currentSelectTabId, so force is needed to get past
        // check's early return and install the adapter; with no saved tab the first tab is
        // selected.
        if(currentSelectTabId > 0){
            check(currentSelectTabId, true);
        }else{
            check(R.id.download_radio_downloading, true);
        }
    }

    /**
     * 选中项
     */
    private int currentSelectTabId;

    /**
     * 切换的响应事件
     */
    View.OnClickListener helpTabListener = new View.OnClickListener() {

        // Not forced, so tapping the tab already shown does nothing.
        @Override
        public void onClick(View v) {
            check(v.getId(), false);
        }
    };

    /**
     * 切换UI
     * @param checkedId 选中项的id
     * @param force 是否强制刷新
     */
    private void check(int checkedId, boolean force){
        // Re-selecting the current tab is skipped unless forced, which keeps the list and its
        // marked row untouched.
        if (currentSelectTabId == checkedId && !force) {
            return;
        }
        // A row index belongs to one list, so switching tabs drops it; a forced reselect of the
        // same tab keeps the restored index.
        if(checkedId != currentSelectTabId){
            selPosition = -1;
        }
        // 取消上次选中状态
        if(currentSelectTabId > 0){
            // Clears the previous tab's highlight; 0 means no tab has been selected yet.
            findViewById(currentSelectTabId).setBackgroundDrawable(null);
        }
        // 标记下次选中
        currentSelectTabId = checkedId;
        // 改变选中状态
        findViewById(currentSelectTabId).setBackgroundResource(R.drawable.my_tab_bg);
        // Each switch builds a new adapter, so the marked row is reset unless selPosition carries
        // a restored index into it.
        switch (checkedId) {
            case R.id.download_radio_downloading:
                //本地重新加载
                helpListAdapter = new HelpListAdapter(context, helpList);
                helpListView.setAdapter(helpListAdapter);
                if(selPosition != -1){
                    helpListView.setSelection(selPosition);
                    helpListAdapter.currentPosition = selPosition;
                }
                break;
            case R.id.download_radio_finish:
                helpListAdapter = new HelpListAdapter(context, helpList2);
                helpListView.setAdapter(helpListAdapter);
                if(selPosition != -1){
                    helpListView.setSelection(selPosition);
                    helpListAdapter.currentPosition = selPosition;
                }
                break;
            }

    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		    // Tapping the marked row unmarks it (-1); tapping another row marks that one instead,
		    // so at most one row is marked.
		    if(helpListAdapter.currentPosition == position) {
	            helpListAdapter.currentPosition = -1;
		    }else{
		        helpListAdapter.currentPosition = position;
		    }
		    // Redraws the rows for the new marking and scrolls the tapped row into view.
		    helpListAdapter.notifyDataSetChanged();
		    helpListView.setSelection(position);
		}

    };

    @Override
    public int getCurrentActivityMenuXmlId() {
        return R.menu.menu_help_page;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The adapter's marked row is saved under "contentPosition", which onCreate reads back
        // into selPosition.
        super.onSaveInstanceState(outState);
        // 保存当前选中位置
        outState.putInt("contentPosition", helpListAdapter.currentPosition);
        outState.putInt("currentSelectTabPosition", currentSelectTabId);
    }

}
