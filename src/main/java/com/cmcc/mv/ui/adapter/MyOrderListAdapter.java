/*
 * Shows each Fee of the given list as a row with its name and price, and turns taps on a row's
 * name or detail view into messages on the given handler. Click listeners are attached only when a
 * row is inflated. One shared listener tells the two views apart by id, so a new clickable view in
 * the layout must also be handled there.
 */
package com.cmcc.mv.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cmcc.mobilevideo.R;
import com.cmcc.mv.cs.model.Fee;

import java.util.List;

/**
 * 类名称：我的订购列表适配器。点击名称发送what=1（处理菜单），点击详情发送what=2（订购详情），都带被点击的view
 */
public class MyOrderListAdapter extends BaseAdapter {

	/**
	 * The list and handler are held as passed in, not copied, so changes the caller makes to the
	 * list show after notifyDataSetChanged.
	 */
	private Context mContext = null;
	private List<Fee> mFeeList = null;
	private Handler handler;

	public MyOrderListAdapter(Context context, List<Fee> feeList, Handler handler) {
		mContext = context;
		mFeeList = feeList;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return mFeeList.size();
	}

	@Override
	public Object getItem(int position) {
		return mFeeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Only a freshly inflated row gets listeners; a recycled convertView already carries them
		// from when it was made.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.a_my_order_list_adapter, parent, false);
			view.findViewById(R.id.my_order_adapter_name).setOnClickListener(onClickListener);
			view.findViewById(R.id.my_order_adapter_detail).setOnClickListener(onClickListener);
		}
		// Name and price are rewritten on every call because a recycled row still shows the fee it
		// held before; a null price is shown as empty text.
		Fee fee = mFeeList.get(position);
		((TextView) view.findViewById(R.id.my_order_adapter_name)).setText(fee.feeName);
		((TextView) view.findViewById(R.id.my_order_adapter_price)).setText(fee.price == null ? "" : fee.price);
		return view;
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The message's obj is the tapped view, not the Fee, so the receiver must work out the
			// row from the view. Any id other than the name's, here the detail view, gives what=2.
			handler.sendMessage(handler.obtainMessage(v.getId() == R.id.my_order_adapter_name ? 1 : 2, v));
		}
	};
}
