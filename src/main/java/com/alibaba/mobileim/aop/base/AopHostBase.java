package com.alibaba.mobileim.aop.base;

import com.alibaba.mobileim.aop.AopDelegate;

/**
 * Base of hosts (an activity or fragment wrapper) that hand view creation and events to a delegate.
 * The delegate stays null until setDelegate runs, so callers of getDelegate must cope with null.
 */
public abstract class AopHostBase<T> {

	protected final T host;
	private AopDelegate delegate;

	public AopHostBase(T host) {
		this.host = host;
	}

	public void setDelegate(AopDelegate delegate) {
		this.delegate = delegate;
	}

	public AopDelegate getDelegate() {
		return delegate;
	}
}
