/*
 * Orders contact models for an ascending sort: nulls go last, then models with empty nicknames,
 * then pinned models before unpinned ones, with nicknames compared last by Chinese-locale
 * collation. compare casts raw Objects, so anything that is not a ContactModel throws
 * ClassCastException.
 */
package com.alibaba.mobileim.ui.contactsort;

import android.text.TextUtils;

import com.alibaba.mobileim.gingko.model.contact.ContactModel;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class ContactModelComparator implements Comparator {

    private final Collator collator;

    public ContactModelComparator() {
        // Locale.CHINA collation orders nicknames by that locale's rules rather than by raw char
        // codes.
        collator = Collator.getInstance(Locale.CHINA);
    }

    public int compare(Object a, Object b) {
        return compareContactModels((ContactModel) a, (ContactModel) b);
    }

    public int compareContactModels(ContactModel a, ContactModel b) {
        // A null model sorts after any non-null one, so [null, A] becomes [A, null].
        if (a == null) {
            if (b == null)
                return 0;
            else
                return 1;
        } else if (b == null) {
            return -1;
        } else {
            // 比较名称
            if (TextUtils.isEmpty(a.getNickName())) {
                // Two empty nicknames compare equal even if only one model is pinned, so pinning
                // only matters once both nicknames are set.
                if (TextUtils.isEmpty(b.getNickName()))
                    return 0;
                else
                    return 1;
            } else if (TextUtils.isEmpty(b.getNickName())) {
                return -1;
            } else {
                boolean aPinned = a.isPinned();
                boolean bPinned = b.isPinned();
                // Returning -1 puts a pinned model before every unpinned one in an ascending sort.
                // Within each group, nicknames decide the order.
                if (aPinned && !bPinned) {
                    return -1;
                } else if (!aPinned && bPinned) {
                    return 1;
                }
                // Reached only when both models have the same pinned state and neither nickname is
                // empty.
                return collator.compare(a.getNickName(), b.getNickName());
            }
        }
    }

}
