/*
 * Builds an article description in two steps: the constructor sets the required fields (owner,
 * file type, channel, location status, title), then optional setters fill location, tags and
 * cover, and addAttach appends attachments one at a time. Optional fields that are never set stay
 * null.
 */
package com.dramedor.auto.net.request;

import java.util.ArrayList;
import java.util.List;

/**
 * Callback body of an article upload (uploadArticleCallbackOss.do): the article that the uploaded files make.
 */
public class UploadArticleReq {

    private String userId;
    private String token;
    private int fileType;
    private String channelId;
    private int locationStatus;
    private String title;
    private String loactionAddress;
    private String locationLatitude;
    private String loactionLongitude;
    private String tags;
    private String coverImage;
    /**
     * Created with the object so addAttach never meets null; an article without attachments keeps
     * an empty list rather than null.
     */
    private List<Attach> attachList = new ArrayList<Attach>();

    public UploadArticleReq(String userId, String token, int fileType, String channelId, int locationStatus, String title) {
        this.userId = userId;
        this.token = token;
        this.fileType = fileType;
        this.channelId = channelId;
        this.locationStatus = locationStatus;
        this.title = title;
    }

    public void setLoactionAddress(String loactionAddress) {
        this.loactionAddress = loactionAddress;
    }

    public void setLocationLatitude(String locationLatitude) {
        this.locationLatitude = locationLatitude;
    }

    public void setLoactionLongitude(String loactionLongitude) {
        this.loactionLongitude = loactionLongitude;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    /**
     * Appends in call order; duplicates are kept.
     */
    public void addAttach(Attach attach) {
        attachList.add(attach);
    }
}
