package com.alibaba.mobileim.aop.pointcuts.conversation;

import android.app.Activity;
import android.widget.ListView;

import com.alibaba.mobileim.aop.Plugin;

/**
 * Told about the list of the hosting activity and its lifecycle.
 */
public interface ActivityPointcut extends Plugin {

	void attachList(Activity activity, ListView listView);

	void onResume();

	void onPause();

	void onStop();

	void onDestroyView();
}
