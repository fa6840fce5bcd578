/*
 * Read-only identity: account id, app key and display name.
 */
package com.alibaba.mobileim.contact;

public interface IdentityInfo {

    public String getAccountId();

    public String getAppKey();

    public String getDisplayName();
}
