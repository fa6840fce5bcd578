/*
 * Has the same shape as ListFocusRsqModel but holds Price entries. total counts every entry, and
 * items holds only this page.
 */
package com.vallator.tdraccount.sdk.net.responsemodel;

import com.vallator.tdraccount.sdk.entity.Price;
import java.util.List;

/**
 * One page of the points history.
 */
public class ListPriceRsp {
    private int total;
    /**
     * Stays null when no list is set, so an empty page and a missing list are different states.
     */
    private List<Price> items;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<Price> getItems() {
        return items;
    }

    public void setItems(List<Price> items) {
        this.items = items;
    }
}
