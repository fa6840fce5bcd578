/*
 * Holds two strings that the constructor takes in first, second order; each can be read and
 * replaced on its own through its getter and setter.
 */
package com.dramedor.auto.event;

public class StringPairHolder {

    private String first;
    private String second;

    public StringPairHolder(String first,String second) {
        this.first = first;
        this.second = second;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

}
