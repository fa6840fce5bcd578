package com.dramedor.auto.net.response;

import com.dramedor.auto.model.TrafficAttachInfo;
import java.util.List;

/**
 * Result of a violation query: the violations found for the car.
 */
public class QueryCarInfoRsp {

    private List<TrafficAttachInfo> list;

    public List<TrafficAttachInfo> getList() {
        return list;
    }

    public void setList(List<TrafficAttachInfo> list) {
        this.list = list;
    }
}
