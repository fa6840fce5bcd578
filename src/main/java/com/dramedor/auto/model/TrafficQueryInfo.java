/*
 * A mutable, serializable bean of eight String fields plus a list of its own type, each with a
 * getter and setter that pass values through. Because the list holds more instances of this class,
 * one object can head a two-level tree of entries. Every field, the list included, is null until
 * set.
 */
package com.dramedor.auto.model;

import java.io.Serializable;
import java.util.List;

/**
 * A traffic office that supports violation queries (t_car_org): province, city, office code, plate prefix and the number of plate, frame and engine characters it needs; a province carries its cities in list.
 */
public class TrafficQueryInfo implements Serializable {

    private String province;
    private String city;
    private String carorg;
    private String lsprefix;
    /**
     * lsnum, frameno and engineno are Strings, so a caller must parse them before comparing input
     * lengths against them, and null or non-numeric text is left to the caller.
     */
    private String lsnum;
    private String frameno;
    private String engineno;
    private String lstype;
    /**
     * Unlike Article's attachment list, this has no initializer, so getList returns null until
     * setList runs; setList stores the given list by reference, not as a copy.
     */
    private List<TrafficQueryInfo> list;

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCarorg() {
        return carorg;
    }

    public void setCarorg(String carorg) {
        this.carorg = carorg;
    }

    public String getLsprefix() {
        return lsprefix;
    }

    public void setLsprefix(String lsprefix) {
        this.lsprefix = lsprefix;
    }

    public String getLsnum() {
        return lsnum;
    }

    public void setLsnum(String lsnum) {
        this.lsnum = lsnum;
    }

    public String getFrameno() {
        return frameno;
    }

    public void setFrameno(String frameno) {
        this.frameno = frameno;
    }

    public String getEngineno() {
        return engineno;
    }

    public void setEngineno(String engineno) {
        this.engineno = engineno;
    }

    public String getLstype() {
        return lstype;
    }

    public void setLstype(String lstype) {
        this.lstype = lstype;
    }

    public List<TrafficQueryInfo> getList() {
        return list;
    }

    public void setList(List<TrafficQueryInfo> list) {
        this.list = list;
    }
}
