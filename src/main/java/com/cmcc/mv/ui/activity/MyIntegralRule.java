/*
 * Shows the points rule page: a fixed statement string passed through UIUtils.initializeDesc with
 * a word count taken from resources. indexMap holds no page data. It starts empty and is only
 * carried through saved state.
 */
package com.cmcc.mv.ui.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.TextView;

import com.cmcc.mobilevideo.R;
import com.cmcc.mv.cs.controller.HttpMapParcelable;
import com.cmcc.mv.ui.other.UIUtils;

import java.util.HashMap;

/**
 * 我的积分规则页
 */
public class MyIntegralRule extends ParentActivity {
    private TextView statementView = null;
    
    /**
     * Starting value only; setupView replaces it with R.integer.help_wordSum before it is used.
     */
    private int wordSum = 64;
    
    private HashMap indexMap = null;
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        super.init(R.layout.p_my_integral_rule);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupData runs before init so indexMap exists. A null bundle gives an empty map.
        setupData(savedInstanceState);
        super.init(R.layout.p_my_integral_rule);
    }
    
    @Override
    protected final void setupView() {
        super.setupView();
        setTitle(R.string.myaccount);
        // The word count comes from resources so it can differ by configuration, and it is read on
        // each setupView.
        wordSum = getResources().getInteger(R.integer.help_wordSum);
        
        statementView = (TextView)findViewById(R.id.my_integral_rule_statement);
        statementView.setText(UIUtils.initializeDesc(
                getString(R.string.my_integral_statement_text), wordSum));
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final int getCurrentActivityMenuXmlId() {
        return -100;
    }

    protected final void setupData(Bundle b) {
        if (b != null) {
            indexMap = ((HttpMapParcelable)b.getParcelable("save_map")).data;
        } else {
            indexMap = new HashMap();
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // indexMap goes under "save_map", where setupData looks for it on restore.
        super.onSaveInstanceState(outState);
        
        HttpMapParcelable map = new HttpMapParcelable();
        map.data = indexMap;
        outState.putParcelable("save_map", map);
    }
}
