/*
 * Defines integer action codes plus a callback that answers or posts work for an action; ACTION_4
 * to ACTION_6 reuse the values 1 to 3.
 */
package com.alibaba.mobileim.utility;

public interface ActionCallback {
    public static final int ACTION_1 = 1;
    public static final int ACTION_2 = 2;
    public static final int ACTION_3 = 3;
    public static final int ACTION_4 = 1;
    public static final int ACTION_5 = 2;
    public static final int ACTION_6 = 3;
    public static final int ACTION_7 = 4;
    public static final int ACTION_8 = 5;
    public Object invoke(int action,Object ...param);
    public void post(int action, Object obj, Runnable runnable);
}
