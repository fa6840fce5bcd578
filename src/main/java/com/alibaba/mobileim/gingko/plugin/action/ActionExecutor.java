package com.alibaba.mobileim.gingko.plugin.action;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.mobileim.utility.TaskScheduler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActionExecutor {

	private static final String TAG = "com.alibaba.mobileim.gingko.plugin.action.m";

	private ActionRouter actionBridge;

	private Context context;

	/**
	 * Reused across calls: parseActions clears it first, so it holds only the candidates of the
	 * current execute.
	 */
	private List<String> actions = new ArrayList<String>();

	/**
	 * Set by each execute and read later by callbackReceiver when a launched action reports back.
	 */
	private ActionCallback callback;

	public ActionExecutor(ActionRouter actionBridge) {
		this.setActionBridge(actionBridge);
	}

	public void init(Context context) {
		this.context = context;
		// Later launches use the router's context, not this field, so both must be set here before
		// execute.
		getActionBridge().setContext(context);
	}

	private boolean parseActions(String intentAction) {
		actions.clear();
		try {
			JSONObject jo = new JSONObject(intentAction);
			JSONArray ja = jo.getJSONArray("action");
			for (int i = 0; i < ja.length(); i++) {
				String action = ja.getString(i);
				if (!TextUtils.isEmpty(action))
					actions.add(action);
			}
			return true;
		} catch (Exception e) {
			if (!TextUtils.isEmpty(intentAction))
				actions.add(intentAction);
			else
				return false;
		}
		return true;
	}

	public void execute(String actionUrl, ActionCallback actionCallback, boolean isStartForResult, Object object) {
		boolean isExecuteOK = false;
		ActionResult result = null;
		this.callback = actionCallback;
		// Execution does not stop after error 101: with an empty list the loop is skipped and the
		// callback then also receives error 102.
		if (!parseActions(actionUrl) || actions.isEmpty()) {
			if (callback != null) {
				callback.onError(101, "action is null");
			}
		}
		for (String action : actions) {
			Log.i(TAG, "callAction: " + action);
				// Finished only when some activity can resolve the intent; an unresolved one is
				// skipped by the continue below so the next candidate is tried.
				if (!TextUtils.isEmpty(action) && action.startsWith("taobao://")){
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(action));
					result = new ActionResult();
					result.setIntent(intent);
					if(canResolve(context,intent)){
						result.setFinished(true);
					}else{
						result.setFinished(false);
					}
				}else if(!TextUtils.isEmpty(action) && (action.startsWith("http://")|| action.startsWith("https://"))){
					// An Intent returned by the scheduler is taken as finished without a resolve
					// check; any other return falls back to a plain VIEW intent.
					Object temp = TaskScheduler.getInstance().handleUrl(4, context, action);
					if (temp instanceof Intent){
						Intent httpIntent = (Intent) temp;
						result =new ActionResult();
						result.setIntent(httpIntent);
						result.setFinished(true);
					}
					else{
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(action));
						result = new ActionResult();
						result.setIntent(intent);
						if(canResolve(context,intent)){
							result.setFinished(true);
						}else{
							result.setFinished(false);
						}
					}
				}
				else {
					// The router may return null, which also moves on to the next candidate.
					result = resolveAction(action, object);
				}
			if (result != null) {
				if (!result.isFinished()) {
					continue;
				}
				// Handled results go through ActionTransActivity with the real intent in
				// "target_intent"; the receiver is registered first so its "action_callback"
				// broadcast is not missed.
				if (result.isHandled() && null != result.getIntent()) {
					registerCallbackReceiver();
					Intent intent = new Intent(getActionBridge().getContext(), ActionTransActivity.class);
					intent.putExtra("target_intent", result.getIntent());
					if (getActionBridge().getContext() != null) {
						getActionBridge().getContext().startActivity(intent);
					} else {
						Log.w(TAG, "actionBridge.getContext return null, cann't startActivity.");
					}
				} else if (null != result.getIntent() && isStartForResult) {
					if (callback != null) {
						callback.onResult(Activity.RESULT_OK, result.getIntent());
					}
				} else if (null != result.getIntent() && !isStartForResult) {
					Context context = getActionBridge().getContext();
					Intent intent = result.getIntent();
					if (null != context) {
						// An Application context has no task of its own, so NEW_TASK is required;
						// SINGLE_TOP and CLEAR_TOP reuse an existing instance.
						if (context instanceof Application) {
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							Log.w(TAG, "以Application方式启动activity:" + intent.getAction());
						}
						getActionBridge().getContext().startActivity(intent);
					}
				}
				// Any finished result counts as success, even one with no intent or one that could
				// not be started.
				isExecuteOK = true;
				break;
			}
		}
		if (callback != null) {
			if (!isExecuteOK) {
				callback.onError(102, "executor result error");
			} else {
				if (null != result)
					callback.onComplete(result.getExtras());
				else {
					callback.onComplete(null);
				}
			}
		}

	}

	private ActionResult resolveAction(String action, Object object) {
		return getActionBridge().invoke(action, object);
	}

	/**
	 * Android 13 and later require an export flag; RECEIVER_NOT_EXPORTED limits delivery to
	 * broadcasts from this app. The receiver unregisters itself after its first broadcast.
	 */
	public void registerCallbackReceiver() {
		IntentFilter it = new IntentFilter();
		it.addAction("action_callback");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActionBridge().getContext().registerReceiver(callbackReceiver, it, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActionBridge().getContext().registerReceiver(callbackReceiver, it);
		}
	}

	private BroadcastReceiver callbackReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context receiverContext, Intent received) {
			String action = received.getAction();
			if (action.equals("action_callback")) {
				// The code defaults to 0 when absent. After an Intent payload the callback is
				// dropped so later broadcasts do not reach it; any other payload reports null and
				// keeps it.
				Object obj = received.getExtras().get("callback_data");
				int code = received.getIntExtra("callback_code", 0);
				if (obj != null && obj instanceof Intent) {
					Intent intent = (Intent) obj;
					if (callback != null) {
						callback.onResult(code, intent);
					}
					callback = null;
				} else if (callback != null) {
					callback.onResult(code, (Intent) null);
				}
			}
			if (getActionBridge().getContext() != null) {
				getActionBridge().getContext().unregisterReceiver(callbackReceiver);
			}
		}

	};

	public ActionRouter getActionBridge() {
		return actionBridge;
	}

	public void setActionBridge(ActionRouter actionBridge) {
		this.actionBridge = actionBridge;
	}
	/**
	 * True when at least one activity matches, queried with no extra flags.
	 */
	public static boolean canResolve(Context context, Intent intent) {
        return context.getPackageManager().queryIntentActivities(intent, 0).size() > 0;
    }
}
