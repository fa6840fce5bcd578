/*
 * Holds one contact's profile fields for the channel layer. Every value is stored and returned as
 * given, except the account, which is kept encoded.
 */
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.wxlib.util.WxStringUtil;

/** 用户信息记录
 */
public class UserInfo {
	/** 用户账号 */
	private String account;
	/** 用户昵称 */
	private String nickname;
	/** 用户签名 */
	private String signature;	
	/** 好友显示备注名 */
	private String remark;
	/** 好友所在组名 */
	private String groupName;
	/** 好友在线状态 */
	private int state;
	/** 好友的会员等级 */
	private int level;

	/** 额外信息 */
	private String extra;

	/**
	 * Passes the stored value through WxStringUtil.decode. The field only ever holds what
	 * setAccount produced with WxStringUtil.encode, so the two calls must stay paired.
	 */
	public String getAccount() {
		return WxStringUtil.decode(account);
	}

	/**
	 * Encodes before storing; no other setter in this class transforms its input.
	 */
	public void setAccount(String account) {
		this.account = WxStringUtil.encode(account);
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}
}
