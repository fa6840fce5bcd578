/*
 * Holds one public compile-time switch, enabled, fixed at true.
 */
package com.alibaba.config;

public final class Flags
{
    public static final boolean enabled = true;

}
