package com.cmcc.mv.ui.activity;

import android.os.Handler;
import android.os.Message;

import com.cmcc.mv.cs.model.CacheIndex;

/**
 * Gets the ticket records reply of the balance page (its CacheIndex in obj) and opens the records
 * page with it.
 */
class TicketRecordsHandler extends Handler {
	private final MyAccountDetail detail;

	TicketRecordsHandler(MyAccountDetail detail) {
		this.detail = detail;
	}

	@Override
	public void handleMessage(Message msg) {
		detail.accessNextPage((CacheIndex) msg.obj, MyTicketRecords.class);
	}
}
