/*
 * Holds an int code and a message string, both public and set by the constructor.
 */
package com.dramedor.auto.event;

public class PairHolder {
    public int code ;
    public String message;

    public PairHolder(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
