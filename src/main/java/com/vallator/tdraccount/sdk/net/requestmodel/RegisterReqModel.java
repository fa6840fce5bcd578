package com.vallator.tdraccount.sdk.net.requestmodel;

/**
 * Registration of a phone number: password twice, the device id and the security code sent to the phone.
 */
public class RegisterReqModel {
    private String username;
    private String password;
    private String lastPwd;
    private String currentImei;
    private String phone;
    private String securityCode;

    public RegisterReqModel(String username, String password, String lastPwd, String currentImei, String phone, String securityCode) {
        this.username = username;
        this.password = password;
        this.lastPwd = lastPwd;
        this.currentImei = currentImei;
        this.phone = phone;
        this.securityCode = securityCode;
    }
}
