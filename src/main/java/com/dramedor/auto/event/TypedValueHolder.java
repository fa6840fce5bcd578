/*
 * Pairs an int type with a string label, both set by the constructor and changeable through
 * setters; KIND_A and KIND_B give 0 and 1 as type values.
 */
package com.dramedor.auto.event;

public class TypedValueHolder {

    public static final int KIND_A = 0;
    public static final int KIND_B = 1;

    private int type;
    private String label;

    public TypedValueHolder(int type, String label) {
        this.type = type;
        this.label = label;
    }
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
