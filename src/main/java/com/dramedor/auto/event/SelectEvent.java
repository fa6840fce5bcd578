package com.dramedor.auto.event;

/**
 * Asks the album lists to enter selection mode. code picks the list (0 images, 1 videos); the
 * image list reads the switch as selected, the video list as enabled, so both carry it.
 */
public class SelectEvent {

    public int code;
    public boolean selected;
    public boolean enabled;

    public SelectEvent(int code, boolean selected) {
        this.code = code;
        this.selected = selected;
        this.enabled = selected;
    }
}
