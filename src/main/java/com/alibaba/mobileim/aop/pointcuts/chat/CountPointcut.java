/*
 * Plugin contract exposing a single integer count with no arguments.
 */
package com.alibaba.mobileim.aop.pointcuts.chat;

import com.alibaba.mobileim.aop.Plugin;

public interface CountPointcut extends Plugin {
    int getCount();
}
