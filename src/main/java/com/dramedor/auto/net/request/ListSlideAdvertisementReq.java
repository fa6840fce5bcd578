/*
 * Wraps one int type, which the constructor sets and nothing changes afterwards.
 */
package com.dramedor.auto.net.request;

/**
 * Body of listSlideAdvertisement.do.
 */
public class ListSlideAdvertisementReq {

    private int type;

    public ListSlideAdvertisementReq(int type) {
        this.type = type;
    }
}
