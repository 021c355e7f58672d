/*
 * Shows the user's ticket balance, a tip text and a list of balance entries, with a link that
 * requests ticket records. On a fresh start, onCreate sends the balance request, and the page
 * layout is built only when doHttpComplete receives the reply with flushType 47 and feeds it
 * through setupData. After a restore, the saved map supplies balanceRoot and the request is
 * skipped. The records link leads to requestTicketRecords, whose reply with flushType 48 is passed
 * to balanceHandler as a message.
 */
package com.cmcc.mv.ui.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.mobilevideo.R;
import com.cmcc.mv.cs.controller.HttpMapParcelable;
import com.cmcc.mv.cs.model.CacheIndex;
import com.cmcc.mv.cs.model.Root;
import com.cmcc.mv.ui.adapter.TicketBalanceAdapter;
import com.cmcc.mv.ui.other.Contants;

import java.util.HashMap;
import java.util.List;

/**
 * 我的账户详情页
 */
public class MyAccountDetail extends ParentActivity {
    private TextView recordsLinkView = null;
    private TextView balanceView = null;
    private TextView tipView = null;
    private ListView ticketListView = null;
    
    private List balanceList = null;
    private TicketBalanceAdapter ticketAdapter = null;
    
    /**
     * Page state written in onSaveInstanceState. setupData replaces it from the saved bundle or
     * from the balance reply.
     */
    private HashMap indexMap = new HashMap();
    Root balanceRoot = null;
    
    /**
     * Set only by requestTicketRecords. onDestroy uses it to tell whether balanceHandler may still
     * hold records messages.
     */
    CacheIndex balanceTask = null;

    /** the balance reply: this page's data */
    CacheIndex pageData = null;
    
    private View.OnClickListener clickListener = new TicketRecordsClickListener(this);

    Handler balanceHandler = new TicketRecordsHandler(this);

    /**
     * Requests the ticket records only when the root and its recordsPath are known, and otherwise
     * does nothing. Replies go to balanceHandler (doHttpComplete).
     */
    static void requestTicketRecords(MyAccountDetail detail) {
        if (detail.balanceRoot != null && detail.balanceRoot.recordsPath != null) {
            String url = detail.balanceRoot.baseUrl + detail.balanceRoot.recordsPath;
            detail.logger.d("------------->>>" + url);
            detail.balanceTask = new CacheIndex(url, 3, 21, 48, "jsp");
            detail.sendRequest(detail.balanceTask);
        }
    }

    /**
     * 返回菜单资源ID
     */
    @Override
    public final int getCurrentActivityMenuXmlId() {
        return R.menu.menu_ticket_balance_page;
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        super.init(R.layout.p_my_account);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state is read before the check below, so a restored balanceRoot skips the balance
        // request.
        if (savedInstanceState != null) {
            setupData(savedInstanceState);
        }
        if (balanceRoot == null) {
            // No balance yet: the content server is asked for it, and its reply shows the page.
            initActivity();
            sendRequest(new CacheIndex(Contants.SERVER_TICKET_BALANCE_URL, 3, 17, 47, "jsp"));
        } else {
            super.init(R.layout.p_my_account);
        }
    }

    @Override
    protected void doHttpComplete(CacheIndex index) {
        super.doHttpComplete(index);
        // flushType 47 stores the reply, fills the fields and builds the layout. Type 48 is posted
        // to balanceHandler with what 48 and the CacheIndex as its object.
        if (index.flushType == 47) {
            pageData = index;
            setupData(null);
            super.init(R.layout.p_my_account);
        } else if (index.flushType == 48) {
            balanceHandler.sendMessage(balanceHandler.obtainMessage(48, index));
        }
    }
    
    @Override
    protected final void setupView() {
        super.setupView();
        setTitle(R.string.myaccount);
        String tip = null;
        
        tipView = (TextView)findViewById(R.id.my_ticket_tip_text);
        // The tip falls back to the my_ticket_tip string when there is no root or the root has no
        // tip.
        if (balanceRoot != null) {
            if (balanceRoot.tip == null) {
                tip = getString(R.string.my_ticket_tip);
            } else {
                tip = balanceRoot.tip;
            }
            tipView.setText(tip);
        } else {
            tipView.setText(getString(R.string.my_ticket_tip));
        }
        
        balanceView = (TextView)findViewById(R.id.my_ticket_balance_value);
        // The balance shows "0.0" when there is no root or the root has no balance.
        if (balanceRoot != null) {
            String bal = balanceRoot.balance;
            if (bal == null) {
                bal = "0.0";
            }
            balanceView.setText(bal);
        } else {
            balanceView.setText("0.0");
        }
        
        recordsLinkView = (TextView)findViewById(R.id.my_ticket_records_link);
        recordsLinkView.setOnClickListener(clickListener);
       
        tip = getString(R.string.my_ticket_records_link_txt);
        recordsLinkView.setText(tip);
        
        ticketListView = (ListView)findViewById(R.id.my_ticket_listview);
        // A null or empty list hides the list view and shows the base no-data view with the
        // my_ticket_no_records text.
        if (balanceList == null || balanceList.size() == 0) {
            ticketListView.setVisibility(View.GONE);
            TextView info = (TextView)findViewById(R.id.no_data_text);
            info.setText(R.string.my_ticket_no_records);
            super.showNoData();
        } else {
            ticketAdapter = new TicketBalanceAdapter(context, balanceList);
            ticketListView.setAdapter(ticketAdapter);
        }
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        if (balanceTask != null) {
            // removeCallbacksAndMessages(null) drops every queued message and callback, so no
            // queued records reply is delivered after destroy.
            balanceHandler.removeCallbacksAndMessages(null);
        }
    }
    
    protected final void setupData(Bundle b) {
        // Saved state wins over pageData. A fresh start copies the balance reply's map.
        if (b != null) {
            indexMap = ((HttpMapParcelable)b.getParcelable("save_map")).data;
        } else {
            indexMap = new HashMap(pageData.dataMap);
        }
        // Either entry may be absent; the field then stays null and setupView falls back to
        // defaults.
        if (indexMap.containsKey("myTicketBalanceList")) {
            if (indexMap.get("myTicketBalanceList") != null) {
                balanceList = (List)indexMap.get("myTicketBalanceList");
            }
        }
        
        if (indexMap.containsKey("myTicketBalanceListRoot")) {
            if (indexMap.get("myTicketBalanceListRoot") != null) {
                balanceRoot = (Root)indexMap.get("myTicketBalanceListRoot");
            }
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // indexMap goes under "save_map", and onCreate hands it back to setupData on restore.
        super.onSaveInstanceState(outState);
        
        HttpMapParcelable map = new HttpMapParcelable();
        map.data = indexMap;
        outState.putParcelable("save_map", map);
    }
    
}
