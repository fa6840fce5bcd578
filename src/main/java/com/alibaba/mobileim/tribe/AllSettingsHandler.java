/*
 * Parses a full settings response and spreads its sections into local storage. The constructor
 * fixes five common keys and loads the custom key names that were saved for the session.
 * parseSettingsJson hands the raw body to the listener, records the fetch time, then sends the
 * "set", "tribe", "peer" and "extra" sections to their parsers. Common and custom values go to
 * preferences under session-prefixed keys, tribe flags go to the tribe table, and peer receive
 * flags go to the user table(s) and the contact manager's settings cache.
 */
package com.alibaba.mobileim.tribe;

import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.ChannelConfig;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.alibaba.mobileim.lib.model.database.DataBaseUtils;
import com.alibaba.mobileim.lib.model.database2.ContactsTables;
import com.alibaba.mobileim.lib.model.database2.TribeContracts;
import com.alibaba.mobileim.lib.presenter.config.TribePresenter;
import com.alibaba.mobileim.utility.PreferenceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于获取所有的设置项目，写入到本地中
 */
public class AllSettingsHandler extends SettingsResponseHandler {
	 
	 /**
	  * These three fields address the provider whose "user" table is also updated in
	  * parsePeerSettings when the provider type is 2.
	  */
	 final String authority = "com.alibaba.mobileim.gingko.model.provider";
	final Uri contentUri = Uri.parse("content://" + authority);
	final String userTable = "user";
	
	private TribePresenter account;
	private List<String> commonKeys;
	private List<String> customKeys;
	public AllSettingsHandler(TribePresenter account,CallbackListener listener) {
		super(listener);
		this.account = account; 
		if(commonKeys == null){
			commonKeys = new ArrayList<String>();
			commonKeys.add("receiveWwPcOL");
			commonKeys.add("keepOnline");
			commonKeys.add("pushWwPcOL");
			commonKeys.add("nonPushAtNight");
			commonKeys.add("msgRemindNoDisturb");
		}		
		if(customKeys == null){
			// Reads the key-name set that CustomSettingsWriter saves under the same
			// session-prefixed name; if none was ever saved, customKeys stays null and
			// parseCustomSettings ignores the "extra" section.
			Set<String> set = PreferenceUtils.getStringSet(ChannelConfig.getContext(), account.getSessionId()+"customSettingsKeySet");
			if(set !=null)
				customKeys = new ArrayList<String>(set);
		}
	}

	@Override
	public void onResponseBody(String body) {
	    parseBody(body);
	}

	@Override
	public void parseBody(String body) {
		parseSettingsJson(body);
	}

	private void parseSettingsJson(String body) {
		// A null or empty body returns before the listener is called and before the fetch time is
		// recorded.
		if(TextUtils.isEmpty(body))
			return;
		// The listener gets the raw body before any parsing, so it is told of success even if the
		// sections below fail to parse.
		if (delegate != null)
			delegate.onSuccess(body);
		long now = account.getServerTime();
		// Uses the account's server time, not the device clock, and stores it under the session id
		// plus "lastGetAllSettingsTime".
		PreferenceUtils.saveLong(ChannelConfig.getContext(), account.getSessionId() + "lastGetAllSettingsTime", now);
		JSONObject json;
		try {
			json = new JSONObject(body);
			if (json.has("set")) {
				parseCommonSettings(json.getJSONObject("set"));
			}
			if (json.has("tribe")) {
			    parseTribeSettings(json.getJSONArray("tribe"));
			}
			if (json.has("peer")) {
			    parsePeerSettings(json.getJSONArray("peer"));
			}
			if(json.has("extra")){
				parseCustomSettings(json.getJSONObject("extra"));
			}
		} catch (JSONException e) {
			DiagnosticLog.debug("GetSettings","parseSettings error!!!");
		}
		
	}
	
	
	private void parseTribeSettings(JSONArray tribeItems){
		try {
			if (tribeItems.length() > 0) {
				ContentValues[] valuesArray = new ContentValues[tribeItems.length()];						
				List<String[]> tids = new ArrayList<String[]>(
						tribeItems.length());
				for (int i = 0; i < tribeItems.length(); i++) {
					JSONObject settingJson = tribeItems.getJSONObject(i);
					// A missing tid leaves a null entry in tids, which still keeps tids aligned by
					// index i with valuesArray.
					String[] tid = null;
					int flag = 0;
					int atFlag = 0;
					if (settingJson.has("tid")) {
						long longTid = settingJson.getLong("tid");
						tid = new String[] { String.valueOf(longTid) };
					}
					if (settingJson.has("flag")) {
						flag = settingJson.getInt("flag");
					}
					if (settingJson.has("atFlag")) {
						atFlag = settingJson.getInt("atFlag");
					}
					// Any nonzero flag forces atFlag to 1, whatever the server sent for atFlag.
					if (flag != 0)
						atFlag = 1;
					ContentValues values = new ContentValues();
					// 高位存 atFlag，低 8 位存 flag
					int value = (atFlag << 8) | flag;
					values.put("recType", value);
					valuesArray[i] = values;
					tids.add(tid);
				
				}
				// Each ContentValues row is applied to the tribe row whose tribeid matches the tid
				// at the same index.
				DataBaseUtils.updateValues(ChannelConfig.getContext(), TribeContracts.TribeDbColumns.contentUri, account.getSessionId(), "tribeid=?", tids, valuesArray);
			}
		} catch (JSONException e) {
			DiagnosticLog.debug("GetSettings","parseTribeSettings error!!!");
		}
	}
	
	
	private void parsePeerSettings(JSONArray peerItems) {
		try {
			if (peerItems.length() > 0) {
				ContentValues[] valuesArray = new ContentValues[peerItems.length()];
				List<String[]> userIds = new ArrayList<String[]>(
						peerItems.length());
				for (int i = 0; i < peerItems.length(); i++) {
					JSONObject settingJson = peerItems.getJSONObject(i);
					String nick = null;
					int flag = 0;
					if (settingJson.has("nick")) {
						nick = settingJson.getString("nick");
					}else{
						// Entries without a nick are skipped, so rows are written at index
						// userIds.size() rather than i to keep the arrays packed.
						continue;
					}
					if (settingJson.has("flag")) {
						flag = settingJson.getInt("flag");
					}
					
					ContentValues values = new ContentValues();
					values.put("receiveFlag", flag);
					valuesArray[userIds.size()] = values;
					userIds.add(new String[] { nick });
					// The in-memory receive flag is set right away, before the database writes
					// after the loop.
					account.getContactManager().getSettingsCache().getReceiveFlags().put(nick, flag);	
				}
				// Trims unused slots; for example, three entries with one lacking a nick leave an
				// array of length 2.
				valuesArray = Arrays.copyOf(valuesArray, userIds.size());
				// provider 类型为 2 时，同时更新该 provider 下的用户表
				if(ChannelConfig.getProviderType()==2)
					DataBaseUtils.updateValues(ChannelConfig.getContext(),Uri.withAppendedPath(contentUri, userTable), account.getSessionId(), "userId=?", userIds, valuesArray);
				// The contacts user table is always updated, whatever the provider type.
				DataBaseUtils.updateValues(ChannelConfig.getContext(),ContactsTables.UserContract.contentUri, account.getSessionId(), "userId=?", userIds,valuesArray);
			}
		} catch (JSONException e) {
			DiagnosticLog.debug("GetSettings","parsePeerSetting error!!!");
		}			
	}
	
	private void parseCommonSettings(JSONObject commonNode) {
		try {	
			if(commonKeys==null){
				return;
			}
			Iterator<String> keyIter = commonKeys.iterator();
			while (keyIter.hasNext()) {
				String key = keyIter.next();
				// getString throws if a key is absent, which ends the loop; keys earlier in
				// commonKeys are already saved and later ones are not.
				String value = commonNode.getString(key);
				PreferenceUtils.saveString(ChannelConfig.getContext(), account.getSessionId() + key, value);
			}
		} catch (JSONException e) {
			DiagnosticLog.debug("GetSettings","parseCommonSettings error!!!");
		}
	}
	
	private void parseCustomSettings(JSONObject extraNode){
		try{
			if(customKeys==null)
				return ;
			Iterator<String> keyIter = customKeys.iterator();
			while (keyIter.hasNext()) {
				String key = keyIter.next();
				// As with common keys, one missing custom key stops the rest from being saved.
				String value = extraNode.getString(key);
				PreferenceUtils.saveString(ChannelConfig.getContext(), account.getSessionId() + key, value);
			}
		} catch (JSONException e) {
			DiagnosticLog.debug("GetSettings","parseCustomSettings error!!!");
		}
	}
}
