/*
 * Describes a file source as an int type plus either a path, with an optional int extra, or a
 * FileBrowser with an optional File. The constructor used decides which fields start filled, and
 * the rest stay null, or 0 for extra, until a setter fills them. The type is stored as passed; the
 * MODE_ constants supply 0, 1, 3 and 4.
 */
package com.dramedor.auto.event;

import dvr.vallator.com.ait_wifi_lib.bean.FileBrowser;

import java.io.File;

public class FileSourceHolder {

    public static final int MODE_LOCAL = 0;

    public static final int MODE_REMOTE = 1;

    public static final int MODE_BROWSER = 3;

    public static final int MODE_STREAM = 4;

    private int type;
    private FileBrowser browser;
    private File file;
    private String path;
    /**
     * Left at 0 by every constructor except the three-argument path form.
     */
    private int extra;


    public FileBrowser getBrowser() {
        return browser;
    }

    public void setBrowser(FileBrowser browser) {
        this.browser = browser;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    /**
     * Path form: browser and file stay null and extra stays 0.
     */
    public FileSourceHolder(int type, String path) {
        this.type = type;
        this.path = path;
    }

    public FileSourceHolder(int type, String path, int extra) {
        this.type = type;
        this.path = path;
        this.extra = extra;
    }

    /**
     * Browser form with a File: path stays null and extra stays 0.
     */
    public FileSourceHolder(int type, FileBrowser browser, File file) {
        this.type = type;
        this.file = file;
        this.browser = browser;
    }

    /**
     * Browser-only form: file and path stay null, so readers must null-check them.
     */
    public FileSourceHolder(int type, FileBrowser browser) {
        this.type = type;
        this.browser = browser;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getExtra() {
        return extra;
    }

    public void setExtra(int extra) {
        this.extra = extra;
    }
}
