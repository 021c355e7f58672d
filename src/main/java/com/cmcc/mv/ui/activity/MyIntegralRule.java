package com.cmcc.mv.ui.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.TextView;

import com.cmcc.mobilevideo.R;
import com.cmcc.mv.cs.controller.HttpMapParcelable;
import com.cmcc.mv.ui.other.LyricTextUtils;

import java.util.HashMap;

/**
 * 我的积分规则页
 */
public class MyIntegralRule extends ParentActivity {
    private TextView statementView = null;
    
    /**
     * Starting value only; initViews replaces it with R.integer.help_wordSum before it is used.
     */
    private int wordSum = 64;
    
    private HashMap indexMap = null;
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        super.setPageLayout(R.layout.p_my_integral_rule);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setPageLayout(R.layout.p_my_integral_rule);
    }
    
    @Override
    protected final void initViews() {
        super.initViews();
        setTitle(R.string.myaccount);
        wordSum = getResources().getInteger(R.integer.help_wordSum);
        
        statementView = (TextView)findViewById(R.id.my_integral_rule_statement);
        statementView.setText(LyricTextUtils.formatText(
                getString(R.string.my_integral_statement_text), wordSum));
    }

    @Override
    protected final void releaseResources() {
        super.releaseResources();
    }

    @Override
    public final int getMenuResId() {
        return -100;
    }

    @Override
    protected final void setupData(Bundle b) {
        // indexMap is only kept to be saved and restored, and this page reads nothing from it.
        if (b != null) {
            indexMap = ((HttpMapParcelable)b.getParcelable("save_map")).data;
        } else {
            indexMap = (HashMap)pageData.getData().clone();
            
            pageData.release(getClass().getName());
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        HttpMapParcelable map = new HttpMapParcelable();
        map.data = indexMap;
        outState.putParcelable("save_map", map);
    }
}
