/*
 * Start screen that runs three steps in a row: login, a channel-package request, then a
 * recommendation request, and finally opens the index activity. setupView picks the path at
 * launch. If the intent carries a parcel with info, the window is dimmed and the SMS dialog is
 * shown; otherwise login starts at once. doHttpComplete advances the chain by flushType, and
 * packageIndex carries the first result across to the second callback.
 */
package com.cmcc.mobilevideo;

import android.os.Bundle;
import android.view.WindowManager;

import com.cmcc.mv.cs.controller.CacheIndexParcelable;
import com.cmcc.mv.cs.controller.GlobalSetting;
import com.cmcc.mv.cs.model.CacheIndex;
import com.cmcc.mv.ui.activity.ParentActivity;
import com.cmcc.mv.ui.other.Contants;
import com.cmcc.mv.ui.other.UIUtils;

/**
 * 启动页：登录，取频道包和推荐首页数据后进入首页。由短信启动时先显示短信推荐框，确认后continueLogin继续登录。
 * 登录、更新和连接失败的对话框都由ParentActivity处理。
 */
public class StartActivity extends ParentActivity {
	/**
	 * Holds the flushType 2 result until the flushType 3 result arrives; it stays null before
	 * then.
	 */
	private CacheIndex packageIndex = null;
	/**
	 * Non-null only when the launching intent held a parcel with non-null info; it is forwarded to
	 * accessIndexActivity.
	 */
	private CacheIndexParcelable smsParcel = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only status 0 is changed, to 1; any other value is left untouched.
		if (GlobalSetting.CLIENT_CURRENT_STATUS == 0) {
			GlobalSetting.CLIENT_CURRENT_STATUS = 1;
		}
		super.init(R.layout.p_start);
	}

	@Override
	public int getCurrentActivityMenuXmlId() {
		return -100;
	}

	@Override
	protected void setupView() {
		super.setupView();
		UIUtils.changeLoginBg(findViewById(R.id.start_background));
		// The cast assumes the extra under this key is a CacheIndexParcelable.
		smsParcel = (CacheIndexParcelable) getIntent().getParcelableExtra("intent_to_next_page");
		if (smsParcel != null && smsParcel.getInfo() != null) {
			// 短信推荐框显示时启动页变暗，确认后恢复
			WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
			layoutParams.alpha = 0.5F;
			getWindow().setAttributes(layoutParams);
			showSMSDialog(smsParcel.getInfo());
		} else {
			// Reset so that a parcel without info is never forwarded to accessIndexActivity.
			smsParcel = null;
			continueLogin();
		}
	}

	/**
	 * 登录，登录成功后取频道包首页（flushType 2）
	 */
	public void continueLogin() {
		// For the chain to continue, the response to this request must come back with flushType 2.
		sendLoginRequest(new CacheIndex(Contants.PACKAGEURL_IN_LOGIN, 2, 1, 2, "jsp"));
	}

	/**
	 * 频道包首页到达后取推荐首页（flushType 3），两者都到达后进入首页
	 */
	@Override
	protected void doHttpComplete(CacheIndex index) {
		if (index.flushType == 2) {
			packageIndex = index;
			// The second request is sent only after packageIndex is stored, so it is set when the
			// flushType 3 response is handled.
			sendRequest(new CacheIndex(Contants.RECOMMEDURL_IN_LOGIN, 2, 2, 3, "jsp"));
		} else if (index.flushType == 3) {
			accessIndexActivity(index, packageIndex, smsParcel);
		} else {
			// Responses with any other flushType fall through to the parent's handling.
			super.doHttpComplete(index);
		}
	}
}
