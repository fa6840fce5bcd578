package com.vallator.tdraccount.sdk.entity;

/**
 * One entry of the user's points history (listPrice).
 */
public class Price {

    private String id;
    private int price;
    private String remark;
    private String createTime;

    public String getId() {
        return id;
    }

    public int getPrice() {
        return price;
    }

    public String getRemark() {
        return remark;
    }

    public String getCreateTime() {
        return createTime;
    }
}
