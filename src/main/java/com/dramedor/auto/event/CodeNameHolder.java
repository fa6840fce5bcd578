/*
 * Pairs an int code with a name in public fields set by the constructor.
 */
package com.dramedor.auto.event;

public class CodeNameHolder {

    public int code;
    public String name;

    public CodeNameHolder(int code, String name) {
        this.code = code;
        this.name = name;
    }
}
