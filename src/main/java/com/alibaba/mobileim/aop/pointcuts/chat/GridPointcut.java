/*
 * Contract supplying grid dimensions as column and row counts, plus X and Y offsets.
 */
package com.alibaba.mobileim.aop.pointcuts.chat;

public interface GridPointcut {
    int getColumnCount();
    int getOffsetY();
    int getOffsetX();
    int getRowCount();
}
