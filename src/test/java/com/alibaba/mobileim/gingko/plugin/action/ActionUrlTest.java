package com.alibaba.mobileim.gingko.plugin.action;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.alibaba.mobileim.extra.actions.UrlOpenAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * openim:// action URLs through ActionHelper: a registered plugin's method runs (UrlOpenAction
 * opens the URL it is given); a URL naming no registered plugin ends in error 102.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionUrlTest {

	@Test
	public void openimUrlRunsTheRegisteredAction() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		String page = "http://shop.example/item?id=7";
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(page));
		// Gives the package manager an activity for this VIEW intent, so the page has something to
		// open it.
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "com.example.browser";
		browser.activityInfo.name = "Browser";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, browser);
		ActionRegistry.getInstance().putObject("url", new UrlOpenAction());

		Events events = new Events();
		// The page is encoded so its own ? and = stay inside the url parameter instead of
		// splitting the action URL.
		ActionHelper.sendActionWithCallback(activity, "openim://url/open?url=" + Uri.encode(page), events);

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(page, started.getDataString());
		// Only complete was heard: no result and no error.
		assertEquals("[complete]", events.seen.toString());
	}

	@Test
	public void urlOfAnUnregisteredPluginEndsInError() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Events events = new Events();
		// Nothing is registered under nosuch, so no activity starts and the callback gets error
		// 102.
		ActionHelper.sendActionWithCallback(activity, "openim://nosuch/open?url=x", events);

		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		assertEquals("[error 102]", events.seen.toString());
	}

	private static class Events implements ActionCallback {
		/**
		 * Holds strings such as "complete" and "error 102", so a test compares the whole list at
		 * once.
		 */
		final List<String> seen = new ArrayList<String>();

		public void onResult(int code, Intent data) {
			seen.add("result " + code);
		}

		public void onError(int errorCode, String description) {
			seen.add("error " + errorCode);
		}

		public void onComplete(Map<String, Object> extraInfos) {
			seen.add("complete");
		}
	}
}
