/*
 * Carries one string value that stays null until setValue is called.
 */
package com.dramedor.auto.event;

public class StringValueHolder {
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
