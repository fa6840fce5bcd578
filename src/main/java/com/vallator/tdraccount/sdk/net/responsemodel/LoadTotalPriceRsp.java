/*
 * Response holder for a single priceCount; a value never set reads as 0, the int default.
 */
package com.vallator.tdraccount.sdk.net.responsemodel;

public class LoadTotalPriceRsp {
    private int priceCount;

    public int getPriceCount() {
        return priceCount;
    }

    public void setPriceCount(int priceCount) {
        this.priceCount = priceCount;
    }
}
