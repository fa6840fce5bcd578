/*
 * Holds the wrapped target and the plugin passed in through AopContext.setPlugin. Subclasses read
 * the plugin via getHandler, which returns null until setPlugin has run.
 */
package com.alibaba.mobileim.aop.fragment;

import com.alibaba.mobileim.aop.AopContext;
import com.alibaba.mobileim.aop.Plugin;

public class PointcutBase<P> implements AopContext {

    public static final String TAG = "PointcutManager";
    protected final P target; 
    private Plugin handler;

    public PointcutBase(P target) {
        this.target = target;
    } 

    @Override
    public void  setPlugin(Plugin p) {
        this.handler = p;
    }

    public Plugin getHandler() {
        return this.handler;
    }
}
