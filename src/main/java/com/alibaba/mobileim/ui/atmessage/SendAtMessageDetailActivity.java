package com.alibaba.mobileim.ui.atmessage;

import android.app.Activity;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.mobileim.ui.atmessage.adapter.ContactAdapter;
import com.alibaba.mobileim.utility.ResourceUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One @-message the user sent: its text (extra EXTRA_CONTENT) and the members it mentions
 * (extra EXTRA_CONTACTS: ids with their 8-letter prefix), each with portrait and name
 * (ContactAdapter; names from extra EXTRA_NAMES, prefixed id to name).
 */
public class SendAtMessageDetailActivity extends Activity {
	public static final String EXTRA_CONTENT = "content";
	public static final String EXTRA_CONTACTS = "contacts";
	public static final String EXTRA_NAMES = "names";

	private HashMap<String, String> contactNames = new HashMap<String, String>();

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getIdentifier(this, "layout", "aliwx_send_at_msg_detail_activity"));
		Serializable names = getIntent().getSerializableExtra(EXTRA_NAMES);
		if (names instanceof HashMap) {
			contactNames = (HashMap<String, String>) names;
		}
		((TextView) findViewById(ResourceUtil.getIdentifier(this, "id", "send_at_msg_detail_content")))
				.setText(getIntent().getStringExtra(EXTRA_CONTENT));
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		ArrayList<String> contacts = getIntent().getStringArrayListExtra(EXTRA_CONTACTS);
		if (contacts != null) {
			for (String id : contacts) {
				Map<String, String> row = new HashMap<String, String>();
				row.put(ContactAdapter.PORTRAIT_KEY, id);
				row.put(ContactAdapter.CONTACT_ID_KEY, id);
				rows.add(row);
			}
		}
		((GridView) findViewById(ResourceUtil.getIdentifier(this, "id", "send_at_msg_detail_contacts")))
				.setAdapter(new ContactAdapter(this, rows));
	}

	/** The names of the mentioned members (prefixed id to name). */
	public HashMap<String, String> getContactNames() {
		return contactNames;
	}
}
