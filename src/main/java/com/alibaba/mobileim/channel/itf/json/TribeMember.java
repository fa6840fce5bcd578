/*
 * Plain holder for one member's uid, nick and role, as TribeMembersPacket reads them from a member
 * list reply; the ROLE_ constants hold the normal, manager and host role strings.
 */
package com.alibaba.mobileim.channel.itf.json;

public class TribeMember{
	public static final String ROLE_NORMAL="normal";
	public static final String ROLE_MANAGER="manager";
	public static final String ROLE_HOST="host";
	private String uid;
	private String nick;
	private String role;
	
	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}	
}
