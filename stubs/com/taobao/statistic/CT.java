// Plain stand-in for the control types of the TBS analytics SDK (no registry serves the SDK).
package com.taobao.statistic;

/** Kind of control a click is reported for. */
public enum CT {
	Button
}
