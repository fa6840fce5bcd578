/*
 * Holds a single mutable int count with a plain getter and setter.
 */
package com.alibaba.mobileim.gingko.model.counter;

public class BaseCounter {
	protected int count;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
