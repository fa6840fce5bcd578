/*
 * A typed page of UserFens entries plus the overall total. Unlike BaseRspWarp, the items arrive as
 * a list, and the setters let a page be built or changed locally.
 */
package com.vallator.tdraccount.sdk.net.responsemodel;

import com.vallator.tdraccount.sdk.entity.UserFens;
import java.util.List;

/**
 * One page of a focus or fans list.
 */
public class ListFocusRsqModel {
    private int total;
    /**
     * Stays null until it is set, so code that iterates the items has to check for null first.
     */
    private List<UserFens> items;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<UserFens> getItems() {
        return items;
    }

    public void setItems(List<UserFens> items) {
        this.items = items;
    }
}
