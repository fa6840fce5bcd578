/*
 * Read-only view of shop settings: fixed scores and rank, plus typed lookups of settings values by
 * key.
 */
package com.alibaba.mobileim.channel.json;

public interface ShopMetrics {

    public int getSellerScore();

    public int getBuyerScore();

    public int getIntMetric(String key);

    public String getStringMetric(String key);

    public long getLongMetric(String key);

    public int getRank();
}
