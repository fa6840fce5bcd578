/*
 * Contract that builds a view for an Intent and checks whether that Intent is valid for a
 * fragment.
 */
package com.alibaba.mobileim.aop.pointcuts.chat;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

public interface IntentViewPointcut {
    View createIntentView(Fragment fragment,Intent intent);
    boolean isIntentValid(Fragment fragement,Intent intent);
}
