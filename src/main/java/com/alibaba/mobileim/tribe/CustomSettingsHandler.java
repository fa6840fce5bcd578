/*
 * Parses the reply to a custom-settings request and stores each value under the session id plus
 * its key. Keys come from the caller; if the caller passes null, from the per-session saved key
 * set; if neither exists, from every key in the "extra" node. The keys that had values replace the
 * saved key set, are merged into the global custom-settings cache, and are passed to the listener
 * as a map.
 */
package com.alibaba.mobileim.tribe;

import com.alibaba.mobileim.channel.ChannelConfig;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.lib.presenter.config.TribePresenter;
import com.alibaba.mobileim.utility.GlobalCache;
import com.alibaba.mobileim.utility.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomSettingsHandler extends SettingsResponseHandler{
	List<String> keys;
	private TribePresenter account;
	public CustomSettingsHandler(TribePresenter account, List<String> keys, CallbackListener listener) {
		super(listener);
		this.keys = keys;
		this.account = account;
		
		if(this.keys==null){
			Set<String> keySet = PreferenceUtils.getStringSet(ChannelConfig.getContext(), account.getSessionId()+"customSettingsKeySet");
			if(keySet!=null)
				this.keys = new ArrayList<String>(keySet);
		}
	}

	@Override
	public void onResponseBody(String body) {
		parseBody(body);
	}

	@Override
	public void parseBody(String body) {
		JSONObject json;
		try {
			json = new JSONObject(body);
			if(json.has("extra")){
				JSONObject extra = json.getJSONObject("extra");
				// Reached only when neither the caller nor preferences supplied keys. The reply
				// itself then defines the keys.
				if(keys==null){
					keys = new ArrayList<String>();
					Iterator<String> keyIter = extra.keys();
					while(keyIter.hasNext()){
						keys.add(keyIter.next());
					}
				}
				if(keys!=null){
					HashMap<String,String> map = new HashMap<String,String>(keys.size());					
					Iterator<String> keyIter = keys.iterator();
					while(keyIter.hasNext()){
						String key = keyIter.next();
						if(extra.has(key)){
							String value = extra.getString(key);
							PreferenceUtils.saveString(ChannelConfig.getContext(),account.getSessionId()+key,value);
							map.put(key, value);
						}
					}
					Set<String> kSet = map.keySet();
					// The saved set becomes exactly the keys found in this reply, so listed keys
					// missing from "extra" drop out of it.
					PreferenceUtils.saveStringSet(ChannelConfig.getContext(), account.getSessionId()+"customSettingsKeySet", kSet);
					GlobalCache.getInstance().getCustomSettings().putAll(map);					
					if(delegate!=null)
								delegate.onSuccess(map);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	
	
}
