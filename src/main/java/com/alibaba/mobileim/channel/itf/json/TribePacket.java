/*
 * Shared base for tribe request packets, providing uid encoding and the member array layout used
 * by create and invite requests.
 */
package com.alibaba.mobileim.channel.itf.json;

import com.alibaba.mobileim.channel.itf.MessageParser;
import com.alibaba.wxlib.util.WxStringUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class  TribePacket implements MessageParser{
	/**
	 * For example, ["a","b"] becomes [{"uid":encodeUid("a")},{"uid":encodeUid("b")}]. A null list
	 * throws NullPointerException, and a member whose put fails is skipped, so the array can come
	 * out shorter than the list.
	 */
	public static JSONArray toMemberArray(List<String> members) {
		if (members == null) {
			throw new NullPointerException();
		}
		JSONArray array = new JSONArray();
		for (String member : members) {
			JSONObject jsonMember = new JSONObject();
			try {
				jsonMember.put("uid", encodeUid(member));
				array.put(jsonMember);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return array;
	}
	
	public static String encodeUid(String uid) {
		return WxStringUtil.encodeUid(uid);
	}
}
