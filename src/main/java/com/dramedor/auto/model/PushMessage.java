/*
 * A mutable bean of seven fields with pass-through getters and setters; the Strings are null and
 * the two ints are 0 until set.
 */
package com.dramedor.auto.model;

/**
 * An app message received by push and kept in t_receive_app_message.
 */
public class PushMessage {

    /**
     * Its accessors keep the leading underscore as get_id and set_id; the class never assigns it
     * itself, so it stays 0 unless a caller sets it.
     */
    private int _id;
    private String title;
    private String summary;
    private String time;
    private String targetId;
    private String url;
    /**
     * An int read flag, 0 until set; the class holds no rule for which values count as read.
     */
    private int isRead;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }
}
