/*
 * Forwards margin, elevation and visibility queries to the attached plugin when it implements
 * MarginConfig. Otherwise it answers with fixed defaults: 0 for the three margins and the
 * elevation, and false for visibility. Each getter reads the plugin again through getHandler, so a
 * plugin set later by setPlugin takes effect on the next call.
 */
package com.alibaba.mobileim.aop.fragment;

import com.alibaba.mobileim.aop.Plugin;
import com.alibaba.mobileim.aop.pointcuts.chat.MarginConfig;

public class CounterPointcut extends PointcutBase {

    public CounterPointcut(Object target) {
        super(target);
    }

    /**
     * instanceof is false for null, so a proxy whose plugin was never set also falls through to
     * the 0 default.
     */
    public int getLeftMargin() {
        Plugin plugin = getHandler();
        if (plugin instanceof MarginConfig) {
            return ((MarginConfig) plugin).getLeftMargin();
        }
        return 0;
    }

    public int getRightMargin() {
        Plugin plugin = getHandler();
        if (plugin instanceof MarginConfig) {
            return ((MarginConfig) plugin).getRightMargin();
        }
        return 0;
    }


    public int  getTopMargin() {
        Plugin plugin = getHandler();
        if (plugin instanceof MarginConfig) {
            return ((MarginConfig) plugin).getTopMargin();
        }
        return 0;
    }

    public boolean isVisible() {
        Plugin plugin = getHandler();
        if (plugin instanceof MarginConfig) {
            return ((MarginConfig) plugin).isVisible();
        }
        return false;
    }

    public int getElevation() {
        Plugin plugin = getHandler();
        if (plugin instanceof MarginConfig) {
            return ((MarginConfig) plugin).getElevation();
        }
        return 0;
    }
}
