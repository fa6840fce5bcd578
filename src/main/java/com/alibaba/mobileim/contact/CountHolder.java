/*
 * Holds a count set by setCount, 0 until then, and returns it from getTitle.
 */
package com.alibaba.mobileim.contact;

public class CountHolder implements ExtendedContact {

    private int count;

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public int getTitle() {
        return count;
    }
}
