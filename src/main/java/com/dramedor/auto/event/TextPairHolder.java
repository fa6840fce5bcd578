/*
 * Carries an int type and a description, both set by the constructor; KIND_A and KIND_B give 0 and
 * 1 for the type.
 */
package com.dramedor.auto.event;

public class TextPairHolder {

    public static final int KIND_A = 0;
    public static final int KIND_B = 1;
    /**
     * The primary and secondary texts are not constructor arguments, so they stay null until their
     * setters run, and readers must null-check them.
     */
    private String primaryText;

    private String secondaryText;
    private int type;

    private String description;

    public TextPairHolder(int type, String description) {
        this.type = type;
        this.description = description;
    }

    public String getPrimaryText() {
        return primaryText;
    }

    public void setPrimaryText(String primaryText) {
        this.primaryText = primaryText;
    }

    public String getSecondaryText() {
        return secondaryText;
    }

    public void setSecondaryText(String secondaryText) {
        this.secondaryText = secondaryText;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
