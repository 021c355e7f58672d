/*
 * Lists the phone's contact numbers for multiple choice and returns the chosen ones to the caller.
 * setupData reads number and display name from the contacts provider, sorted by name, into
 * contacts. setupView wraps that same list in a multiple-choice adapter. The confirm button joins
 * the checked rows with commas into the "indent_contact" result and finishes.
 */
package com.cmcc.mv.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cmcc.mobilevideo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 从通讯录中选择推荐的号码。返回的"indent_contact"为逗号分隔的"号码[姓名]"
 */
public class ContactActivity extends ParentActivity {
	private ListView contactListView;
	/**
	 * Each entry is a number with spaces and dashes removed, followed by its name in brackets;
	 * list positions in the ListView equal indices here.
	 */
	private List<String> contacts = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.init(R.layout.p_contact);
	}

	@Override
	public int getCurrentActivityMenuXmlId() {
		return -100;
	}

	@Override
	protected void setupData() {
		Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER,
						ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME }, null, null,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String number = cursor.getString(0);
				if (number != null) {
					// Example: number "010-1234 5678" with name Home becomes "01012345678[Home]";
					// a null name gives "[null]", and rows with a null number are skipped.
					contacts.add(number.replace(" ", "").replace("-", "") + "[" + cursor.getString(1) + "]");
				}
			}
			cursor.close();
		}
	}

	@Override
	public void setupView() {
		super.setupView();
		setTitle(R.string.contact_title);
		contactListView = (ListView) findViewById(R.id.contact_list);
		contactListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		contactListView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_multiple_choice, contacts));
		// With no contacts, the no-data view is shown, and confirm then returns an empty string.
		if (contacts.isEmpty()) {
			showNoData();
		}
		findViewById(R.id.contact_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StringBuilder persons = new StringBuilder();
				SparseBooleanArray checked = contactListView.getCheckedItemPositions();
				// Walking contact indices in order keeps the result in list order; for example,
				// checking rows 0 and 2 of a, b, c gives "a,c".
				for (int i = 0; i < contacts.size(); i++) {
					if (checked.get(i)) {
						if (persons.length() > 0) {
							persons.append(",");
						}
						persons.append(contacts.get(i));
					}
				}
				setResult(RESULT_OK, new Intent().putExtra("indent_contact", persons.toString()));
				finish();
			}
		});
	}
}
