package com.alibaba.mobileim.gingko.model.tribe;

/**
 * A tribe as the UI shows it: its icon and kind.
 */
public interface Tribe2 {

	/**
	 * URL of the tribe icon, or empty when it has none.
	 */
	String getTribeIcon();

	YWTribeType getTribeType();
}
