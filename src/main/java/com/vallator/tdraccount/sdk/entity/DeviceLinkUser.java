/*
 * Plain public-field record tying an account name to a device ID with an activation flag.
 */
package com.vallator.tdraccount.sdk.entity;

public class DeviceLinkUser {
	public int active; //是否有被激活过
	public String username;//授权过的用户账号名
	public String device_id;//授权过的用户的设备ID
}
