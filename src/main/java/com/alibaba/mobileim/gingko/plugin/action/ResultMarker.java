package com.alibaba.mobileim.gingko.plugin.action;

/**
 * 标记调用结果，此接口无任意方法或属性，仅是一个标记接口。
 */
public interface ResultMarker {
}
