/*
 * Stores configuration values for one account, either through the shared PreferenceUtils store
 * when its defaultEnabled flag is set or otherwise through a private SharedPreferences file. Every
 * accessor checks that flag on each call, so the backend is chosen per call. The per-user
 * accessors add the account's user id to the key; the raw ones use the key as given. syncConfig
 * seeds defaults until a fetch succeeds, pushes the stored image URL patterns into
 * AtMessageParser, and when the stored fetch time is over a day old (or always in debug) fetches a
 * JSON config on a background thread and writes the fields it finds through the raw setters.
 */
package com.alibaba.mobileim.lib.presenter.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.ChannelClient;
import com.alibaba.mobileim.channel.ChannelConfig;
import com.alibaba.mobileim.channel.cloud.sync.AtMessageParser;
import com.alibaba.mobileim.channel.util.ChannelUtil;
import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.alibaba.mobileim.utility.MediaPaths;
import com.alibaba.mobileim.utility.PreferenceUtils;
import com.alibaba.wxlib.thread.BackgroundExecutor;
import com.alibaba.wxlib.util.FileUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one account; the key suffix and the server time used for splash expiry both
 * come from the Account given at construction.
 */
public class SharedPrefsConfigStore implements ConfigRepository{

	SharedPrefsConfigStore(Account account) {
		channelSession = account;
	}

	/**
	 * Supplies the user id for per-user keys, the server time for splash expiry and the session
	 * for splash downloads.
	 */
	private Account channelSession;
    
	/**
	 * Raw key holding the millis of the last non-null config response; 0 means no response has
	 * been stored yet, which is what makes syncConfig seed defaults.
	 */
	private static final String INTERNAL_CONFIG_TIMESTAMP_KEY = "internal_config_timestamp";
	
	public static final String CONTACT_STAMP_KEY = "get_contact_stamp";
	
	public static final String BLACK_LIST_TIMESTAMP_KEY = "black_list_timestamp_new";
	
	/**
	 * Set lazily by getPrefs and reused afterwards, so only the first Context passed in is used to
	 * open the file.
	 */
	private SharedPreferences prefs;

    private static final String LOG_TAG = "e";
	
	/**
	 * Per-user write: the stored key is key followed by the user id, so key "limit" for user "u1"
	 * becomes "limitu1" in whichever backend is active.
	 */
	@Override
	public void setInt(Context context, final String key, final int value) {
		if(PreferenceUtils.defaultEnabled){
			PreferenceUtils.saveInt(context, key + channelSession.getUserId(), value);
			return;
		}
		final SharedPreferences.Editor edit = getPrefs(context).edit();
		edit.putInt(key + channelSession.getUserId(), value);
		// commit writes synchronously and blocks the calling thread until the file is saved.
		edit.commit();
	}

	@Override
	public void setLong(Context context, final String key, final long value) {
		if(PreferenceUtils.defaultEnabled){
			PreferenceUtils.saveLong(context, key + channelSession.getUserId(), value);
			return;
		}
		final SharedPreferences.Editor edit = getPrefs(context).edit();
		edit.putLong(key + channelSession.getUserId(), value);
		edit.commit();
	}
	
	@Override
	public void setBoolean(Context context, final String key, final boolean value){
		if(PreferenceUtils.defaultEnabled){
			PreferenceUtils.saveBoolean(context, key + channelSession.getUserId(), value);
			return;
		}
		final SharedPreferences.Editor edit = getPrefs(context).edit();
		edit.putBoolean(key + channelSession.getUserId(), value);
		edit.commit();
	}
	
	@Override
	public void setString(Context context, final String key, final String value) {
		if(PreferenceUtils.defaultEnabled){
			PreferenceUtils.saveString(context, key + channelSession.getUserId(), value);
			return;
		}
		final SharedPreferences.Editor edit = getPrefs(context).edit();
		edit.putString(key + channelSession.getUserId(), value);
		edit.commit();
	}

	/**
	 * Reads the same composed key that setInt writes, returning def when it is absent.
	 */
	@Override
	public int getIntOr(Context context, final String key, final int def) {
		if(PreferenceUtils.defaultEnabled){
			return PreferenceUtils.getInt(context, key + channelSession.getUserId(), def);
		}
		return getPrefs(context).getInt(key + channelSession.getUserId(), def);
	}
	
	@Override
	public long getLongOr(Context context, final String key, final long def) {
		if(PreferenceUtils.defaultEnabled){
			return PreferenceUtils.getLong(context, key + channelSession.getUserId(), def);
		}
		return getPrefs(context).getLong(key + channelSession.getUserId(), def);
	}
	
	@Override
	public boolean getBooleanOr(Context context, final String key, final boolean def) {
		if(PreferenceUtils.defaultEnabled){
			return PreferenceUtils.getBoolean(context, key + channelSession.getUserId(), def);
		}
		return getPrefs(context).getBoolean(key + channelSession.getUserId(), def);
	}

	/**
	 * Opens the private "ywPrefsTools" file once and caches it in prefs; it is used only when
	 * defaultEnabled is false.
	 */
	private SharedPreferences getPrefs(final Context context) {
		if(prefs != null){
			return prefs;
		}
		return prefs = context.getSharedPreferences("ywPrefsTools", Context.MODE_PRIVATE);
	}

	@Override
	public String getStringOr(Context context, final String key, final String def) {
		if(PreferenceUtils.defaultEnabled){
			return PreferenceUtils.getString(context, key + channelSession.getUserId(), def);
		}
		return getPrefs(context).getString(key + channelSession.getUserId(), def);
	}
	
	/**
	 * Raw writes skip the user-id suffix, so every account using this file or store shares the
	 * value; syncConfig stores all remote settings this way.
	 */
	@Override
	public void setRawInt(Context context, final String key, final int value) {
		if(PreferenceUtils.defaultEnabled){
			PreferenceUtils.saveInt(context, key, value);
			return;
		}
		final SharedPreferences.Editor edit = getPrefs(context).edit();
		edit.putInt(key, value);
		edit.commit();
	}

	@Override
	public void setRawLong(Context context, final String key, final long value) {
		if(PreferenceUtils.defaultEnabled){
			PreferenceUtils.saveLong(context, key, value);
			return;
		}
		final SharedPreferences.Editor edit = getPrefs(context).edit();
		edit.putLong(key, value);
		edit.commit();
	}
	
	@Override
	public void setRawBoolean(Context context, final String key, final boolean value){
		if(PreferenceUtils.defaultEnabled){
			PreferenceUtils.saveBoolean(context, key, value);
			return;
		}
		final SharedPreferences.Editor edit = getPrefs(context).edit();
		edit.putBoolean(key, value);
		edit.commit();
	}
	
	@Override
	public void setRawString(Context context, final String key, final String value) {
		if(PreferenceUtils.defaultEnabled){
			PreferenceUtils.saveString(context, key, value);
			return;
		}
		final SharedPreferences.Editor edit = getPrefs(context).edit();
		edit.putString(key, value);
		edit.commit();
	}
	
	/**
	 * Delegates to getRawInt with default 0, so this reads the unsuffixed key even though the
	 * per-user setInt writes a suffixed one.
	 */
	@Override
	public int getInt(Context context, final String key) {
		return getRawInt(context, key, 0);
	}
	
	
	@Override
	public int getRawInt(Context context, final String key, final int def) {
		if(PreferenceUtils.defaultEnabled){
			return PreferenceUtils.getInt(context, key, def);
		}
		return getPrefs(context).getInt(key, def);
	}
	
	/**
	 * On the SharedPreferences path a missing key yields 0; syncConfig relies on this to detect
	 * that no fetch has been recorded.
	 */
	@Override
	public long getLong(Context context, final String key) {
		if(PreferenceUtils.defaultEnabled){
			return PreferenceUtils.getLong(context, key);
		}
		return getPrefs(context).getLong(key, 0);
	}

	
	/**
	 * On the SharedPreferences path a missing key yields false.
	 */
	@Override
	public boolean getBoolean(Context context, final String key) {	
		if(PreferenceUtils.defaultEnabled){
			return PreferenceUtils.getBoolean(context, key);
		}
		return getPrefs(context).getBoolean(key, false);
	}
	
	/**
	 * On the SharedPreferences path a missing key yields an empty string, which is what syncConfig
	 * passes to AtMessageParser when no pattern has been stored.
	 */
	@Override
	public String getRawString(Context context, final String key) {
		if(PreferenceUtils.defaultEnabled){
			return PreferenceUtils.getString(context, key);
		}
		return getPrefs(context).getString(key, "");
	}


	/**
	 * Seeds defaults when no fetch time is stored, then decides whether to refresh from the
	 * server; this method returns before the background request finishes.
	 */
	void syncConfig(final Context context){
	    long import_time = getLong(context, INTERNAL_CONFIG_TIMESTAMP_KEY);
	    // The timestamp is written only after a non-null response, so these defaults are rewritten
	    // on every call until a fetch succeeds, overwriting values a failed partial parse may have
	    // stored.
	    if(import_time == 0){
	    	setRawInt(context, ConfigStore.BROADCAST_RECEIVER_MAX_LIMIT, 30);
	    	setRawInt(context, ConfigStore.PUBLIC_FEEDS_PAGE_SIZE, 10);
	    	// 30*60 is 1800; the other intervals below are 24*3600 = 86400, 60*60 = 3600 and 60*5
	    	// = 300.
	    	setRawInt(context, ConfigStore.PUBLIC_FEEDS_TIME_INTERVAL, 30*60);
	    	setRawBoolean(context, ConfigStore.PUBLIC_AUDIO_MSG_ENABLE, false);
	    	setRawBoolean(context, ConfigStore.PUBLIC_LOCATION_MSG_ENABLE, false);
	    	setRawString(context, ConfigStore.QR_HOST, "qr.chat.shop.example");
	    	setRawString(context, ConfigStore.QR_PUBLIC_ACCOUNT_HOST, "http://m.shop.example/channel/rgn/pub_account/");
	    	setRawInt(context, ConfigStore.AUTO_GET_RECENT_CONTACT_INTERVAL, 24*3600);
	    	setRawInt(context, ConfigStore.DISABLE_BIND_PHONE, 0);
	    	setRawInt(context, ConfigStore.STATUS_IN_MSG_LIST_INTERVAL, 60*60);
	    	setRawInt(context, ConfigStore.STATUS_IN_CHATTING_DLG_INTERVAL, 60*5);
	    	setRawInt(context, ConfigStore.NET_CHECK_WHEN_LOGIN_TIMEOUT, 1);
	    	setRawString(context, ConfigStore.SHARE_SIGNATURE_WHITELIST, "9efc7d05b932f5f7dabe8ba243f45495,e24a952a4aff18c86f3c8b05ad04961f,3fc3f78fa2e0e99655f3a13e2bee7fe9,8ca618c94b2c45ea8e7a6424976d36aa");
	    }
	    // Runs on every call, so patterns saved by an earlier fetch take effect before any new
	    // fetch completes.
	    AtMessageParser.setUrlPatterns(getRawString(context, ConfigStore.CDN_IMAGE_URL_REGEX), 
    			getRawString(context, ConfigStore.TRIBE_IMAGE_URL_REGEX), 
    			getRawString(context, ConfigStore.MOBILE_IM_IMAGE_URL_REGEX));
	    
	    final boolean debug = ChannelConfig.debug ;
	    
	    // 24*3600*1000 is 86,400,000 ms; with import_time 0 the difference is the whole current
	    // epoch time, so a never-fetched store always passes this check.
	    if( debug || (System.currentTimeMillis() - import_time) > 24 * 3600*1000){
	    	
	    	// only the WANGXIN app id (2) fetches the remote config
	    	if(ChannelConfig.getAppId() != 2){
                DiagnosticLog.debug(LOG_TAG, "appid not WANGXIN, dont getWXConfig");
                return;
            }	    	
	    	// Two calls made before the first response arrives can each start a request, since the
	    	// timestamp is only written inside the task.
	    	BackgroundExecutor.getInstance().execute(new Runnable() {					
				@Override
				public void run() {
					byte[] responseBytes = ChannelClient.getInstance().sendRequest(ChannelClient.buildConfigRequest());
					if(responseBytes == null){
						return;
					}
					// Stored before parsing, so a body that fails to parse still delays the next
					// fetch by a day.
					SharedPrefsConfigStore.this.setRawLong(context, INTERNAL_CONFIG_TIMESTAMP_KEY, System.currentTimeMillis());
					String responseString = new String(responseBytes);
					if(ChannelConfig.debug)
					    DiagnosticLog.debug(LOG_TAG,"asyncUpdateConfig:" + responseString );
					try {
	    				// Each getInt, getBoolean, getString or getLong below throws JSONException
	    				// on a wrong type; fields already written stay written and all later ones,
	    				// including the pattern update, are skipped.
	    				final JSONObject json = new JSONObject(responseString);
	    				if(json.has(ConfigRepository.BROADCAST_RECEIVER_MAX_LIMIT))
	    					SharedPrefsConfigStore.this.setRawInt(context, ConfigRepository.BROADCAST_RECEIVER_MAX_LIMIT, json.getInt(ConfigRepository.BROADCAST_RECEIVER_MAX_LIMIT));
	    				if(json.has(ConfigRepository.PUBLIC_FEEDS_PAGE_SIZE))
	    					SharedPrefsConfigStore.this.setRawInt(context, ConfigRepository.PUBLIC_FEEDS_PAGE_SIZE, json.getInt(ConfigRepository.PUBLIC_FEEDS_PAGE_SIZE));
	    				if(json.has(ConfigRepository.PUBLIC_FEEDS_TIME_INTERVAL))
	    					SharedPrefsConfigStore.this.setRawInt(context, ConfigRepository.PUBLIC_FEEDS_TIME_INTERVAL, json.getInt(ConfigRepository.PUBLIC_FEEDS_TIME_INTERVAL));
	    				if(json.has(ConfigRepository.PUBLIC_AUDIO_MSG_ENABLE))
	    					SharedPrefsConfigStore.this.setRawBoolean(context, ConfigRepository.PUBLIC_AUDIO_MSG_ENABLE, json.getBoolean(ConfigRepository.PUBLIC_AUDIO_MSG_ENABLE));
		    			if(json.has(ConfigRepository.PUBLIC_LOCATION_MSG_ENABLE))
		    				SharedPrefsConfigStore.this.setRawBoolean(context, ConfigRepository.PUBLIC_LOCATION_MSG_ENABLE, json.getBoolean(ConfigRepository.PUBLIC_LOCATION_MSG_ENABLE));
		    			if(json.has(ConfigRepository.QR_HOST))
		    				SharedPrefsConfigStore.this.setRawString(context, ConfigRepository.QR_HOST, json.getString(ConfigRepository.QR_HOST));
		    			if(json.has(ConfigRepository.QR_PUBLIC_ACCOUNT_HOST))
		    				SharedPrefsConfigStore.this.setRawString(context, ConfigRepository.QR_PUBLIC_ACCOUNT_HOST, json.getString(ConfigRepository.QR_PUBLIC_ACCOUNT_HOST));
		    			if(json.has(ConfigRepository.AUTO_GET_RECENT_CONTACT_INTERVAL))
		    				SharedPrefsConfigStore.this.setRawInt(context, ConfigRepository.AUTO_GET_RECENT_CONTACT_INTERVAL, json.getInt(ConfigRepository.AUTO_GET_RECENT_CONTACT_INTERVAL));
		    			if(json.has(ConfigRepository.DISABLE_BIND_PHONE))
		    				SharedPrefsConfigStore.this.setRawInt(context, ConfigRepository.DISABLE_BIND_PHONE, json.getInt(ConfigRepository.DISABLE_BIND_PHONE));		    			
		    			if(json.has(ConfigRepository.STATUS_IN_MSG_LIST_INTERVAL))
		    				setRawInt(context, ConfigRepository.STATUS_IN_MSG_LIST_INTERVAL, json.getInt(ConfigRepository.STATUS_IN_MSG_LIST_INTERVAL));	
		    			if(json.has(ConfigRepository.STATUS_IN_CHATTING_DLG_INTERVAL))
		    				setRawInt(context, ConfigRepository.STATUS_IN_CHATTING_DLG_INTERVAL, json.getInt(ConfigRepository.STATUS_IN_CHATTING_DLG_INTERVAL));
		    			if(json.has(ConfigRepository.NET_CHECK_WHEN_LOGIN_TIMEOUT))
		    				setRawInt(context, ConfigRepository.NET_CHECK_WHEN_LOGIN_TIMEOUT, json.getInt(ConfigRepository.NET_CHECK_WHEN_LOGIN_TIMEOUT));
		    			if(json.has(ConfigRepository.SHARE_SIGNATURE_WHITELIST)){
		    				setRawString(context, ConfigRepository.SHARE_SIGNATURE_WHITELIST, json.getString(ConfigRepository.SHARE_SIGNATURE_WHITELIST));
		    			}
		    			if(json.has(ConfigRepository.ENABLE_CHAT_HEAD_FOR_ANDROID)){
		    				setRawInt(context, ConfigRepository.ENABLE_CHAT_HEAD_FOR_ANDROID, json.getInt(ConfigRepository.ENABLE_CHAT_HEAD_FOR_ANDROID));
		    			}
		    			if(json.has(ConfigRepository.ACTIVITY_START_TIME)){
		    				SharedPrefsConfigStore.this.setRawLong(context, ConfigRepository.ACTIVITY_START_TIME, json.getLong(ConfigRepository.ACTIVITY_START_TIME));
		    			}
		    			if(json.has(ConfigRepository.ACTIVITY_END_TIME)){
		    				setRawLong(context, ConfigRepository.ACTIVITY_END_TIME, json.getLong(ConfigRepository.ACTIVITY_END_TIME));
		    			}
		    			// The splash value is handled only when both keys are present; with the
		    			// end time ahead of the account's server time the URL is stored and
		    			// cached, otherwise it is cleared to an empty string.
		    			if(json.has(ConfigRepository.ACTIVITY_END_TIME) && json.has(ConfigRepository.ACTIVITY_SPLASH_FOR_ANDROID)){
		    				if(channelSession.getServerTime() < json.getLong(ConfigRepository.ACTIVITY_END_TIME)){
		    					SharedPrefsConfigStore.this.setRawString(context, ConfigRepository.ACTIVITY_SPLASH_FOR_ANDROID, json.getString(ConfigRepository.ACTIVITY_SPLASH_FOR_ANDROID));
		    					cacheSplashImage(json.getString(ConfigRepository.ACTIVITY_SPLASH_FOR_ANDROID));
		    				}else{
		    					SharedPrefsConfigStore.this.setRawString(context, ConfigRepository.ACTIVITY_SPLASH_FOR_ANDROID, "");
		    				}
		    			}
		    			// These start empty, so a response missing one pattern key passes "" for
		    			// it to AtMessageParser while the previously stored value stays in
		    			// preferences until the next startup reload.
		    			String tribeImageRegex = "";
		    			String cdnImageRegex = "";
		    			String mobileImImageRegex = "";
		    			if(json.has(ConfigRepository.CDN_IMAGE_URL_REGEX)){
		    				cdnImageRegex = json.getString(ConfigRepository.CDN_IMAGE_URL_REGEX);
		    				setRawString(context, ConfigRepository.CDN_IMAGE_URL_REGEX, cdnImageRegex);
		    			}
		    			if(json.has(ConfigRepository.TRIBE_IMAGE_URL_REGEX)){
		    				tribeImageRegex = json.getString(ConfigRepository.TRIBE_IMAGE_URL_REGEX);
		    				setRawString(context, ConfigRepository.TRIBE_IMAGE_URL_REGEX, tribeImageRegex);
		    			}
		    			if(json.has(ConfigRepository.MOBILE_IM_IMAGE_URL_REGEX)){
		    				mobileImImageRegex = json.getString(ConfigRepository.MOBILE_IM_IMAGE_URL_REGEX);
		    				setRawString(context, ConfigRepository.MOBILE_IM_IMAGE_URL_REGEX, mobileImImageRegex);
		    			}
		    			// The argument order here is cdn, tribe, mobile, matching the startup
		    			// call.
		    			AtMessageParser.setUrlPatterns(cdnImageRegex, tribeImageRegex, mobileImImageRegex);
	    				if(json.has(ConfigRepository.SHORTCUT_PHRASE_TIMESTAMP))
	    					setRawInt(context, ConfigRepository.SHORTCUT_PHRASE_TIMESTAMP, json.getInt(ConfigRepository.SHORTCUT_PHRASE_TIMESTAMP));
		    			// Uses the per-user setters, so the hint and its flag are kept per
		    			// account; the flag is true only when a non-empty hint differs from the
		    			// stored one, and false when the key is absent.
		    			if(json.has(ConfigRepository.HINT_CN_PLUGIN_1)){
		    				String oldHint = getStringOr(context, HINT_CN_PLUGIN_1, "");
		    				String newHint = json.getString(HINT_CN_PLUGIN_1);
		    				// Example: stored "a" and new "a" sets the flag false; stored "a" and
		    				// new "b" stores "b" and sets it true.
		    				if(oldHint.equals(newHint) || TextUtils.isEmpty(newHint)){
		    					SharedPrefsConfigStore.this.setBoolean(context, ConfigRepository.IF_HINT_CN_PLUGIN_1, false);
		    				}else{
		    					setString(context, HINT_CN_PLUGIN_1, newHint);
		    					setBoolean(context, IF_HINT_CN_PLUGIN_1, true);
		    				}
		    			}else{
		    				SharedPrefsConfigStore.this.setBoolean(context, ConfigRepository.IF_HINT_CN_PLUGIN_1, false);
		    			}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			});
	    }	    
	}
	
	/**
	 * Downloads the splash image once per file name into MediaPaths.dir, skipping invalid URLs,
	 * unmounted external storage and files that already exist.
	 */
	private void cacheSplashImage(final String url){
		if(!URLUtil.isValidUrl(url)){
			return;
		}
		final String fileName = ChannelUtil.getFileName(url);
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			if(!new File(MediaPaths.dir, fileName).exists()){
				BackgroundExecutor.getInstance().execute(new Runnable() {
					
					@Override
					public void run() {
						byte[] bytes = ChannelClient.getInstance().sendRequest(channelSession, url, null);
						// Empty or null responses are not written, so a failed download leaves no
						// file and a later call can try again.
						if(bytes != null && bytes.length > 0){
							FileUtils.writeBytes(MediaPaths.dir, fileName, bytes);
						}
					}
				});
			}
		}
	}

	/**
	 * Unlike the setters, this does not return after the PreferenceUtils branch, so the suffixed
	 * key is also removed from the local SharedPreferences file.
	 */
	@Override
	public void remove(Context context,  String key) {
		if(PreferenceUtils.defaultEnabled){
			PreferenceUtils.remove(context, key + channelSession.getUserId());
		}
		final SharedPreferences.Editor edit = getPrefs(context).edit();
		edit.remove(key + channelSession.getUserId());
		edit.commit();
	}
}
