/*
 * Orders contacts by the first entry of getNames(). Null contacts and contacts with an empty first
 * name go last. Names whose first character passes AppInitializer.isAsciiLetter come before names
 * whose first character fails it. Next, the default-locale Collator compares the first characters,
 * and ties are settled by nick name.
 */
package com.alibaba.mobileim.ui.contactsort;

import android.text.TextUtils;

import com.alibaba.mobileim.gingko.presenter.contact.IContact;
import com.alibaba.mobileim.utility.AppInitializer;

import java.text.Collator;
import java.util.Comparator;

public class ContactNameComparator implements Comparator {

    private final Collator collator;

    public ContactNameComparator() {
        collator = Collator.getInstance();
    }

    @Override
	public int compare(Object a, Object b) {
        return compareContacts((IContact) a, (IContact) b);
    }
    
    public int compareContacts(IContact a, IContact b) {
        // Only element 0 of getNames() is read, so the array must be non-empty for every non-null
        // contact.
        if (a == null || TextUtils.isEmpty(a.getNames()[0])) {
            if (b != null && !TextUtils.isEmpty(b.getNames()[0])) {
                return 1;
            } else {
                return 0;
            }
        } else if (b == null || TextUtils.isEmpty(b.getNames()[0])) {
            return -1;
        } else {
            // 比较名称
            boolean isAEnglish = AppInitializer.isAsciiLetter(a.getNames()[0].charAt(0));
            boolean isBEnglish = AppInitializer.isAsciiLetter(b.getNames()[0].charAt(0));
            if (!isAEnglish) {
                if(isBEnglish) {
                    return 1;
                }
            } else if (!isBEnglish) {
                return -1;
            }
            // Only the first characters are compared here. For example, "Alice" and "Adam" both
            // reduce to "A", giving 0, so their nick names decide.
            int result = collator.compare(String.valueOf(a.getNames()[0].charAt(0)),
                    String.valueOf(b.getNames()[0].charAt(0)));
            if (result != 0)
                return result;
            // A null nick name sorts after a non-null one, and two null nick names compare equal.
            if (a.getNickName() == null)
                if (b.getNickName() == null)
                    return 0;
                else
                    return 1;
            if (b.getNickName() == null)
                return -1;
            else
                return collator.compare(a.getNickName(), b.getNickName());
        }
    }

}
