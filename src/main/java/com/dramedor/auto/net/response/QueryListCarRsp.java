/*
 * Holds the caller's cars as TrafficCarListInfo items with their count; the two fields are set
 * separately, and items stays null until set.
 */
package com.dramedor.auto.net.response;

import com.dramedor.auto.model.TrafficCarListInfo;
import java.util.List;

/**
 * The user's cars, with their count.
 */
public class QueryListCarRsp {

    private int total;
    private List<TrafficCarListInfo> items;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<TrafficCarListInfo> getItems() {
        return items;
    }

    public void setItems(List<TrafficCarListInfo> items) {
        this.items = items;
    }
}
