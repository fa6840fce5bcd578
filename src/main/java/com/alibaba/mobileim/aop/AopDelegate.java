package com.alibaba.mobileim.aop;

/**
 * Marker for objects an AopHostBase hands its work to; the host checks which advice interfaces the
 * delegate implements.
 */
public interface AopDelegate {
}
