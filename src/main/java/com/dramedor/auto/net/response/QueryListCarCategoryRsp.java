/*
 * Lists TrafficCarCategoryListInfo entries with their count in total; the two are set separately,
 * so nothing here keeps total equal to the list size.
 */
package com.dramedor.auto.net.response;

import com.dramedor.auto.model.TrafficCarCategoryListInfo;
import java.util.List;

/**
 * The plate types, with their count.
 */
public class QueryListCarCategoryRsp {

    private int total;
    private List<TrafficCarCategoryListInfo> items;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<TrafficCarCategoryListInfo> getItems() {
        return items;
    }

    public void setItems(List<TrafficCarCategoryListInfo> items) {
        this.items = items;
    }
}
