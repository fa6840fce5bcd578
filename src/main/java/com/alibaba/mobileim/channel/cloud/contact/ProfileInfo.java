/*
 * Mutable holder for one user's profile fields, filled by ProfileCallback from JSON.
 */
package com.alibaba.mobileim.channel.cloud.contact;

public class ProfileInfo {
    public String iconUrl;
    public String nick;
    public String userId;
    public String taobaoId;
    public String mobile;
    public String email;
}
