/*
 * Fails fast in debuggable builds when the caller's expected IMCore version differs from the
 * bundled one; release builds skip the check.
 */
package com.alibaba.mobileim.channel.util;

import com.alibaba.wxlib.util.SysUtil;

/**
 * 检查imcore.jar是否正确，在debug下确认当前的版本和要求的版本一致
 */
public final class ImCoreVersionChecker {

	public final static void checkVersion(String imcoreVersion){
		if(SysUtil.isDebuggable()){
			if(!"1.9.5".equals(imcoreVersion)){
				// Throws Error rather than an Exception, so ordinary catch (Exception) blocks do
				// not swallow the mismatch.
				throw new Error("错误提示: IMCore.jar 版本不匹配,当前版本为:1.9.5, 请获取目标版本:"+imcoreVersion);
			}
		}
	}
}
