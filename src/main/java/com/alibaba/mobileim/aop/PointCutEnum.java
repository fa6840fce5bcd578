package com.alibaba.mobileim.aop;

/**
 * The places a plugin can be installed.
 */
public enum PointCutEnum {
	CHATTING_FRAGMENT_UI_POINTCUT
}
