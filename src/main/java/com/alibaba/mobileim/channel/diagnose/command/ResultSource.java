/*
 * Single-method source of a value of type T, produced by get.
 */
package com.alibaba.mobileim.channel.diagnose.command;

/**
 * 结果填充器
 *
 */
public interface ResultSource<T> {
    T get();
}
