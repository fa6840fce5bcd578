package com.vallator.tdraccount.sdk.net.responsemodel;

/**
 * List reply: the total count and the items as a JSON string of their own.
 */
public class BaseRspWarp {
    private int total;
    private String items;

    public int getTotal() {
        return total;
    }

    public String getItems() {
        return items;
    }
}
