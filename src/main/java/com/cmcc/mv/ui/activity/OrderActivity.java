/*
 * Lets the user choose one fee plan for a product and submit an order for it. setupView reads the
 * fee list from the intent's CacheIndex, reorders it, drops per-use fees for live playback, and
 * builds one radio button per fee, with the button's id equal to its index in fees.
 * currentFeePosition is shared by the radio clicks, the confirm button, rotation restore and
 * refreshCurrentPage. doHttpComplete handles the order response with flushType 34: it either moves
 * on and finishes, or, on status 022, rebuilds the page through refreshCurrentPage with the
 * returned fees.
 */
package com.cmcc.mv.ui.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cmcc.mobilevideo.R;
import com.cmcc.mv.cs.controller.CacheIndexParcelable;
import com.cmcc.mv.cs.controller.GlobalSetting;
import com.cmcc.mv.cs.model.CacheIndex;
import com.cmcc.mv.cs.model.Fee;
import com.cmcc.mv.cs.model.Player;
import com.cmcc.mv.ui.other.UIUtils;

import java.util.List;

/**
 * 订购页面
 * 
 */
public class OrderActivity extends ParentActivity {
	private RadioGroup radioGroup;
	private Button confirm;
	private TextView orderDesc;
	private TextView orderName;
	private int currentFeePosition = 0;

	private CacheIndex playIndex = null;
	private List<Fee> fees;
	private boolean isLive = false;
	/**
	 * Characters of fee description per page, picked in onCreate from orientation and SCREEN_TYPE;
	 * for example, landscape with type 8 gives 136. The 64 default stays only for other
	 * orientations.
	 */
	private int wordSum = 64;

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
				wordSum = 124;
			} else if (GlobalSetting.SCREEN_TYPE == 8) {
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
				wordSum = 66;
			} else if (GlobalSetting.SCREEN_TYPE == 8) {
				wordSum = 66;
			} else {
				wordSum = 62;
			}
		}
		super.onCreate(savedInstanceState);
		// Restores the selected fee index across recreation, read back under the same
		// "oder_option" key that onSaveInstanceState writes, so setupView preselects the same
		// button.
		if (savedInstanceState != null) {
			currentFeePosition = savedInstanceState.getInt("oder_option");
		}
		super.init(R.layout.p_order);
	}

	@Override
	public int getCurrentActivityMenuXmlId() {
		return -100;
	}

	/**
	 * 初始化视图构建
	 */
	@Override
	public void setupView() {
		super.setupView();
		setTitle(R.string.order);
		// 获取playindex以获得player类型和直播栏目列表
		playIndex = ((CacheIndexParcelable) getIntent().getParcelableExtra("intent_to_next_page")).getInfo();
		// Player playType 2 or 3 marks live content, which later removes the per-use fee option.
		if (playIndex != null && playIndex.mustRemmenberInfo != null) {
			if (playIndex.mustRemmenberInfo.get("player_Args") != null) {
				Player tpPlayer = (Player) playIndex.mustRemmenberInfo.get("player_Args");
				if (tpPlayer.playType == 2 || tpPlayer.playType == 3) {
					isLive = true;
				}
			}
		}
		fees = (List<Fee>) playIndex.dataMap.get("orderList");
		orderDesc = (TextView) findViewById(R.id.order_desc);
		orderName = (TextView) findViewById(R.id.title);
		orderName.setText((String) playIndex.dataMap.get("productUnitName"));
		confirm = (Button) findViewById(R.id.order_confirm);
		radioGroup = (RadioGroup) findViewById(R.id.order_radio_group);
		// Slots are fixed by feeType: "15" goes to 0, "0" to 1, "1" to 2. For example, fees of
		// types 1, 15, 0 become 15, 0, 1. Any other type is dropped, and if two fees share a type
		// the later one wins.
		Fee[] fes = new Fee[3];
		// 排序，按大单，包月，按次的顺序排列
		for (int j = 0; j < fees.size(); j++) {
			if ("15".equals(fees.get(j).feeType))
				fes[0] = fees.get(j);
			else if ("0".equals(fees.get(j).feeType))
				fes[1] = fees.get(j);
			else if ("1".equals(fees.get(j).feeType))
				fes[2] = fees.get(j);
		}
		// The same list object is cleared and refilled in slot order, skipping empty slots, so
		// indices stay contiguous and match the radio ids.
		fees.clear();
		for (int k = 0; k < 3; k++) {
			if (fes[k] != null)
				fees.add(fes[k]);
		}
		// 直播不提供按次订购
		for (int i = 0; i < fees.size(); i++) {
			if(fees.get(i).feeType.equals("1")&& isLive){
				fees.remove(fees.get(i));
				break;
			}
		}

		for (int i = 0; i < fees.size(); i++) {
			RadioButton rb = new RadioButton(context);
			// 该机型使用较小的内边距和间距
			if (GlobalSetting.SCREEN_TYPE == 6) {
				rb.setPadding(22, 0, 0, 0);
			} else {
				rb.setPadding(60, 0, 0, 0);
			}
			RadioGroup.LayoutParams rl = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
			if (GlobalSetting.SCREEN_TYPE == 6) {
				rl.bottomMargin = 5;
			} else {
				rl.bottomMargin = 15;
			}

			rb.setLayoutParams(rl);
			// 设置此button在group中的id
			rb.setId(i);
			// 点击触发对应按钮的信息切换，使用不同的图片来表现是否被选中
			rb.setButtonDrawable(R.drawable.radio_u);
			rb.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					logger.d(v.getId());
					// Records the choice, shows that fee's description cut to wordSum, and resets
					// every button's drawable before marking this one, so exactly one looks
					// selected.
					currentFeePosition = v.getId();
					logger.d(currentFeePosition);
					orderDesc.setText(UIUtils.initializeDesc(fees.get(currentFeePosition).desc,wordSum));
					for (int j = 0; j < radioGroup.getChildCount(); j++) {
						RadioButton temp = (RadioButton) radioGroup.getChildAt(j);
						temp.setButtonDrawable(R.drawable.radio_u);
					}
					((RadioButton) v).setButtonDrawable(R.drawable.radio_s);
				}
			});
			// 取对应的数值表现在信息里面
			int price = 0;
			if (fees.get(i).price != null)
				try {
					// Price is divided by 100 with integer division, so "250" shows 2. A
					// non-numeric price is logged and shows 0.
					price = Integer.valueOf(fees.get(i).price) / 100;
				} catch (Exception e) {
					logger.e(e);
				}

			// 判断feetype显示大单、包月还是按次
			if (fees.get(i).feeType.equals("15"))
				rb.setText(context.getString(R.string.order_by_big) + price
						+ context.getString(R.string.order_price_month_unit));
			else if (fees.get(i).feeType.equals("0"))
				rb.setText(context.getString(R.string.order_by_month) + price
						+ context.getString(R.string.order_price_month_unit));
			else
				//按次
				rb.setText(context.getString(R.string.order_by_times) + price
						+ context.getString(R.string.order_price_times_unit));
			radioGroup.addView(rb);

			// Only the button at currentFeePosition starts selected, and only its description is
			// shown.
			if (i == currentFeePosition) {
				rb.setButtonDrawable(R.drawable.radio_s);
				orderDesc.setText(UIUtils.initializeDesc(fees.get(i).desc,wordSum));
				rb.requestFocus();
			}
		}
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int position = currentFeePosition;
				// Guards against a stale index, for example position 0 when the fee list is empty.
				if (position >= fees.size())
					return;
				// Order URL is baseUrl + orderRoot + paramUrl + PLAYER_ARGS_END from the chosen
				// fee.
				String url = new StringBuilder().append(fees.get(position).root.baseUrl)
						.append(fees.get(position).root.orderRoot).append(fees.get(position).paramUrl)
						.append(GlobalSetting.PLAYER_ARGS_END).toString();
				CacheIndex ck = new CacheIndex(url, 3, 8,
						34,"action");
				// 将播放参数等信息传递给订购结果
				ck.mustRemmenberInfo.put("player_Args", playIndex.mustRemmenberInfo.get("player_Args"));
				ck.mustRemmenberInfo.put("media_type", playIndex.flushType);
				ck.mustRemmenberInfo.put("content", playIndex.mustRemmenberInfo.get("content"));
				ck.mustRemmenberInfo.put("collect_name", playIndex.mustRemmenberInfo.get("collect_name"));
				// 下载item
				if (playIndex.mustRemmenberInfo.containsKey("downloadItem")) {
					ck.mustRemmenberInfo.put("downloadItem", playIndex.mustRemmenberInfo.get("downloadItem"));
				}
				OrderActivity.this.sendRequest(ck);

			}
		});
	}

	/**
	 * 刷新当前页面
	 * 用新的订购数据重新初始化
	 */
	public void refreshCurrentPage(CacheIndex index) {
		// The old flushType is copied onto the new index because doHttpComplete and the confirm
		// button read playIndex.flushType as the media type. Without this copy it would keep the
		// response's 34, and the 11/16/17/30 branches would never match.
		int mediaType = playIndex.flushType;
		playIndex = index;
		playIndex.flushType = mediaType;
		if (playIndex != null && playIndex.mustRemmenberInfo != null) {
			if (playIndex.mustRemmenberInfo.get("player_Args") != null) {
				Player tpPlayer = (Player) playIndex.mustRemmenberInfo.get("player_Args");
				if (tpPlayer.playType == 2 || tpPlayer.playType == 3) {
					isLive = true;
				}
			}
		}
		fees = (List<Fee>) playIndex.dataMap.get("orderList");
		orderName.setText((String) playIndex.dataMap.get("productUnitName"));
		Fee[] fes = new Fee[3];
		for (int j = 0; j < fees.size(); j++) {
			if ("15".equals(fees.get(j).feeType))
				fes[0] = fees.get(j);
			else if ("0".equals(fees.get(j).feeType))
				fes[1] = fees.get(j);
			else if ("1".equals(fees.get(j).feeType))
				fes[2] = fees.get(j);
		}
		fees.clear();
		for (int k = 0; k < 3; k++) {
			if (fes[k] != null)
				fees.add(fes[k]);
		}
		for (int i = 0; i < fees.size(); i++) {
			if(fees.get(i).feeType.equals("1")&& isLive){
				fees.remove(fees.get(i));
				break;
			}
		}
		// A saved index past the shorter new list falls back to the first fee.
		if (currentFeePosition >= fees.size())
			currentFeePosition = 0;
		// Old buttons are removed first so ids 0..n-1 again line up with the rebuilt fee list.
		radioGroup.removeAllViews();
		for (int i = 0; i < fees.size(); i++) {
			RadioButton rb = new RadioButton(context);
			// 该机型使用较小的内边距和间距
			if (GlobalSetting.SCREEN_TYPE == 6) {
				rb.setPadding(22, 0, 0, 0);
			} else {
				rb.setPadding(60, 0, 0, 0);
			}
			RadioGroup.LayoutParams rl = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
			if (GlobalSetting.SCREEN_TYPE == 6) {
				rl.bottomMargin = 5;
			} else {
				rl.bottomMargin = 15;
			}

			rb.setLayoutParams(rl);
			rb.setId(i);// 设置此button在group中的id
			rb.setButtonDrawable(R.drawable.radio_u);
			rb.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					logger.d(v.getId());
					currentFeePosition = v.getId();
					logger.d(currentFeePosition);
					orderDesc.setText(UIUtils.initializeDesc(fees.get(currentFeePosition).desc,wordSum));
					for (int j = 0; j < radioGroup.getChildCount(); j++) {
						RadioButton temp = (RadioButton) radioGroup.getChildAt(j);
						temp.setButtonDrawable(R.drawable.radio_u);
					}
					((RadioButton) v).setButtonDrawable(R.drawable.radio_s);
				}
			});
			int price = 0;
			if (fees.get(i).price != null)
				try {
					price = Integer.valueOf(fees.get(i).price) / 100;
				} catch (Exception e) {
					logger.e(e);
				}
			if (fees.get(i).feeType.equals("15"))
				rb.setText(context.getString(R.string.order_by_big) + price
						+ context.getString(R.string.order_price_month_unit));
			else if (fees.get(i).feeType.equals("0"))
				rb.setText(context.getString(R.string.order_by_month) + price
						+ context.getString(R.string.order_price_month_unit));
			else
				rb.setText(context.getString(R.string.order_by_times) + price
						+ context.getString(R.string.order_price_times_unit));
			radioGroup.addView(rb);
			if (i == currentFeePosition) {
				rb.setButtonDrawable(R.drawable.radio_s);
				orderDesc.setText(UIUtils.initializeDesc(fees.get(i).desc,wordSum));
				rb.requestFocus();
			}
		}
		// The confirm listener is set again, but it reads the fields playIndex and fees, which now
		// hold the refreshed data.
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int position = currentFeePosition;
				if (position >= fees.size())
					return;
				String url = new StringBuilder().append(fees.get(position).root.baseUrl)
						.append(fees.get(position).root.orderRoot).append(fees.get(position).paramUrl)
						.append(GlobalSetting.PLAYER_ARGS_END).toString();
				CacheIndex ck = new CacheIndex(url, 3, 8,
						34,"action");
				ck.mustRemmenberInfo.put("player_Args", playIndex.mustRemmenberInfo.get("player_Args"));
				ck.mustRemmenberInfo.put("media_type", playIndex.flushType);
				ck.mustRemmenberInfo.put("content", playIndex.mustRemmenberInfo.get("content"));
				ck.mustRemmenberInfo.put("collect_name", playIndex.mustRemmenberInfo.get("collect_name"));
				// 下载item
				if (playIndex.mustRemmenberInfo.containsKey("downloadItem")) {
					ck.mustRemmenberInfo.put("downloadItem", playIndex.mustRemmenberInfo.get("downloadItem"));
				}
				OrderActivity.this.sendRequest(ck);
			}
		});
	}


	/**
	 * 请求完成回调
	 */
	@Override
	protected void doHttpComplete(CacheIndex cache) {
		super.doHttpComplete(cache);
		// Status "001" means success. Media types 11, 16 and 17 open the media page with the
		// player args, type 30 hands the result to the download handler, and the page then closes.
		// "022" keeps the page and rebuilds it from the returned data. Any other status, or a null
		// dataMap, only shows the failure message.
		if (cache.flushType == 34) {
			if (cache.dataMap != null) {
				String ordertype = (String) cache.dataMap.get("status");
				if ("001".equals(ordertype)) {
					showMsg(R.string.order_success);
					if (playIndex.flushType == 11 || playIndex.flushType == 17
							|| playIndex.flushType == 16) {
						cache.mustRemmenberInfo.put("player_Args", playIndex.mustRemmenberInfo.get("player_Args"));
						goToMediaPage(cache);
					} else if (playIndex.flushType == 30) {
						UIUtils.doDownloadResult(cache, OrderActivity.this);
					}
					this.finish();
				} else if ("022".equals(ordertype)) {
					showMsg(R.string.big_order_next_valid);
					refreshCurrentPage(cache);
				} else {
					showMsg(R.string.order_fail);
				}
			} else {
				showMsg(R.string.order_fail);
			}
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under "oder_option" so onCreate can restore the selection.
		outState.putInt("oder_option", currentFeePosition);
	}

}
