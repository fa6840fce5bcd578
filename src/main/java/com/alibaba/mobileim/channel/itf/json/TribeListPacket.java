/*
 * Requests the user's tribe list and parses the reply into TribeMsgData entries. packData sends
 * lastModified and, when types are set, a tribeTypes filter. unpackData stores the reply's
 * lastModified for the next request and rebuilds tribes from the "tribes" array.
 */
package com.alibaba.mobileim.channel.itf.json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TribeListPacket extends TribePacket {

	private ArrayList<TribeMsgData> tribes;
	private int lastModified;
	private int tribeTypes[];

	@Override
	public int unpackData(String data) {
		try {
			JSONObject json = new JSONObject(data);
			JSONArray array = json.getJSONArray("tribes");
			lastModified = json.getInt("lastModified");
			// The list is reused and cleared, so a reference from getTribes sees the new contents.
			// After a failure it holds only the entries parsed before the error.
			if (tribes == null) {
				tribes = new ArrayList<TribeMsgData>();
			} else {
				tribes.clear();
			}
			int cnt = array.length();
			for (int i = 0; i < cnt; i++) {
				JSONObject jbItem = (JSONObject) array.get(i);
				TribeMsgData tribe = new TribeMsgData();
				tribe.setUrl(jbItem.getString("icon"));
				tribe.setText(jbItem.getString("name"));
				tribe.setKind(jbItem.getInt("recvFlag"));
				// Only atFlag and tribeType are optional, and tribeType defaults to 0 through
				// optInt. Any other missing key returns -1.
				if (jbItem.has("atFlag")) {
					tribe.setCount(jbItem.getInt("atFlag"));
				}
				tribe.setId(jbItem.getLong("tid"));
				tribe.setKey(jbItem.getString("sign"));
				tribe.setFlag(jbItem.optInt("tribeType"));
				// Role is kept as text in note, the same field TribeDetailPacket uses for role.
				tribe.setNote(jbItem.getString("role"));
				tribes.add(tribe);
			}
			return 0;
		} catch (JSONException e) {
			e.printStackTrace();
			return -1;
		}
	}

	@Override
	public String packData() {
		JSONObject json = new JSONObject();
		try {
			json.put("lastModified", lastModified);
			// For example, tribeTypes {1, 3} with lastModified 0 gives
			// {"lastModified":0,"tribeTypes":[1,3]}. A null or empty array leaves the key out.
			if (tribeTypes != null && tribeTypes.length > 0) {
				JSONArray array = new JSONArray();
				for (int tt : tribeTypes) {
					array.put(tt);
				}
				json.put("tribeTypes", array);
			}
			return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public int[] getTribeTypes() {
		return tribeTypes;
	}

	public void setTribeTypes(int[] tribeTypes) {
		this.tribeTypes = tribeTypes;
	}

	public int getLastModified() {
		return lastModified;
	}

	public void setLastModified(int lastModified) {
		this.lastModified = lastModified;
	}

	public ArrayList<TribeMsgData> getTribes() {
		return tribes;
	}

	public void setTribes(ArrayList<TribeMsgData> tribes) {
		this.tribes = tribes;
	}
}
