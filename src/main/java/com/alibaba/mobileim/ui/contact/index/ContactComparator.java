/*
 * Orders searchable contacts for sorting. Null contacts go last, then contacts with an empty nick
 * name, then low-priority ones, and the rest are ordered by nick name under Chinese-locale
 * collation.
 */
package com.alibaba.mobileim.ui.contact.index;

import android.text.TextUtils;

import com.alibaba.mobileim.gingko.model.contact.SearchableContact;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class ContactComparator implements Comparator{
	/**
	 * The collator uses the Chinese locale, so nick names are ordered by that locale's collation
	 * rules rather than by raw char values.
	 */
	private final Collator collator = Collator.getInstance(Locale.CHINA);

	@Override
	public int compare(Object lhs, Object rhs) {
		SearchableContact contact1 = (SearchableContact) lhs;
		SearchableContact contact2 = (SearchableContact) rhs;
		return compareContacts(contact1, contact2);
	}
	
	/**
	 * Each test decides only when the two sides differ. When both nick names are empty it returns
	 * 0 at once and never reaches the priority check.
	 */
	public int compareContacts(SearchableContact contact1, SearchableContact contact2){
		if (null == contact1) {
			return contact2 == null ? 0 : 1;
		} else if (null == contact2) {
			return -1;
		}
		if (TextUtils.isEmpty(contact1.getNickName())){
			return TextUtils.isEmpty(contact2.getNickName()) ? 0 : 1;
		}else if (TextUtils.isEmpty(contact2.getNickName())){
			return -1;
		}
		boolean oneIsLowPriority = contact1.isLowPriority();
		boolean twoIsLowPriority = contact2.isLowPriority();
		if (oneIsLowPriority && !twoIsLowPriority) {
			return 1;
		} else if (!oneIsLowPriority && twoIsLowPriority) {
			return -1;
		} else {
			return collator.compare(contact1.getNickName(), contact2.getNickName());
		}
	}

}
