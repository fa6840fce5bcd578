package com.alibaba.mobileim.kit.common;

import android.app.Activity;

import com.alibaba.mobileim.AccountManager;
import com.alibaba.mobileim.UserSession;
import com.alibaba.mobileim.channel.callback.CallbackListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Fetches the profiles (heads) of contacts the avatar loader found stale, once per id: the ids
 * pending and not requested before are asked for, and the list redraws when they come.
 */
public class HeadLoadHelper {

	public static void loadHeads(Set<String> pendingIds, Set<String> requestedIds, final HeadLoadCallback callback,
			final Activity activity, int loadMode) {
		List<String> ids = new ArrayList<String>();
		for (String id : pendingIds) {
			if (requestedIds.add(id)) {
				ids.add(id);
			}
		}
		pendingIds.clear();
		UserSession session = AccountManager.getInstance().getSession();
		if (ids.isEmpty() || session == null) {
			return;
		}
		session.getContactProvider().fetchUserProfiles(ids, new CallbackListener() {
			@Override
			public void onSuccess(Object... result) {
				if (callback != null && activity != null && !activity.isFinishing()) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							callback.refresh();
						}
					});
				}
			}

			@Override
			public void onError(int code, String info) {
			}

			@Override
			public void onProgress(int progress) {
			}
		});
	}
}
