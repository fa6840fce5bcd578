/*
 * Finds a contact by user id alone and builds its profile Intent.
 */
package com.alibaba.mobileim.contact;

import android.content.Intent;

public interface ContactResolver {
    public ContactInfo findContact(final String userId);
    public Intent createProfileIntent(final String userId);
}
