/*
 * Builds an Android Intent from an account id and a user id.
 */
package com.alibaba.mobileim.contact;

import android.content.Intent;

public interface IntentFactory {
    public Intent createIntent(String accountId, String userId);
}
