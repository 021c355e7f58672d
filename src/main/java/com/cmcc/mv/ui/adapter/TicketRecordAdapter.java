/*
 * Reuses the ticket balance adapter's list, count and item lookup for consumption records and only
 * changes how a row is filled.
 */
package com.cmcc.mv.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Map;

/**
 * 类名称：消费记录列表的适配器。每行显示消费的节目、扣除的点券和消费时间
 */
public class TicketRecordAdapter extends TicketBalanceAdapter {

	public TicketRecordAdapter(Context context, List recordList) {
		super(context, recordList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// First line is the item name, two spaces and the cost with a minus sign; time must be a
		// String or the cast throws.
		Map<String, Object> record = (Map<String, Object>) getItem(position);
		return HelpListAdapter.showRow(mContext, convertView, parent, record.get("name") + "  -" + record.get("cost"),
				(String) record.get("time"));
	}
}
