/*
 * Logs a view hierarchy depth-first through DiagnosticLog. For a group it logs the group, then
 * each direct child, then recurses into each child using that child's index as its position; plain
 * views get a single line.
 */
package com.alibaba.mobileim.utility;

import android.view.View;
import android.view.ViewGroup;

import com.alibaba.mobileim.channel.util.DiagnosticLog;

public class ViewTreeDumper {
    public static final String TAG = "s";

    public static void dumpViewTree(View v, int position, String tag) {
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            int childCount = group.getChildCount();
            DiagnosticLog.debug(tag, "Father " + position + " " + v.toString() + " child num = " + childCount + " id = " + v.getId());
            for (int i = 0; i < childCount; i++) {
                View child = group.getChildAt(i);
                DiagnosticLog.debug(tag, "child " + i + " " + child.toString() + " id = " + child.getId());
            }
            DiagnosticLog.debug(tag, "Father " + position + " enter childs");
            // A child therefore appears twice: once in its parent's list and again on its own
            // visit, where a leaf logs an is view line.
            for (int i = 0; i < childCount; i++)
                dumpViewTree(group.getChildAt(i), i, tag);
        } else {
            DiagnosticLog.debug(tag, "child " + position + " is view = " + v.toString() + " id = " + v.getId());
        }
    }
}
