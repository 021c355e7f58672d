package com.cmcc.mv.ui.activity;

import android.view.View;

/**
 * The records link of the ticket balance page: asks for the ticket records.
 */
class TicketRecordsClickListener implements View.OnClickListener {
	private final MyAccountDetail detail;

	TicketRecordsClickListener(MyAccountDetail detail) {
		this.detail = detail;
	}

	@Override
	public void onClick(View v) {
		MyAccountDetail.requestTicketRecords(detail);
	}
}
