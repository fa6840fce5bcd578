/*
 * Looks up a contact by account and user id, stores a Contact, and builds an Android Intent for a
 * contact.
 */
package com.alibaba.mobileim.contact;

import android.content.Intent;

import com.alibaba.mobileim.lib.model.contact.Contact;

/**
 * 联系人提供商接口
 */
public interface ContactProvider {

    public ContactInfo getContact(String accountId, String userId);

    /**
     * 保存联系人信息
     */
    public void saveContact(final Contact contact);

    public Intent createIntent(String accountId, String userId);
}
