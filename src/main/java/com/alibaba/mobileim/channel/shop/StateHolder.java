/*
 * Settable Stateful whose getTitle returns the last setState value, initially 0 (STATE_NONE).
 */
package com.alibaba.mobileim.channel.shop;

public class StateHolder implements Stateful {

	private int state;
	
	protected StateHolder() {
		
	}
	
	public void setState(int state) {
		this.state = state;
	}
	
	@Override
	public int getTitle() {
		return state;
	}
}
