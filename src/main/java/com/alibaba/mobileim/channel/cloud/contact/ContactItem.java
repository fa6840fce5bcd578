/*
 * Value object for one recent contact; through Timestamped, the user id serves as its label and
 * the stored time as its timestamp.
 */
package com.alibaba.mobileim.channel.cloud.contact;

import com.alibaba.mobileim.channel.shop.Timestamped;

public class ContactItem implements Timestamped {
    private String userId;
    private long time;// 最后聊天的时间

    protected ContactItem() {
    }

    @Override
    public long getTimestamp() {
        return time;
    }

    @Override
    public String getLabel() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
