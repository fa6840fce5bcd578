package com.alibaba.mobileim.aop.model;

/**
 * What a plugin tells about a message's sender (SenderInfoAdvice); the defaults give none.
 */
public class SenderInfo {
}
