/*
 * A mutable bean of three String fields, each with a getter and setter that pass the value through
 * unchanged; all are null until set, and time is plain text rather than a date type.
 */
package com.dramedor.auto.model;

/**
 * A notification row: title, summary and time.
 */
public class Notification {

    private String title;
    private String summary;
    private String time;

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
}
