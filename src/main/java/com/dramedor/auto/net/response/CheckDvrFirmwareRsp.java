/*
 * Plain bean with a getter and setter per field and no logic; every field stays null until its
 * setter runs.
 */
package com.dramedor.auto.net.response;

/**
 * The latest firmware for a camera model: version, download URL, file name and notes.
 */
public class CheckDvrFirmwareRsp {

    private String dvrModel;
    /**
     * Kept as a string, so any comparison with the version a camera already has is left to the
     * caller.
     */
    private String dvrVersion;
    /**
     * Download location of the firmware file; fileName gives its name.
     */
    private String url;
    private String fileName;
    private String content;

    public String getDvrModel() {
        return dvrModel;
    }

    public void setDvrModel(String dvrModel) {
        this.dvrModel = dvrModel;
    }

    public String getDvrVersion() {
        return dvrVersion;
    }

    public void setDvrVersion(String dvrVersion) {
        this.dvrVersion = dvrVersion;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
