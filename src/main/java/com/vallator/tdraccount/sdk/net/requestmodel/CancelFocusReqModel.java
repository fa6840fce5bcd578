/*
 * Parameters for cancelling a focus relation: masterId, token and focusId strings, filled together
 * by the constructor and replaceable through setters. It has the same fields and accessors as
 * SaveFocusReqModel.
 */
package com.vallator.tdraccount.sdk.net.requestmodel;

public class CancelFocusReqModel {
    private String masterId;
   private String token;
   private String focusId;

    /**
     * Order is masterId, token, focusId; all are strings, so a swapped pair compiles silently.
     */
    public CancelFocusReqModel(String masterId, String token, String focusId) {
        this.masterId = masterId;
        this.token = token;
        this.focusId = focusId;
    }

    public String getMasterId() {
        return masterId;
    }

    public void setMasterId(String masterId) {
        this.masterId = masterId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getFocusId() {
        return focusId;
    }

    public void setFocusId(String focusId) {
        this.focusId = focusId;
    }
}
