/*
 * Parses a "common" settings response, saving each known key to session-prefixed preferences and
 * building a CommonSettings object that is cached per session and passed to the listener.
 * msgRemindNoDisturb is stored as a string, since it holds nested JSON with type, start and end.
 * The other keys are stored as ints. When the caller passes no key list, the five standard keys
 * are used.
 */
package com.alibaba.mobileim.tribe;

import com.alibaba.mobileim.channel.ChannelConfig;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.gingko.model.settings.CommonSettings;
import com.alibaba.mobileim.lib.presenter.config.TribePresenter;
import com.alibaba.mobileim.utility.GlobalCache;
import com.alibaba.mobileim.utility.PreferenceUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析普通设置项，写入本地并缓存
 */
public class CommonSettingsHandler extends SettingsResponseHandler {

	private List<String> commonKeys;
	private TribePresenter account;
	public CommonSettingsHandler(TribePresenter account, List<String> keys, CallbackListener listener){
		super(listener);
		this.account = account;
		// The caller's list is used as given; only null falls back to the default keys.
		commonKeys = keys;
		if(commonKeys==null){
			commonKeys = new ArrayList<String>();
			commonKeys.add("receiveWwPcOL");
			commonKeys.add("keepOnline");
			commonKeys.add("pushWwPcOL");
			commonKeys.add("nonPushAtNight");
			commonKeys.add("msgRemindNoDisturb");
		}
	}
	
	
	@Override
	public void parseBody(String body) {
		JSONObject bodyJson;
		try {
			bodyJson = new JSONObject(body);
			// If "common" is missing or not an object, getJSONObject throws and the catch below
			// prints the trace without calling the listener.
			JSONObject bodyNode = bodyJson.getJSONObject("common");
			if (bodyNode == null) {
				if (delegate != null)
					delegate.onError(0, "没查到普通设置项信息!");
				return;
			}
			if (commonKeys != null) {
				Iterator<String> keyIter = commonKeys.iterator();
				while (keyIter.hasNext()) {
					String key = keyIter.next();
					// Keys absent from the response leave any previously saved preference value
					// untouched.
					if (bodyNode.has(key)) {
						if (!key.equals("msgRemindNoDisturb")) {
							// A non-numeric value throws here, so the cache and the listener are
							// skipped while keys saved before it remain.
							int value = bodyNode.getInt(key);
							PreferenceUtils.saveInt(ChannelConfig.getContext(), account.getSessionId()
									+ key, value);
						} else {
							String value = bodyNode.getString(key);
							PreferenceUtils.saveString(ChannelConfig.getContext(), account.getSessionId()
										+ key, value);			
						}
					}
				}
				// Built from all five known fields in the node, independent of which keys were in
				// commonKeys.
				CommonSettings commonSettings = buildCommonSettings(bodyNode);
				// Replaces any cached settings for this session id in the global user cache.
				GlobalCache.getInstance().getUserCache().put(account.getSessionId(), commonSettings);
				if (delegate != null) {
					delegate.onSuccess(commonSettings);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onResponseBody(String body) {
		parseBody(body);
	}

	/**
	 * 由普通设置节点构造 CommonSettings，解析出错时之后的字段保持默认值
	 */
	private CommonSettings buildCommonSettings(JSONObject bodyNode) {
		// Fields missing from the node keep these defaults: zero flags and "0000" for both times.
		int receiveWwPcOL = 0;
		int keepOnline = 0;
		int pushWwPcOl = 0;
		int nonPushAtNight = 0;
		int noPushFlag = 0;
		String startTime = "0000";
		String endTime = "0000";
		try {
			if (bodyNode.has("receiveWwPcOL")) {

				receiveWwPcOL = bodyNode.getInt("receiveWwPcOL");
			}
			if (bodyNode.has("keepOnline")) {
				keepOnline = bodyNode.getInt("keepOnline");
			}
			if (bodyNode.has("pushWwPcOL")) {
				pushWwPcOl = bodyNode.getInt("pushWwPcOL");
			}
			if (bodyNode.has("nonPushAtNight")) {
				nonPushAtNight = bodyNode.getInt("nonPushAtNight");
			}
			if (bodyNode.has("msgRemindNoDisturb")) {
				// The value is itself a JSON string and is parsed a second time; for example
				// {"type":1} yields noPushFlag 1 with both times left at "0000".
				String nodisturbJson = bodyNode.getString("msgRemindNoDisturb");
				JSONObject nodisturbNode = new JSONObject(nodisturbJson);
				if(nodisturbNode.has("type"))
					noPushFlag = nodisturbNode.getInt("type");
				if(nodisturbNode.has("start"))
					startTime = nodisturbNode.getString("start");
				if(nodisturbNode.has("end"))
					endTime = nodisturbNode.getString("end");
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return new CommonSettings(receiveWwPcOL,keepOnline,pushWwPcOl,nonPushAtNight,noPushFlag,startTime,endTime);
	}

}
