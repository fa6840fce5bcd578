/*
 * Carries one boolean that starts false, since no constructor sets it.
 */
package com.dramedor.auto.event;

public class FlagHolder {
    private boolean flag;

    public boolean getFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
