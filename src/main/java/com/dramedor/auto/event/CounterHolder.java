/*
 * Carries one int index in a public field; the static values are not final, so an assignment
 * anywhere changes them.
 */
package com.dramedor.auto.event;

public class CounterHolder {

    public static int DEFAULT_VALUE = 0;

    public static int ONE_VALUE = 1;

    public static int TWO_VALUE = 2;

    public int index;

    public CounterHolder(int index) {
        this.index = index;
    }
}
