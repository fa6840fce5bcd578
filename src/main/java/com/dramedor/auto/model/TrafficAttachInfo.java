/*
 * A mutable, serializable bean of five String fields with pass-through getters and setters, all
 * null until set.
 */
package com.dramedor.auto.model;

import java.io.Serializable;

/**
 * One traffic violation of a car: when, where, what, penalty points and fine.
 */
public class TrafficAttachInfo implements Serializable {

    /**
     * Time is kept as text, so ordering violations by it depends on the string format that is set.
     */
    private String time;
    private String address;
    private String content;
    /**
     * score and price are Strings, so summing points or fines over several violations requires
     * parsing each one, and the caller must handle null or non-numeric text.
     */
    private String score;
    private String price;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
