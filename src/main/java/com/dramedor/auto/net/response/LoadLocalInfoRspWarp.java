/*
 * Holds the same kinds of local setup data as LoadLocalInfoRsp, but each item is a single String
 * instead of a list or key object. This covers the category, channel and advertisement entries and
 * all three share keys. All fields start null and are read and written only through plain getters
 * and setters.
 */
package com.dramedor.auto.net.response;

public class LoadLocalInfoRspWarp {
    private String shareURL ;
    private String weiXinKey ;
    private String qqKey ;
    private String weiboKey ;

    public String getWeiboKey() {
        return weiboKey;
    }

    public void setWeiboKey(String weiboKey) {
        this.weiboKey = weiboKey;
    }

    public String getQqKey() {
        return qqKey;
    }

    public void setQqKey(String qqKey) {
        this.qqKey = qqKey;
    }

    public String getShareURL() {
        return shareURL;
    }

    public void setShareURL(String shareURL) {
        this.shareURL = shareURL;
    }

    public String getWeiXinKey() {
        return weiXinKey;
    }

    public void setWeiXinKey(String weiXinKey) {
        this.weiXinKey = weiXinKey;
    }

    /**
     * These fields are declared below the key accessors but work like the ones above;
     * articleCateGory and channel are single Strings where LoadLocalInfoRsp has lists.
     */
    private String articleCateGory ;
    private String channel ;
    private String coverAds ;
    private String slideAds ;

    public String getArticleCateGory() {
        return articleCateGory;
    }

    public void setArticleCateGory(String articleCateGory) {
        this.articleCateGory = articleCateGory;
    }
    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
    public String getCoverAds() {
        return coverAds;
    }

    public void setCoverAds(String coverAds) {
        this.coverAds = coverAds;
    }
    public String getSlideAds() {
        return slideAds;
    }

    public void setSlideAds(String slideAds) {
        this.slideAds = slideAds;
    }
}
