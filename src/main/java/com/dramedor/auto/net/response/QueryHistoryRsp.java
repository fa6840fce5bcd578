/*
 * Pairs the total of past violation queries with one page of TrafficHistoryInfo items; it has only
 * getters and setters, and items stays null until set.
 */
package com.dramedor.auto.net.response;

import com.dramedor.auto.model.TrafficHistoryInfo;
import java.util.List;

/**
 * A page of past violation queries, with the total count.
 */
public class QueryHistoryRsp {

    private int total;
    private List<TrafficHistoryInfo> items;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<TrafficHistoryInfo> getItems() {
        return items;
    }

    public void setItems(List<TrafficHistoryInfo> items) {
        this.items = items;
    }
}
