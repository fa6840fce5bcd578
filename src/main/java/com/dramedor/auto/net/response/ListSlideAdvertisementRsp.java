/*
 * Holds a total count and a list of Advertisement items, with a getter and setter per field and no
 * logic; items stays null until set.
 */
package com.dramedor.auto.net.response;

import com.dramedor.auto.model.Advertisement;
import java.util.List;

/**
 * A page of slide advertisements, with the total count.
 */
public class ListSlideAdvertisementRsp {

    private int total;
    private List<Advertisement> items;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<Advertisement> getItems() {
        return items;
    }

    public void setItems(List<Advertisement> items) {
        this.items = items;
    }
}
