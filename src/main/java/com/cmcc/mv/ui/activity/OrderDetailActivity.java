/*
 * Shows one ordered fee plan and lets the user either enter its channel or cancel the order.
 * setupData takes the Fee from the intent's CacheIndex, and setupView fills the name and
 * description, the latter cut to a length onCreate picks from orientation and SCREEN_TYPE.
 * Cancelling goes through a confirmation dialog with flag 340, then a request handled in
 * doHttpComplete as flushType 39. That handler reports the outcome to the caller through the
 * result intent and closes the page.
 */
package com.cmcc.mv.ui.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cmcc.mobilevideo.R;
import com.cmcc.mv.cs.controller.CacheIndexParcelable;
import com.cmcc.mv.cs.controller.GlobalSetting;
import com.cmcc.mv.cs.model.CacheIndex;
import com.cmcc.mv.cs.model.Fee;
import com.cmcc.mv.ui.other.UIUtils;

public class OrderDetailActivity extends ParentActivity {
	private TextView orderDesc;
	private TextView orderName;
	private Button order_exit;
	private Button order_in;
	private Fee myFee;
	private int wordSum = 64;

	/**
	 * The content_backpage button is relabelled "enter" and opens the ordered channel.
	 * content_nextpage is relabelled "cancel order" and only asks for confirmation; the request is
	 * sent in doConfirmInDialog.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.content_backpage:
				// 进入按钮：进入订购对应的栏目
				UIUtils.accessOrderToChannel(myFee, getString(R.string.order_my_title), OrderDetailActivity.this);
				break;
			case R.id.content_nextpage:
				OrderDetailActivity.this.showConfirmDilaogNoTitle(R.string.dialogContent_cancelOrder, R.drawable.cmcc_dialog_question,
						R.string.dialogConfirm, R.string.dialogCanncel, 340);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 配置每页显示的最大文字数
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			logger.d("Configuration.ORIENTATION_LANDSCAPE");
			if (GlobalSetting.SCREEN_TYPE == 4) {
				wordSum = 120;
			} else if (GlobalSetting.SCREEN_TYPE == 2) {
				wordSum = 112;
			} else if (GlobalSetting.SCREEN_TYPE == 5) {
				wordSum = 104;
			} else if (GlobalSetting.SCREEN_TYPE == 6) {
				wordSum = 80;
			} else if (GlobalSetting.SCREEN_TYPE == 7) {
				wordSum = 136;
			} else {
				wordSum = 96;
			}
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			logger.d("Configuration.ORIENTATION_PORTRAIT");
			if (GlobalSetting.SCREEN_TYPE == 4) {
				// 每页66个字
				wordSum = 66;
			} else if (GlobalSetting.SCREEN_TYPE == 2) {
				wordSum = 66;
			} else if (GlobalSetting.SCREEN_TYPE == 5) {
				wordSum = 62;
			} else if (GlobalSetting.SCREEN_TYPE == 6) {
				wordSum = 66;
			} else if (GlobalSetting.SCREEN_TYPE == 7) {
				wordSum = 78;
			} else {
				wordSum = 62;
			}
		}
		super.onCreate(savedInstanceState);
		super.init(R.layout.p_order_detail);
	}

	@Override
	public int getCurrentActivityMenuXmlId() {
		return R.menu.menu_myorder_page;
	}

	/**
	 * 初始化页面数据处理
	 */
	@Override
	protected void setupData() {
		super.setupData();
		CacheIndex lastPage = ((CacheIndexParcelable) getIntent().getParcelableExtra("intent_to_next_page")).getInfo();
		// setupView dereferences myFee, so it relies on this value being filled first.
		myFee = (Fee) lastPage.mustRemmenberInfo.get("fee_detail");
	}

	/**
	 * 初始化视图构建
	 */
	@Override
	protected void setupView() {
		super.setupView();
		// 视图初始化
		setTitle(R.string.order_title);
		orderDesc = (TextView) findViewById(R.id.my_order_desc);
		orderName = (TextView) findViewById(R.id.title);
		order_in = (Button) findViewById(R.id.content_backpage);
		order_in.setText(R.string.enter);
		order_exit = (Button) findViewById(R.id.content_nextpage);
		order_exit.setText(R.string.order_cancel_order);

		order_in.setOnClickListener(onClickListener);
		order_exit.setOnClickListener(onClickListener);
		orderDesc.setText(UIUtils.initializeDesc(myFee.desc,wordSum));
		orderName.setText(myFee.feeName);
	}

	/**
	 * 处理对话框的确认结果
	 */
	@Override
	public void doConfirmInDialog(int flag) {
		super.doConfirmInDialog(flag);
		// 取消订购确认的处理在此处进行
		if (flag == 340) {
			if (myFee != null) {
				CacheIndex index = new CacheIndex(new StringBuilder().append(myFee.root.baseUrl).append(myFee.root.cancelOrderRoot)
						.append(myFee.paramUrl).toString(), 3, 0,
						39,"action");
				super.sendRequest(index);
			}
		}
	}

	@Override
	protected void doHttpComplete(CacheIndex cache) {
		super.doHttpComplete(cache);
		// 取消订购请求完成
		if (cache.flushType == 39) {
			if ("001".equals((String) cache.dataMap.get("status"))) {
				showMsg(R.string.cancel_order_success);
				// Both outcomes return RESULT_OK, so the caller must tell them apart by the
				// "status" extra: "001" also carries the fee's paramUrl as player_Args, and "002"
				// marks failure.
				setResult(Activity.RESULT_OK, getIntent().putExtra("status", "001").putExtra("player_Args", myFee.paramUrl));
			} else {
				showMsg(R.string.cancel_order_fail);
				setResult(Activity.RESULT_OK, getIntent().putExtra("status", "002"));
			}
			this.finish();
		}
	}

}
