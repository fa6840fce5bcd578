package com.alibaba.mobileim.aop;

/**
 * Marker for objects that can be installed on an AopContext; a pointcut host checks which pointcut
 * interfaces the installed plugin implements.
 */
public interface Plugin {
}
