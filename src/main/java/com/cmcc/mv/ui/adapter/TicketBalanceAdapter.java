/*
 * Shows each ticket map as a two-line row built by HelpListAdapter.showRow, which is also handed
 * the convertView for reuse. The maps are read by the keys name, value and expire;
 * TicketRecordAdapter reuses this class's list handling and reads its own keys.
 */
package com.cmcc.mv.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cmcc.mobilevideo.R;

import java.util.List;
import java.util.Map;

/**
 * 类名称：点券余额列表的适配器。每行显示点券名称、余额和有效期；元素是XmlUtils按标签名存放的Map
 */
public class TicketBalanceAdapter extends BaseAdapter {

	protected Context mContext = null;
	private List<Map<String, Object>> mTicketList = null;

	/**
	 * The raw List is taken unchecked, so every element must be a Map or getView fails with
	 * ClassCastException.
	 */
	public TicketBalanceAdapter(Context context, List ticketList) {
		mContext = context;
		mTicketList = ticketList;
	}

	@Override
	public int getCount() {
		return mTicketList.size();
	}

	@Override
	public Object getItem(int position) {
		return mTicketList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, Object> ticket = mTicketList.get(position);
		// First line is the name and value joined by two spaces; second line is the expiry
		// formatted into the my_ticket_expire string.
		return HelpListAdapter.showRow(mContext, convertView, parent, ticket.get("name") + "  " + ticket.get("value"),
				mContext.getString(R.string.my_ticket_expire, ticket.get("expire")));
	}
}
