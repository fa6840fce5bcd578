/*
 * Declares the logging hooks the library calls: a bare numeric code, a variable list of values,
 * and a message tied to an integer partner id.
 */
package com.alibaba.wxlib.util;

public interface Logger {
	
	/**
	 * Interface fields are implicitly public static final.
	 */
	public int KIND_0 = 0;
	public int KIND_1 = 1;
	public int KIND_2 = 2;
	public int KIND_3 = 3;
	public int KIND_4 = 4;
	public int KIND_5 = 5;
	public int KIND_6 = 6;
	public int KIND_7 = 7;
	public int KIND_8 = 8;
	public int KIND_9 = 9;
	public int KIND_10 = 10;
	public int KIND_11 = 11;
	public int KIND_12 = 12;
	public int KIND_13 = 13;
	public int KIND_15 = 15;
	public int KIND_254 = 254;
	public int KIND_255 = 255;
	
    public void logCode(int code);

    public void logValues(Object... values);

    public void logMessage(int partner, String message);
}
