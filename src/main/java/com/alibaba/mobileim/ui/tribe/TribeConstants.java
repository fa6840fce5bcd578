/*
 * Shared string constants for tribe screens: lowercase key values such as tribe_id and action
 * names, plus three fixed Chinese labels for admin and kick actions.
 */
package com.alibaba.mobileim.ui.tribe;

public class TribeConstants {
	public static final String tribeId="tribe_id";
	public static final String tribeType="tribe_type";
	public static final String tribeOp="tribe_op";
	public static final String tribeJoin="tribe_join";
	public static final String tribeInvite="tribe_invite";
	/**
	 * Display labels meaning set as admin, cancel admin, and kick out of the group.
	 */
	public static final String setAdminLabel="设为管理员";
	public static final String cancelAdminLabel="取消管理员";
	public static final String kickOutLabel="踢出群";
	public static final String tribeCreate="tribe_create";
	public static final String tribeEdit="tribe_edit";
	public static final String tribeNick="tribe_nick";
}
