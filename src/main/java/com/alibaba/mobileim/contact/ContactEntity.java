package com.alibaba.mobileim.contact;

/**
 * TYPE_NORMAL and TYPE_DEFAULT share the value 0, so the two cannot be told apart.
 */
public interface ContactEntity extends ContactInfo {
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_SPECIAL = 1;
    public static final int TYPE_DEFAULT = 0;

    /**
     * Values 2 to 4 are not defined here.
     */
    public static final int TYPE_FOLDER = 5;

    public String getLabel();

    public boolean isVisible();

    public String[] getTags();

    public String[] getGroups();

    /** The app key of the app the contact's account belongs to. */
    public String getAppKey();
}
