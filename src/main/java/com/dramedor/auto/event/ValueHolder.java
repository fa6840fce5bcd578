/*
 * Holds a label, a flag and a count in public fields that also have getters and setters. Each
 * constructor sets the flag and one other field: the label form leaves count at 0, and the count
 * form leaves label null.
 */
package com.dramedor.auto.event;

public class ValueHolder {
    public String label;
    public boolean flag;
    public int count ;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public ValueHolder(boolean flag, String label) {
        this.flag = flag;
        this.label = label;
    }

    public ValueHolder(boolean flag,int count){
        this.flag = flag;
        this.count = count;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean getFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
