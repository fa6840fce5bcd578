package com.alibaba.mobileim.aop.spi.contacts;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Told when the contacts page is created.
 */
public interface ContactsPageAdvice {

	boolean onContactsPageCreated(Fragment f, Context context);
}
