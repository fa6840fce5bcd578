/*
 * Fixed answers for the contacts page and contact clicks: the page-created hook reports true, both
 * click hooks report false, and no argument is read.
 */
package com.alibaba.mobileim.aop.defaults;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.AopBase;
import com.alibaba.mobileim.aop.AopContext;
import com.alibaba.mobileim.aop.spi.contacts.ContactClickAdvice;
import com.alibaba.mobileim.aop.spi.contacts.ContactsPageAdvice;
import com.alibaba.mobileim.contact.ContactInfo;

/**
 * Aop默认实现
 */
public class DefaultFragmentAop extends AopBase implements ContactsPageAdvice,
        ContactClickAdvice {
    public DefaultFragmentAop(AopContext aopContext) {
        super(aopContext);
    }

    /**
     * The one hook here returning true; the fragment and context are received but never used.
     */
    @Override
    public boolean onContactsPageCreated(Fragment f, Context context) {
        return true;
    }

    @Override
    public boolean onContactClick(Fragment f, ContactInfo info) {
        return false;
    }

    @Override
    public boolean onContactLongClick(Fragment f, ContactInfo info) {
        return false;
    }

}
