/*
 * Keeps a heartbeat interval in seconds for each user, cached in a map and saved as an encoded
 * string under one SettingStore key. initialize must run before getInstance returns non-null. It
 * builds the singleton and loads the map only once, so later calls keep the first Context. Every
 * write re-encodes and saves the whole map.
 */
package com.alibaba.tcms.heartbeat;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.tcms.codec.IntMapCodec;
import com.alibaba.tcms.util.TcmsLog;
import com.alibaba.wxlib.setting.SettingStore;

import java.util.HashMap;
import java.util.Map;

public class HeartFrequencyManager {

	private static final String TAG = "a";

	public static HeartFrequencyManager instance;
	private Context context;

	private Map<String, Integer> heartMap = null;

	private HeartFrequencyManager() {

	}

	public synchronized static HeartFrequencyManager getInstance() {
		return instance;
	}

	public synchronized static HeartFrequencyManager initialize(Context context) {
		if (instance == null) {
			instance = new HeartFrequencyManager();
			instance.context = context;
			loadHeartMap();
		}
		return instance;
	}

	private static void loadHeartMap() {
		TcmsLog.info(TAG, "beagin init heartMap------");
		// An empty or "{}" setting is rewritten as the encoding of this empty map.
		instance.heartMap = new HashMap<String, Integer>();
		String heatJson = SettingStore.getInstance().getString(instance.context, "push_heart_freq_key", "");
		TcmsLog.info(TAG, "heatJson is:" + heatJson);
		if (TextUtils.isEmpty(heatJson) || heatJson.equals("{}")) {
			heatJson = IntMapCodec.getInstance().encode(instance.heartMap);
			SettingStore.getInstance().putString(instance.context, "push_heart_freq_key", heatJson);
		} else {
			instance.heartMap = IntMapCodec.getInstance().decode(heatJson);
			// A stored value that decodes to no entries is cleared to an empty string.
			if (instance.heartMap.isEmpty()) {
				SettingStore.getInstance().putString(instance.context, "push_heart_freq_key", "");
			}
		}
	}

	public Integer getHeartInterval(String userId) {
		int defaultInterval = 5 * 60;
		Integer heartInterval = heartMap.get(userId);
		// A missing or zero entry falls back to 300 seconds, so an unset user gets 300.
		if (heartInterval == null || heartInterval == 0) {
			heartInterval = defaultInterval;
		}
		return heartInterval;
	}

	public void setHeartInterval(String userId, int second) {
		heartMap.put(userId, second);
		String newHeartMap = IntMapCodec.getInstance().encode(instance.heartMap);
		SettingStore.getInstance().putString(context, "push_heart_freq_key", newHeartMap);
	}
}
