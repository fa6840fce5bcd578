package com.alibaba.mobileim.aop;

/**
 * Base of the advice implementations: a plugin and delegate created for one AopContext.
 */
public abstract class AopBase implements Plugin, AopDelegate {

	protected final AopContext aopContext;

	public AopBase(AopContext aopContext) {
		this.aopContext = aopContext;
	}

	public AopContext getAopContext() {
		return aopContext;
	}
}
