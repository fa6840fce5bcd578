package com.alibaba.mobileim.aop;

/**
 * A kit part whose behaviour a plugin (advice) installed on it can change; with no plugin the
 * part runs its default behaviour.
 */
public abstract class AopFragment implements AopContext {
	private Plugin advice;

	@Override
	public void setPlugin(Plugin p) {
		advice = p;
	}

	public boolean hasAdvice() {
		return advice != null;
	}

	public Plugin getAdvice() {
		return advice;
	}

	/** Drops what the part holds. */
	public abstract void onRelease();
}
