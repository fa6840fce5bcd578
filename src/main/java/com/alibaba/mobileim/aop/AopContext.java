package com.alibaba.mobileim.aop;

/**
 * A host that dispatches its hooks to one installed plugin.
 */
public interface AopContext {

	/**
	 * Installs the plugin; it replaces any plugin installed before.
	 */
	void setPlugin(Plugin p);
}
