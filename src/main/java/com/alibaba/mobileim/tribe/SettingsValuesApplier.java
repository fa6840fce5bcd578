/*
 * Runs after the server confirms a change. apply saves each entry of the given map to preferences
 * under the session id plus the key: Integer values as ints and String values as strings. Values
 * of any other type, including null, are not saved.
 */
package com.alibaba.mobileim.tribe;

import com.alibaba.mobileim.channel.ChannelConfig;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.lib.presenter.config.TribePresenter;
import com.alibaba.mobileim.utility.PreferenceUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class SettingsValuesApplier extends TribeTask {
	private HashMap<String, Object> settingValues;
	private TribePresenter account;
	public SettingsValuesApplier(TribePresenter account, HashMap<String, Object> map, CallbackListener listener){
		super(listener);
		settingValues = map;
		this.account = account;
	}
	@Override
	public void apply() {
		Set<String> kSet = settingValues.keySet();
		Iterator<String> keyIter = kSet.iterator();
		while(keyIter.hasNext()){
			String key = keyIter.next();
			// The type is checked per value, so for example {"keepOnline": 1, "x": "a"} saves the
			// int 1 and the string "a".
			if(settingValues.get(key) instanceof Integer)
				PreferenceUtils.saveInt(ChannelConfig.getContext(),account.getSessionId()+key,(Integer)settingValues.get(key));
			else if(settingValues.get(key) instanceof String){
				PreferenceUtils.saveString(ChannelConfig.getContext(),account.getSessionId()+key,(String)settingValues.get(key));				
			}			
		}
	}

}
