/*
 * Describes one map point as an index, a Baidu LatLng location and an address string, all set by
 * the constructor. The selected flag is not a constructor argument, so each new instance starts
 * unselected until setSelected(true) is called. KIND_FIRST and KIND_SECOND give the ints 0 and 1.
 */
package com.dramedor.auto.event;

import com.baidu.mapapi.model.LatLng;

public class MapPointHolder {

    public static final int KIND_FIRST = 0;
    public static final int KIND_SECOND = 1;

    private int index ;
    private LatLng location;

    private String address;

    private boolean selected ;

    public MapPointHolder(int index,LatLng location, String address) {
        this.index = index;
        this.location = location;
        this.address = address;
    }

    public LatLng getLocation() {
        return location;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
