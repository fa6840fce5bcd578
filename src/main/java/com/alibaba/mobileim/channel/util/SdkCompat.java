/*
 * init instantiates an empty subclass when the platform is below API 9 or debug mode is off.
 */
package com.alibaba.mobileim.channel.util;

import android.annotation.TargetApi;
import android.os.Build;

import com.alibaba.mobileim.channel.ChannelConfig;

public class SdkCompat {

	@TargetApi(9)
	public static void init(){
		if( (Build.VERSION.SDK_INT<9) || !ChannelConfig.debug){
			new CompatImpl();
		}
	}
	
	static class CompatImpl extends SdkCompat{
		  
		
	}
}
