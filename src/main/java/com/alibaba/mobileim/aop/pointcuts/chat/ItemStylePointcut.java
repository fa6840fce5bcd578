/*
 * Style contract whose methods take no arguments. It covers size bounds, offsets, text size and
 * colour, an icon view, and click, long-click and enabled flags.
 */
package com.alibaba.mobileim.aop.pointcuts.chat;

import android.view.View;

public interface ItemStylePointcut {
    int getMinWidth();
    int getMinHeight();
    boolean isLongClickable();
    int getMaxWidth();
    boolean isEnabled();
    int getTextSize();
    int getTextColor();
    View getIconView();
    int getLeftOffset();
    int getTopOffset();
    int getRightOffset();
    boolean isClickable();
}
