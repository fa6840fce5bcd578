/*
 * Holds four int edges that the constructor takes in left, top, right, bottom order, even though
 * the getters are declared in a different order. Values are stored as given, with no ordering
 * enforced between them. For example, new RectHolder(10, 20, 110, 70) gives right minus left = 100
 * and bottom minus top = 50, but swapped arguments would give negative results.
 */
package com.dramedor.auto.event;

public class RectHolder {
    private int left;
    private int top;
    private int right;
    private int bottom;

    public RectHolder(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public int getBottom() {
        return bottom;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }

    public int getRight() {
        return right;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }
}
