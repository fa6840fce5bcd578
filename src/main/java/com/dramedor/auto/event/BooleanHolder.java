/*
 * Carries one boolean that the constructor sets and setEnabled can change later; OPTION_A and
 * OPTION_B give the ints 0 and 1.
 */
package com.dramedor.auto.event;

public class BooleanHolder {

    public static final int OPTION_A = 0;

    public static final int OPTION_B = 1;
    private boolean enabled = false;

    public BooleanHolder(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
