package com.alibaba.mobileim.aop.spi.contacts;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.contact.ContactInfo;

/**
 * Click handling on contacts; true consumes the click.
 */
public interface ContactClickAdvice {

	boolean onContactClick(Fragment f, ContactInfo info);

	boolean onContactLongClick(Fragment f, ContactInfo info);
}
