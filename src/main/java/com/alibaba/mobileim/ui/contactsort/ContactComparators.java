/*
 * Holds shared comparator instances for contact sorting, plus a factory for a Chinese-locale
 * Collator. nameComparator orders ContactEntry objects by id with a collator from that factory.
 * The other three fields are single shared instances of the comparator classes in this package.
 */
package com.alibaba.mobileim.ui.contactsort;

import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.alibaba.mobileim.gingko.model.contact.ContactModel;
import com.alibaba.mobileim.gingko.presenter.contact.ContactEntry;
import com.alibaba.mobileim.gingko.presenter.contact.IContact;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class ContactComparators {
	
	private static final String TAG = "a";
	
    public static final Comparator<ContactEntry> nameComparator = new Comparator() {

        private final Collator collator = createCollator();

        @Override
        public int compare(Object a, Object b) {
            return compareEntries((ContactEntry) a, (ContactEntry) b);
        }

        // Entries that are null or have a null id sort after entries with an id, and two such
        // entries compare equal. Example: ids "b" and null give -1, so "b" comes first.
        public int compareEntries(ContactEntry lhs, ContactEntry rhs) {
            if (lhs == null || lhs.getId() == null) {
                if (rhs != null && rhs.getId() != null) {
                    return 1;
                } else {
                    return 0;
                }
            } else {
                if (rhs == null || rhs.getId() == null) {
                    return -1;
                } else {
                    return collator.compare(lhs.getId(), rhs.getId());
                }
            }
        }
    };

    public static final Comparator<IContact> wxContactComparator = new WxContactComparator();
    
    public static final Comparator<ContactModel> contactModelComparator = new ContactModelComparator();
    
    public static final Comparator<IContact> contactNameComparator = new ContactNameComparator();
    
    public static Collator createCollator() {
    	Collator collator;
    	try {
    		// If creating the Chinese-locale collator throws, the exception is logged and the
    		// default-locale collator is returned instead.
    		collator = Collator.getInstance(Locale.CHINA);
		} catch (Exception e) {
			DiagnosticLog.warnThrowable(TAG, e);
			collator = Collator.getInstance();
		}
    	return collator;
    }

}
