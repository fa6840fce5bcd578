package com.dramedor.auto.model;

/**
 * The latest article of a channel: the cover shown on the channel tile.
 */
public class ArticleCategory {

    private String channelId;
    private String coverImage;

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }
}
