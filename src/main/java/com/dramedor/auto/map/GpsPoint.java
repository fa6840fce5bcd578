/*
 * Holds one position fix: coordinates, speed, altitude and course as boxed doubles, plus the NMEA
 * library's Date and Time, through plain getters and setters. The numeric fields start at 0.0, so
 * a field that is never set reads as zero, not null.
 */
package com.dramedor.auto.map;

import net.sf.marineapi.nmea.util.Date;
import net.sf.marineapi.nmea.util.Time;

public class GpsPoint {

    private java.lang.Double longitude=0.0d, latitude=0.0d, speed=0.0d;
    private java.lang.Double altitude=0.0d;
    private java.lang.Double course=0.0d;
    private Date date;

    private Time time;

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setTime(Time time) {
        this.time = time;
    }

    public void setLongitude(java.lang.Double longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(java.lang.Double latitude) {
        this.latitude = latitude;
    }

    public void setSpeed(java.lang.Double speed) {
        this.speed = speed;
    }

    public void setAltitude(java.lang.Double altitude) {
        this.altitude = altitude;
    }

    public void setCourse(java.lang.Double course) {
        this.course = course;
    }

    public java.lang.Double getLongitude() {

        return longitude;
    }

    public java.lang.Double getLatitude() {
        return latitude;
    }

    public java.lang.Double getSpeed() {
        return speed;
    }

    /**
     * Unboxes the stored Double into a primitive, so after setAltitude(null) this call throws
     * NullPointerException; the other getters would hand back the null.
     */
    public double getAltitude() {
        return altitude;
    }

    public java.lang.Double getCourse() {
        return course;
    }


    public Time getTime() {
        return time;
    }

}
