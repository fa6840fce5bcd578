package com.alibaba.mobileim.gingko.model.tribe;

/**
 * A member of a tribe as the server lists it: user id, nick inside the tribe and role.
 */
public class WXTribeMember {

	private final String userId;
	private String tribeNick;
	private String role;

	public WXTribeMember(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}

	public String getTribeNick() {
		return tribeNick;
	}

	public void setTribeNick(String tribeNick) {
		this.tribeNick = tribeNick;
	}

	/**
	 * One of channel.itf.json.TribeMember.ROLE_NORMAL, ROLE_MANAGER or ROLE_HOST.
	 */
	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}
}
