/*
 * A mutable bean holding a code and a name as Strings, each with a pass-through getter and setter
 * and null until set.
 */
package com.dramedor.auto.model;

/**
 * A plate type that the violation query knows.
 */
public class TrafficCarCategoryListInfo {

    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
