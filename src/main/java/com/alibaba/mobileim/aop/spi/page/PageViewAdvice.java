package com.alibaba.mobileim.aop.spi.page;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Builds the whole view of a page.
 */
public interface PageViewAdvice {

	View createPageView(Fragment f, Context context, LayoutInflater inflater);
}
