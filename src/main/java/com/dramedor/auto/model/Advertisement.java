/*
 * A mutable bean whose nine private fields each have a plain getter and setter that store or
 * return the value unchanged, without checks, so every String reads null and every int reads 0
 * until it is set.
 */
package com.dramedor.auto.model;

/**
 * An advertisement from the server: type 1 is a splash cover, type 2 a banner slide.
 */
public class Advertisement {

    private String title;
    private String subtitle;
    private String summary;
    private String pic;
    private String url;
    /**
     * A plain int that nothing in this class uses to order advertisements, so any sorting by it is
     * left to the caller.
     */
    private int sortNo;
    /**
     * Reads 0 until set, which is neither of the two type values named above; the setter accepts
     * any int, so readers should expect unset or unknown values.
     */
    private int type;
    private int site;
    private String remark;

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

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getSortNo() {
        return sortNo;
    }

    public void setSortNo(int sortNo) {
        this.sortNo = sortNo;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSite() {
        return site;
    }

    public void setSite(int site) {
        this.site = site;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
