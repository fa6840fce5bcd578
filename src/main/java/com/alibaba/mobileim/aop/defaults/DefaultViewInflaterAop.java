/*
 * Placeholder PageViewAdvice: createPageView ignores its fragment, context and inflater and
 * returns null, so no page view is inflated here.
 */
package com.alibaba.mobileim.aop.defaults;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.mobileim.aop.AopBase;
import com.alibaba.mobileim.aop.AopContext;
import com.alibaba.mobileim.aop.spi.page.PageViewAdvice;

/**
 * Aop默认实现
 */
public class DefaultViewInflaterAop extends AopBase implements PageViewAdvice {
    /**
     * The context goes to AopBase; no fields are added.
     */
    public DefaultViewInflaterAop(AopContext aopContext) {
        super(aopContext);
    }

    @Override
    public View createPageView(Fragment f, Context context,LayoutInflater inflater) {
        return null;
    }
}
