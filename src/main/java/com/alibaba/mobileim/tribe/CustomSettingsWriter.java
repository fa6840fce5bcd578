/*
 * Saves caller-supplied custom string settings to preferences under session-prefixed keys. It also
 * merges their names into the session's saved key set, which AllSettingsHandler reads to decide
 * which "extra" keys to pull. All work happens in apply, using the map given to the constructor.
 */
package com.alibaba.mobileim.tribe;

import com.alibaba.mobileim.channel.ChannelConfig;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.lib.presenter.config.TribePresenter;
import com.alibaba.mobileim.utility.PreferenceUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class CustomSettingsWriter extends TribeTask{
	private TribePresenter account;
	private HashMap<String, String> settingValues;
	@Override
	public void apply(){
		// Writes each value under the session id followed by its key.
		Set<String> kSet = settingValues.keySet();
		Iterator<String> keyIter = kSet.iterator();
		while(keyIter.hasNext()){
			String key = keyIter.next();
			PreferenceUtils.saveString(ChannelConfig.getContext(),account.getSessionId()+key,settingValues.get(key));			
		}
		//添加到保存的key集里面
		Set<String> allKeys = PreferenceUtils.getStringSet(ChannelConfig.getContext(), account.getSessionId()+"customSettingsKeySet");
		// Adds the new names to any existing set; with no saved set, the map's own key-set view is
		// used.
		if(allKeys!=null)
			allKeys.addAll(settingValues.keySet());
		else allKeys = settingValues.keySet();
		// The merged set is saved so that a later AllSettingsHandler loads these names as its
		// custom keys.
		PreferenceUtils.saveStringSet(ChannelConfig.getContext(), account.getSessionId()+"customSettingsKeySet", allKeys);
		Iterator<String> allKeyIter = allKeys.iterator();
		while(allKeyIter.hasNext()){
			String key = allKeyIter.next();
			if(settingValues.containsKey(key))
				PreferenceUtils.saveString(ChannelConfig.getContext(),account.getSessionId()+key,settingValues.get(key));
		}
	}
	/**
	 * The map is kept by reference and read only when apply runs.
	 */
	public CustomSettingsWriter(TribePresenter account, HashMap<String,String> settings,CallbackListener listener){
		super(listener);
		this.account = account;
		settingValues = settings;
	}
	
}
