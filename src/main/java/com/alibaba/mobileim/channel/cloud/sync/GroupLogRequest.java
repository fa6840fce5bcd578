/*
 * Group-chat variant of BinaryP2pSyncTask: it supplies the group endpoint paths and a command id
 * chosen by fastMode.
 */
package com.alibaba.mobileim.channel.cloud.sync;

import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.callback.CallbackListener;

public class GroupLogRequest extends BinaryP2pSyncTask {

    /**
     * Assigned only after super returns, so a getCommand call made inside the super constructor
     * would see false and return 4098.
     */
    private boolean fastMode = false;

    public GroupLogRequest(Account channel, boolean fastMode, int type, CallbackListener listener, String targetId, long requestBTime, long cursorTime, int pageSize, String cursorKey, boolean isFistGetMoreHis) {
        super(channel, type, listener, targetId, requestBTime, cursorTime, pageSize, cursorKey, isFistGetMoreHis);
        this.fastMode = fastMode;
    }

    @Override
    protected int getCommand() {
        return fastMode ? 4099
                : 4098;
    }

    @Override
    protected String getRequestPath() {
        return "imcloud/chat/log/group";
    }

    /**
     * Fast-mode path, formed by adding "/fast" to the normal request path.
     */
    @Override
    public String getFastBinaryPath() {
        return "imcloud/chat/log/group/fast";
    }

}
