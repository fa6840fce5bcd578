/*
 * Parses a JSON reply whose "data" array holds one object per contact into a map of ContactInfo
 * profiles keyed by the prefixed user_nick value. Callers run unpackData first and then read
 * getProfiles, while packData produces nothing.
 */
package com.alibaba.mobileim.channel.shop;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.alibaba.mobileim.channel.itf.MessageParser;
import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.alibaba.mobileim.channel.util.ImUtils;

public class ContactListPacker extends BaseProfilePacker implements MessageParser {

	public ContactListPacker()
	{
		super();
	}
	
	/**
	 * Filled by unpackData and kept across calls, so a second reply adds to the entries of the
	 * first.
	 */
	private Map<String, ShopInfo>  profiles = new HashMap<String, ShopInfo>();
	
	private static final String TAG4 = "g";
	
	
	public Map<String, ShopInfo> getProfiles() {
		return profiles;
	}

	@Override
	public int unpackData(String in) {
		if (in == null) {
			return -1;
		}
		try {
			DiagnosticLog.info(TAG4, "ContactListPacker result:" + in);
			
			JSONObject chunk = new JSONObject(in);
			// A missing or non-array "data" member throws here, and the whole reply is rejected
			// with -1.
			JSONArray data = chunk.getJSONArray("data");
			String uid = null;

			int length = data.length();
			for (int i=0; i<length; i++) {
				JSONObject json = data.optJSONObject(i);
				try {
					uid = ImUtils.addTaobaoPrefix(json.getString("user_nick"));
					
				} catch (JSONException e) {//缺少user_nick的条目跳过
					DiagnosticLog.warnThrowable(TAG4, e);
					continue;
				}
				ContactInfo profile = new ContactInfo();
				fillProfile(profile, json);	

				// When two entries carry the same nick, only the later profile is kept.
				profiles.put(uid, profile);
			}

		} catch (JSONException e) {
			DiagnosticLog.warnThrowable(TAG4, e);
			DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
			return -1;
		}
		return 0;
	}

	@Override
	public String packData() {
		return null;
	}
	
}
