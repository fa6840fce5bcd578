/*
 * Holds the data for one attached file in a request: its URL and name, size and type as ints, the
 * channel and article category it belongs to, a thumbnail URL, a publish status, and a location
 * given as longitude, latitude, address and a status code. The constructor fills only the file,
 * channel and category fields. Every other field stays null until its setter runs, and every field
 * can be read or replaced through its getter and setter.
 */
package com.dramedor.auto.net.request;

public class Attach
{
    private String url ;
    private String fileName ;
    /**
     * Coordinates and address are stored as plain Strings; this class does no parsing or range
     * check on them.
     */
    private String loactionLongitude ;
    private String locationLatitude ;
    private String loactionAddress ;
    private String locationStatusCode ;
    /**
     * fileSize is an int, so it can hold at most Integer.MAX_VALUE bytes, just under 2 GB.
     */
    private int fileSize ;
    private int fileType ;
    private String channelId ;
    private String articleCategory ;
    private String publishStatus ;
    private String thumbUrl ;

    /**
     * Leaves the four location fields, publishStatus and thumbUrl null; set them afterwards if the
     * request needs them.
     */
    public Attach(String url, String fileName, int fileSize, int fileType, String channelId, String articleCategory) {
        this.url = url;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.fileType = fileType;
        this.channelId = channelId;
        this.articleCategory = articleCategory;
    }

    public String getUrl()
    {
        return url ;
    }
    public void setUrl(String url)
    {
        this.url = url ;
    }
    public String getFileName()
    {
        return fileName ;
    }
    public void setFileName(String fileName)
    {
        this.fileName = fileName ;
    }
    public String getLoactionLongitude()
    {
        return loactionLongitude ;
    }
    public void setLoactionLongitude(String loactionLongitude)
    {
        this.loactionLongitude = loactionLongitude ;
    }
    public String getLocationLatitude()
    {
        return locationLatitude;
    }
    public void setLocationLatitude(String locationLatitude)
    {
        this.locationLatitude = locationLatitude ;
    }
    public String getLoactionAddress()
    {
        return loactionAddress;
    }
    public void setLoactionAddress(String loactionAddress)
    {
        this.loactionAddress = loactionAddress ;
    }
    public int getFileSize()
    {
        return fileSize;
    }
    public void setFileSize(int fileSize)
    {
        this.fileSize = fileSize ;
    }
    public String getLocationStatusCode()
    {
        return locationStatusCode;
    }
    public void setLocationStatusCode(String locationStatusCode)
    {
        this.locationStatusCode = locationStatusCode ;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getArticleCategory() {
        return articleCategory;
    }

    public void setArticleCategory(String articleCategory) {
        this.articleCategory = articleCategory;
    }

    public String getPublishStatus() {
        return publishStatus;
    }

    public void setPublishStatus(String publishStatus) {
        this.publishStatus = publishStatus;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

}
