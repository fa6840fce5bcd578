package com.dramedor.auto.event;

/**
 * Posted by the album lists when their selection changes: the list's code, a title and whether
 * the selection actions should show.
 */
public class SelectionChangedEvent {

    public int code;
    public String title;
    public boolean visible;

    public SelectionChangedEvent(int code, String title, boolean visible) {
        this.code = code;
        this.title = title;
        this.visible = visible;
    }
}
