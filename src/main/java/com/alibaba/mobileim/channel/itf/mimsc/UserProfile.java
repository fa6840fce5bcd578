/*
 * Holds a user's name, avatar URL, signature, address and update time. Only name is kept in
 * WxStringUtil-encoded form, encoded by setName and decoded by getName. The other fields pass
 * through unchanged.
 */
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.wxlib.util.WxStringUtil;

public class UserProfile {
	private String name;
    private String avatarUrl;
    private String signature;
    private String address;
    private long updateTime;
    
    public String getName() {
    	return WxStringUtil.decode(name);
    }
    
    public void setName(String value) {
    	this.name = WxStringUtil.encode(value);
    }
    
    public String getAvatarUrl() {
    	return avatarUrl;
    }
    
    public void setAvatarUrl(String value) {
    	this.avatarUrl = value;
    }
    
    public String getSignature() {
    	return signature;
    }
    
    public void setSignature(String value) {
    	this.signature = value;
    }
    
    public String getAddress() {
    	return address;
    }
    
    public void setAddress(String value) {
    	this.address = value;
    }
    
    public long getUpdateTime() {
    	return updateTime;
    }
    
    public void setUpdateTime(long value) {
    	this.updateTime = value;
    }

}
