/*
 * Throws an Error in debuggable builds when the expected version differs from the hard-coded one.
 */
package com.alibaba.mobileim.utility;

import com.alibaba.wxlib.util.SysUtil;

/**
 * 用于检测版本
 * 
 */
public final class VersionChecker {
	
	/**
	 * @param expectedVersion 期望版本
	 */
	public final static void  checkVersion(String expectedVersion){
		// Release builds skip the check entirely.
		if(!SysUtil.isDebuggable()){
			return;
		}
		String version = "1.9.5";
		if(!version.equals(expectedVersion)){
			throw new java.lang.Error("\u9519\u8bef\u63d0\u793a: IMCore.jar \u7248\u672c\u4e0d\u5339\u914d,当前版本为:" + version + ", 请获取目标版本:" + expectedVersion);
		}
	}
}
