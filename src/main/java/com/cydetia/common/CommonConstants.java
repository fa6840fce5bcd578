/*
 * Holds a shared sentinel, -1, marking a value as invalid.
 */
package com.cydetia.common;

public class CommonConstants {

    public static final int INVALID_VALUE = -1;

}
