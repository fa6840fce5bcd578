/*
 * Carries an int type and a label set by the constructor; KIND_A and KIND_B give 0 and 1 for the
 * type.
 */
package com.dramedor.auto.event;

import com.dramedor.auto.model.UpArticleResult;

public class UploadResultHolder {
    public static final int KIND_A = 0;
    public static final int KIND_B = 1;
    /**
     * Not a constructor argument, so it stays null until setResult is called, and readers must
     * null-check it.
     */
    private UpArticleResult result ;
    private int type;
    private String label;

    public UploadResultHolder(int type, String label) {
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

    public UpArticleResult getResult() {
        return result;
    }

    public void setResult(UpArticleResult result) {
        this.result = result;
    }

}
