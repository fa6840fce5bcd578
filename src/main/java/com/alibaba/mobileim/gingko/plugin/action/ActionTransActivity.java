package com.alibaba.mobileim.gingko.plugin.action;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starts the target intent of a handled action for its result (extra
 * {@link ActionKeys#KEY_TARGET_INTENT}) and hands the result back to ActionExecutor as the
 * {@link ActionKeys#KEY_ACTION_CALLBACK} broadcast (result code and data), then finishes.
 */
public class ActionTransActivity extends Activity {

	private static final int REQUEST_TARGET = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			return;
		}
		Intent target = getIntent().getParcelableExtra(ActionKeys.KEY_TARGET_INTENT);
		if (target == null) {
			reply(RESULT_CANCELED, null);
			return;
		}
		try {
			startActivityForResult(target, REQUEST_TARGET);
		} catch (ActivityNotFoundException e) {
			reply(RESULT_CANCELED, null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_TARGET) {
			reply(resultCode, data);
		}
	}

	private void reply(int code, Intent data) {
		Intent callback = new Intent(ActionKeys.KEY_ACTION_CALLBACK);
		callback.setPackage(getPackageName());
		callback.putExtra(ActionKeys.KEY_CALLBACK_CODE, code);
		if (data != null) {
			callback.putExtra(ActionKeys.KEY_CALLBACK_DATA, data);
		}
		sendBroadcast(callback);
		finish();
	}
}
