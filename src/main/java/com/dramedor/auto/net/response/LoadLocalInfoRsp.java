/*
 * Holds local setup data as typed values: a share URL, lists of categories and channels, separate
 * advertisement lists for cover and slide ads, and the Weibo, QQ zone and WeiXin key objects.
 * There is no constructor, so every field starts null until its setter runs.
 */
package com.dramedor.auto.net.response;

import com.dramedor.auto.model.Advertisement;
import com.dramedor.auto.model.Category;
import com.dramedor.auto.model.Channel;
import com.dramedor.auto.model.QqZoneKey;
import com.dramedor.auto.model.WeiXinKey;
import com.dramedor.auto.model.WeiboKey;

import java.util.List;

public class LoadLocalInfoRsp {
    private String shareURL ;
    private List<Category> categories ;
    private List<Channel> channels ;
    /**
     * Cover and slide ads share the Advertisement type and differ only in which list holds them.
     */
    private List<Advertisement> coverAds ;
    private List<Advertisement> slideAds ;
    private WeiboKey wbKey ;
    private QqZoneKey qqKey ;
    private WeiXinKey wxKey ;

    public WeiboKey getWbKey() {
        return wbKey;
    }

    public void setWbKey(WeiboKey wbKey) {
        this.wbKey = wbKey;
    }

    public QqZoneKey getQqKey() {
        return qqKey;
    }

    public void setQqKey(QqZoneKey qqKey) {
        this.qqKey = qqKey;
    }

    public WeiXinKey getWxKey() {
        return wxKey;
    }

    public void setWxKey(WeiXinKey wxKey) {
        this.wxKey = wxKey;
    }

    public String getShareURL() {
        return shareURL;
    }

    public void setShareURL(String shareURL) {
        this.shareURL = shareURL;
    }
    public List<Category> getCategories() {
        return categories;
    }

    /**
     * Setters store the given list itself and getters return that same reference, so changes made
     * through a returned list show up in this object.
     */
    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }
    public List<Channel> getChannels() {
        return channels;
    }

    public void setChannels(List<Channel> channels) {
        this.channels = channels;
    }
    public List<Advertisement> getCoverAds() {
        return coverAds;
    }

    public void setCoverAds(List<Advertisement> coverAds) {
        this.coverAds = coverAds;
    }
    public List<Advertisement> getSlideAds() {
        return slideAds;
    }

    public void setSlideAds(List<Advertisement> slideAds) {
        this.slideAds = slideAds;
    }

}
