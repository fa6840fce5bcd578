/*
 * Lists numeric cloud error codes as int constants, each named after its own value, in groups from
 * 50001 to 60000. The class holds no logic; the codes mean something only to code that compares
 * reply codes against them.
 */
package com.alibaba.mobileim.channel.cloud.a;

/**
 * 错误码定义类
 */
public class CloudErrorCodes {

	/**
	 * The 50xxx group has gaps: 50008 to 50012 have no constant.
	 */
	public static final int CLOUD_ERROR_50001 = 50001;
	
	public static final int CLOUD_ERROR_50002 = 50002;
	
	public static final int CLOUD_ERROR_50003 = 50003;
	
	public static final int CLOUD_ERROR_50004 = 50004;
	
	public static final int CLOUD_ERROR_50005 = 50005;
	
	public static final int CLOUD_ERROR_50006 = 50006;
	
	public static final int CLOUD_ERROR_50007 = 50007;
	
	public static final int CLOUD_ERROR_50013 = 50013;
	
	public static final int CLOUD_ERROR_50014 = 50014;
	
	public static final int CLOUD_ERROR_50015 = 50015;

	public static final int CLOUD_ERROR_50016 = 50016;
	
	public static final int CLOUD_ERROR_50017 = 50017;
	
	public static final int CLOUD_ERROR_50018 = 50018;

	public static final int CLOUD_ERROR_60000 = 60000;
	
	public static final int CLOUD_ERROR_51000 = 51000;
	
	public static final int CLOUD_ERROR_51001 = 51001;
	
	public static final int CLOUD_ERROR_51002 = 51002;
	
	public static final int CLOUD_ERROR_51003 = 51003;

	public static final int CLOUD_ERROR_51004 = 51004;
	
	public static final int CLOUD_ERROR_51005 = 51005;
	
	public static final int CLOUD_ERROR_55000 = 55000;
	
	public static final int CLOUD_ERROR_55001 = 55001;
	
	public static final int CLOUD_ERROR_55002 = 55002;
	
	public static final int CLOUD_ERROR_55003 = 55003;
	
	public static final int CLOUD_ERROR_55004 = 55004;
	
	/**
	 * Likewise, 55005 to 55008 have no constant.
	 */
	public static final int CLOUD_ERROR_55009 = 55009;
	
	public static final int CLOUD_ERROR_55010 = 55010;
	
	
}
