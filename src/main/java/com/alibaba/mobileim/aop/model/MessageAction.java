package com.alibaba.mobileim.aop.model;

/**
 * An action a plugin offers in a chat (MessageActionAdvice); the defaults offer none.
 */
public class MessageAction {
}
