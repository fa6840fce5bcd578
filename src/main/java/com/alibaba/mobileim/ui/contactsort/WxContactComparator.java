/*
 * Adds a rank check in front of the ContactNameComparator ordering, applied only when both
 * contacts are IWxContact. Equal ranks, or any contact that is not an IWxContact, fall through to
 * the name ordering.
 */
package com.alibaba.mobileim.ui.contactsort;

import com.alibaba.mobileim.gingko.presenter.contact.IContact;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;

public class WxContactComparator extends ContactNameComparator {
    
    public int compare(Object a, Object b) {
        return compareContacts((IContact) a, (IContact) b);
    }
    
    @Override
    public int compareContacts(IContact a, IContact b) {
        // lower rank sorts first
        if (a instanceof IWxContact && b instanceof IWxContact) {
            IWxContact wxA = (IWxContact) a;
            IWxContact wxB = (IWxContact) b;
            if (wxA.getRank() < wxB.getRank()) {
                return -1;
            } else if (wxA.getRank() > wxB.getRank()) {
                return 1;
            }
        }
        return super.compareContacts(a, b);
    }
    
}
