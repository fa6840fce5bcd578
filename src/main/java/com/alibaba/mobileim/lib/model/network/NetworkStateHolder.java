/*
 * Keeps the current connection type, starting at commu_null, and an untouched int flags value, and
 * tells each registered listener whenever setCommuType runs.
 */
package com.alibaba.mobileim.lib.model.network;

import com.alibaba.mobileim.channel.constant.WXType;

import java.util.HashSet;
import java.util.Set;

/**
 * 网络连接类型
 * 对网络连接类型做集中管理
 */
public class NetworkStateHolder	{
	/**
	 * 通讯类型
	 */
	private WXType.WXCommuType 		commuType 	= WXType.WXCommuType.commu_null;
	private Set<CommuTypeListener>	listeners	= new HashSet<CommuTypeListener>();
	private int 					flags;
	
	/**
	 * Listeners run synchronously, in HashSet order, even when the type is unchanged. The callback
	 * carries no value, so each listener must query this holder for the new type.
	 */
	public void setCommuType(WXType.WXCommuType commuType)	{
		this.commuType = commuType;
		for(CommuTypeListener l : listeners)	{
			l.onCommuTypeChanged();
		}
	}
	
	/**
	 * Calls equals on the stored value, so a stored null throws here, while isCommuNull and isWifi
	 * return false.
	 */
	public boolean isCommuType(WXType.WXCommuType commuType)	{
		return this.commuType.equals(commuType);
	}
	
	public boolean isCommuNull() {
		return WXType.WXCommuType.commu_null.equals(commuType);
	}
	
	public boolean isWifi()	{
		return WXType.WXCommuType.commu_wifi.equals(commuType);
	}

	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}
	
	public void addListener(CommuTypeListener l)	{
		listeners.add(l);
	}
	
	public void removeListener(CommuTypeListener l)	{
		listeners.remove(l);
	}
	
	
	public static interface CommuTypeListener	{
		public void onCommuTypeChanged();
	}
}
