/*
 * Pairs an int code with a message string in public fields.
 */
package com.dramedor.auto.event;

public class LabelHolder {

    public int code;
    public String message;

    public LabelHolder(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
