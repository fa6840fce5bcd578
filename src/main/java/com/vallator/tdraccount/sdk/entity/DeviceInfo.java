/*
 * Public-field holder for one device record; toString prints deviceId, model, number and token but
 * omits createtime and updatetime, and a null boxed number prints as "null".
 */
package com.vallator.tdraccount.sdk.entity;

public class DeviceInfo {
    public String deviceId;
    public String model;
    public Long number;
    public String token;
    public long createtime;
    public long updatetime;


    @Override
    public String toString() {
        return "[deviceId:" + deviceId + "][model:" + model + "][number:" + number + "][token:" + token + "]";
    }
}
