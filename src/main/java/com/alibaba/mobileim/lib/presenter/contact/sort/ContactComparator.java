/*
 * compare casts both arguments to IWxContact and delegates to compareContacts, so sorting anything
 * else throws ClassCastException.
 */
package com.alibaba.mobileim.lib.presenter.contact.sort;

import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;

import java.text.Collator;
import java.util.Comparator;

public class ContactComparator implements Comparator {
	
	private final Collator collator = Collator.getInstance();

	@Override
	public int compare(Object object1, Object object2) {
		return compareContacts((IWxContact) object1, (IWxContact) object2);
	}

	public int compareContacts(IWxContact model1, IWxContact model2) {
		return 0;

	}

}
