package com.dramedor.auto.model;

import java.io.Serializable;

/**
 * A channel that articles are published in (t_channel); selected marks the chosen one in a picker.
 */
public class Channel implements Serializable {

    private int id;
    private String title;
    private String subtitle;
    private boolean selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
