/*
 * Parses a JSON response into a map from each token to its candidate strings; packing is not
 * supported and returns null. When "successed" is true, each element of "returnValue" contributes
 * its "token" and its nonblank "candidates", and the call returns 0. Otherwise any "exceptionDesc"
 * is kept for getErrorDesc, and the call returns -1.
 */
package com.alibaba.mobileim.channel.itf.mimsc;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.itf.Packable;
import com.alibaba.mobileim.channel.util.ChannelUtil;
import com.alibaba.mobileim.channel.util.DiagnosticLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TokenCandidates implements Packable {
	
	private Map<String,List<String>> candidates;
	
	private String errorDesc;
	
	public TokenCandidates()
	{
		// The map is created once and never cleared, so repeated unpackData calls add to it, and a
		// repeated token replaces the earlier list.
		candidates = new HashMap<String,List<String>>();
	}

	public Map<String, List<String>> getCandidates() {
		return candidates;
	}
	
	public String getErrorDesc() {
		return errorDesc;
	}

	@Override
	public byte[] packData() {
		return null;
	}

	@Override
	public int unpackData(byte[] buffer) {
		try
		{
			JSONObject root = new JSONObject(new String(buffer));
			if(root.has("successed") && root.getBoolean("successed"))
			{
				JSONArray array = root.getJSONArray("returnValue");
				int size = array.length();
				for(int i = 0; i < size; i++)
				{
					JSONObject one = array.getJSONObject(i);
					String token = one.getString("token");
					JSONArray can = one.getJSONArray("candidates");
					List<String> list = new ArrayList<String>();
					int csize = can.length();
					for(int j = 0; j < csize; j++)
					{
						String can_one = can.getString(j);
						if(!ChannelUtil.isBlank(can_one))
						{
							list.add(can_one);
						}
					}
					// An entry with an empty token, or with no nonblank candidates, is not stored.
					if(!TextUtils.isEmpty(token) && list.size() > 0) {
						candidates.put(token, list);
					}
				}
				return 0;
			}
		    else if(root.has("exceptionDesc"))
		    {
		    	errorDesc = root.getString("exceptionDesc");
		    }
		}
		catch(JSONException e)
		{
			// Malformed JSON or a missing key is logged and ends in -1. Tokens added before the
			// failure stay in the map.
			DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
		}
		return -1;
	}

}
