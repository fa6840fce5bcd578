/*
 * Supplies a placeholder ActivityViewCreator whose only hook builds nothing: createView ignores
 * the activity, context and inflater it is handed and returns null on every call.
 */
package com.alibaba.mobileim.aop.defaults;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.mobileim.aop.AopBase;
import com.alibaba.mobileim.aop.AopContext;
import com.alibaba.mobileimexternal.ui.aop.spi.activity.ActivityViewCreator;

public class DefaultActivityViewAop extends AopBase implements ActivityViewCreator {
    /**
     * The AopContext goes straight to AopBase; no fields are declared here.
     */
    public DefaultActivityViewAop(AopContext aopContext) {
        super(aopContext);
    }

    @Override
    public View createView(Activity activity, Context context, LayoutInflater layoutInflater) {
        return null;
    }
}
