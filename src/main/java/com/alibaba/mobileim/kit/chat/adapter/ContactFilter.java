/*
 * Narrows a contact list to the entries whose display name or pinyin contains a typed string.
 * Source lists are registered through the addList methods, which can sort them first, and are kept
 * in sourceLists. That list is locked on every add, clear and scan, because Filter runs
 * performFiltering on a worker thread. performFiltering collects matches from each source list in
 * order through matchContacts, and publishResults then replaces the contents of the caller's
 * contacts list with those matches.
 */
package com.alibaba.mobileim.kit.chat.adapter;

import android.text.TextUtils;
import android.widget.Filter;

import com.alibaba.mobileim.gingko.model.contact.Contact;
import com.alibaba.mobileim.ui.contactsort.ContactComparators;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ContactFilter extends Filter {
	private final List<List<? extends Contact>> sourceLists;
	/**
	 * Output list that publishResults empties and refills; it is never searched itself.
	 */
	private List<Contact> contacts;

	public void setContacts(List<Contact> contacts) {
		this.contacts = contacts;
	}

	public ContactFilter(List<Contact> contacts) {
		this.sourceLists = new ArrayList<List<? extends Contact>>();
		this.contacts = contacts;
	}

	public void addList(List<? extends Contact> list, boolean shouldSort) {
		if (shouldSort) {
			Collections.sort(list, ContactComparators.contactNameComparator);
		}

		synchronized (this.sourceLists) {
			this.sourceLists.add(list);
		}
	}

	public void addListWithComparator(List<? extends Contact> list,
			boolean shouldSort, Comparator comparator) {
		if (shouldSort) {
			Collections.sort(list, comparator);
		}

		synchronized (this.sourceLists) {
			this.sourceLists.add(list);
		}
	}

	public void addSortedList(List<? extends Contact> list) {
		addList(list, true);
	}

	public void addListWithComparator(List<? extends Contact> list,
			Comparator comparator) {
		addListWithComparator(list, true, comparator);
	}

	public void clearLists() {
		synchronized (this.sourceLists) {
			this.sourceLists.clear();
		}
	}

	/**
	 * Returns the internal list itself, not a copy, so reading or changing it bypasses the lock
	 * the other methods take.
	 */
	public List<List<? extends Contact>> getLists() {
		return this.sourceLists;
	}

	protected Filter.FilterResults performFiltering(CharSequence constraint) {
		Filter.FilterResults results = new Filter.FilterResults();

		// A null or empty constraint leaves values null and count zero, and publishResults then
		// empties the output list. A search with no matches has the same effect.
		if (!TextUtils.isEmpty(constraint)) {
			String filterString = constraint.toString().toLowerCase(Locale.getDefault()).trim();
			List<Contact> matches = new ArrayList<Contact>();
			synchronized (this.sourceLists) {
				for (List<? extends Contact> l : this.sourceLists) {
					matchContacts(matches, l, filterString);
				}
			}
			if (matches.size() > 0) {
				results.values = matches;
				results.count = matches.size();
			}
		}
		return results;
	}

	public static void matchContacts(List<Contact> matches,
			List<? extends Contact> contacts, String filterString) {
		if (contacts == null || matches == null) {
			return;
		}

		if (!TextUtils.isEmpty(filterString)) {
			// The trimmed copy only rejects whitespace-only filters. Matching below uses
			// filterString as given, and only the show name is lowercased.
			String trimedFilter = filterString.trim();
			if (!TextUtils.isEmpty(trimedFilter)) {

				// Duplicate ids are skipped only within one source list, because this set is new
				// on each call. A contact held in two lists can be added twice.
				Set<String> userIdSet = new HashSet<String>();
				for (Contact contact : contacts) {
					if (userIdSet.contains(contact.getId())) {
						continue;
					}
					userIdSet.add(contact.getId());

					String nick_lowerCase = "";
					if (contact.getShowName() != null) {
						nick_lowerCase = contact.getShowName().toLowerCase(
								Locale.getDefault());
					}
					String[] original = null;
					if (contact.getPinyins() != null) {
						original = contact.getPinyins();
					}
					String[] pinYinWithTone = null;
					if (contact.getPinyinsWithTone() != null) {
						pinYinWithTone = contact.getPinyinsWithTone();
					}
					// Pinyins are tried only when the name misses and both arrays are non-empty
					// and the same length. For example, filter "zh" with pinyins {"zhang","san"}
					// matches at index 0 and stops.
					if (nick_lowerCase.contains(filterString)) {
						matches.add(contact);
					} else if (original != null && original.length > 0
							&& pinYinWithTone != null
							&& original.length == pinYinWithTone.length) {
						int n = original.length;
						for (int i = 0; i < n; i++) {
							if ((original[i] != null && original[i]
									.contains(filterString))
									|| (pinYinWithTone[i] != null && pinYinWithTone[i]
											.contains(filterString))) {
								matches.add(contact);
								break;
							}
						}
					}
				}
			}
		}
	}

	@Override
	protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
		contacts.clear();
		if (results.values != null) {
			// values is only ever set by performFiltering, and always to a List<Contact>.
			contacts.addAll((List<Contact>) results.values);
		}
	}
}
