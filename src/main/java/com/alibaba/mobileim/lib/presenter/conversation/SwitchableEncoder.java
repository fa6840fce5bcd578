/*
 * Maps a user id through ImUtils.getUserIdBeforeColon while a static flag, shared by all callers
 * and initially true, is set; otherwise returns the id unchanged.
 */
package com.alibaba.mobileim.lib.presenter.conversation;

import com.alibaba.mobileim.channel.util.ImUtils;

public class SwitchableEncoder {
    private static boolean enabled=true;
    public static void setEnabled(boolean enable){
        enabled=enable;
    }
    public static String encode(String uid){
        if(enabled){
            return ImUtils.getUserIdBeforeColon(uid);
        }
        return uid;
    }
}
