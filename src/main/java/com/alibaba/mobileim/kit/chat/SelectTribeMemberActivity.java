/*
 * Shows a tribe's members for picking and returns the choice to the caller through setResult.
 * onCreate wires the list and the done button, then asks the account's tribe service for the
 * members. The reply is moved to the UI thread and turned into Member rows, each with a shown name
 * and a pinyin. The rows are sorted, and only then are the adapter's sections rebuilt. The adapter
 * shares the members list itself, so each change to it is followed by a notify, and both ways out
 * go through finishWith.
 */
package com.alibaba.mobileim.kit.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.AccountManager;
import com.alibaba.mobileim.channel.util.ImUtils;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.contact.ContactInfo;
import com.alibaba.mobileim.gingko.model.contact.TribeMember;
import com.alibaba.mobileim.gingko.model.tribe.WXTribeMember;
import com.alibaba.mobileim.gingko.presenter.tribe.TribeService;
import com.alibaba.mobileim.kit.chat.adapter.TribeMemberSectionAdapter;
import com.alibaba.mobileim.kit.chat.chatpage.BaseChatPresenter;
import com.alibaba.mobileim.ui.contactsort.ContactComparators;
import com.alibaba.mobileim.utility.PinyinUtil;
import com.alibaba.mobileim.utility.ResourceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The tribe member picker (the @ of a tribe chat): the members of the tribe EXTRA_TRIBE_ID as the
 * account's tribe service lists them, sorted and sectioned by the pinyin of their names
 * (TribeMemberSectionAdapter). A tap returns the member; with EXTRA_MULTI_SELECT a tap ticks it and
 * the done button returns the ticked ones: RESULT_OK with EXTRA_USER_IDS and EXTRA_NICKS (lists).
 * When the members cannot be loaded the screen says so and returns nothing.
 */
public class SelectTribeMemberActivity extends Activity {
	public static final String EXTRA_TRIBE_ID = BaseChatPresenter.EXTRA_TRIBE_ID;
	public static final String EXTRA_MULTI_SELECT = "multiSelect";
	public static final String EXTRA_USER_IDS = "selectedUserIds";
	public static final String EXTRA_NICKS = "selectedNicks";

	/**
	 * The same list instance is handed to the adapter, so it is cleared and refilled in place,
	 * never replaced.
	 */
	private final List<TribeMember> members = new ArrayList<TribeMember>();
	private TribeMemberSectionAdapter adapter;
	private boolean multiSelect;
	private TextView stateView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(id("layout", "aliwx_select_tribe_member"));
		// Read once here; it decides both what a tap does and whether the done button shows.
		multiSelect = getIntent().getBooleanExtra(EXTRA_MULTI_SELECT, false);
		stateView = (TextView) findViewById(id("id", "aliwx_tribe_member_state"));
		ListView list = (ListView) findViewById(id("id", "aliwx_tribe_member_list"));
		adapter = new TribeMemberSectionAdapter(this, members);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each entry is a Member built in showMembers. In multi-select mode its selected
				// flag is flipped and the rows redrawn.
				Member member = (Member) members.get(position);
				if (multiSelect) {
					member.selected = !member.selected;
					adapter.notifyDataSetChanged();
				} else {
					// A single tap returns a one-element list, so the caller reads the same extras
					// in both modes.
					List<TribeMember> one = new ArrayList<TribeMember>();
					one.add(member);
					finishWith(one);
				}
			}
		});
		View done = findViewById(id("id", "aliwx_select_done"));
		done.setVisibility(multiSelect ? View.VISIBLE : View.GONE);
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ticked members come back in the sorted list order; with none ticked the result
				// is RESULT_OK with two empty lists.
				List<TribeMember> ticked = new ArrayList<TribeMember>();
				for (TribeMember m : members) {
					if (m.isSelected()) {
						ticked.add(m);
					}
				}
				finishWith(ticked);
			}
		});
		// A missing tribe id becomes 0.
		loadMembers(getIntent().getLongExtra(EXTRA_TRIBE_ID, 0));
	}

	public boolean isMultiSelect() {
		return multiSelect;
	}

	private void loadMembers(long tribeId) {
		TribeService tribes = AccountManager.getInstance().getTribeManager();
		// Without a tribe service there is nothing to load from, so the failure text shows at
		// once.
		if (tribes == null) {
			showFailed();
			return;
		}
		tribes.loadMembers(tribeId, new CallbackListener() {
			@Override
			public void onSuccess(final Object... result) {
				// Both callbacks switch to the UI thread before touching the list or the state
				// text.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// result[0] is the list of WXTribeMember that the service reports.
						showMembers((List<?>) result[0]);
					}
				});
			}

			@Override
			public void onError(int code, String info) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showFailed();
					}
				});
			}

			@Override
			public void onProgress(int progress) {
			}
		});
	}

	private void showMembers(List<?> list) {
		members.clear();
		for (Object o : list) {
			WXTribeMember m = (WXTribeMember) o;
			ContactInfo contact = AccountManager.getInstance().findContact(m.getUserId());
			// The name shown falls back from the tribe nick to the contact's nick to the short
			// user id, skipping null and empty values at each step.
			String name = m.getTribeNick();
			if (name == null || name.length() == 0) {
				name = contact != null && contact.getNickName() != null && contact.getNickName().length() > 0
						? contact.getNickName() : ImUtils.getShortUserId(m.getUserId());
			}
			members.add(new Member(m.getUserId(), name, contact == null ? null : contact.getAvatarUrl()));
		}
		// Sorting comes before reloadSections, so the sections are built from the final order.
		Collections.sort(members, ContactComparators.contactNameComparator);
		adapter.reloadSections();
		adapter.notifyDataSetChanged();
		// Also hides a failure message shown earlier.
		stateView.setVisibility(View.GONE);
	}

	private void showFailed() {
		stateView.setText(id("string", "aliwx_tribe_member_load_failed"));
		stateView.setVisibility(View.VISIBLE);
	}

	private void finishWith(List<TribeMember> chosen) {
		ArrayList<String> ids = new ArrayList<String>();
		// ids and nicks are filled in the same order, so index i of both lists is the same member.
		ArrayList<String> nicks = new ArrayList<String>();
		for (TribeMember m : chosen) {
			ids.add(m.getUserId());
			nicks.add(m.getShowName());
		}
		setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_USER_IDS, ids)
				.putStringArrayListExtra(EXTRA_NICKS, nicks));
		finish();
	}

	private int id(String type, String name) {
		return ResourceUtil.getIdentifier(this, type, name);
	}

	/** A member row: its user id, the name shown (tribe nick, contact nick or user id) and its pinyin. */
	static class Member implements TribeMember {
		private final String userId;
		private final String name;
		private final String avatarUrl;
		private final String[] pinyins;
		/**
		 * Flipped by the tap handler in multi-select mode and read back through isSelected.
		 */
		boolean selected;

		Member(String userId, String name, String avatarUrl) {
			this.userId = userId;
			this.name = name;
			this.avatarUrl = avatarUrl;
			StringBuilder pinyin = new StringBuilder();
			// Each character adds only its first reading, and a character with no reading adds
			// nothing, so the pinyin can be shorter than the name or empty.
			for (int i = 0; i < name.length(); i++) {
				List<String> readings = PinyinUtil.getPinyins(name.charAt(i));
				if (readings != null && !readings.isEmpty()) {
					pinyin.append(readings.get(0));
				}
			}
			// This one-element array is returned for the pinyin, the pinyin with tone and the
			// names alike.
			pinyins = new String[] { pinyin.toString() };
		}

		@Override
		public boolean isSelected() {
			return selected;
		}

		@Override
		public String getId() {
			return userId;
		}

		@Override
		public String[] getPinyins() {
			return pinyins;
		}

		@Override
		public String[] getPinyinsWithTone() {
			return pinyins;
		}

		@Override
		public String getShowName() {
			return name;
		}

		@Override
		public String[] getNames() {
			return pinyins;
		}

		@Override
		public int getContactLevel() {
			return 0;
		}

		@Override
		public String getUserId() {
			return userId;
		}

		@Override
		public String getNickName() {
			return name;
		}

		@Override
		public String getAvatarUrl() {
			return avatarUrl;
		}

		@Override
		public String getSignature() {
			return null;
		}
	}
}
