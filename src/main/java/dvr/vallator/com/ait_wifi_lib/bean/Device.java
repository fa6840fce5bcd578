/*
 * Serializable value object for one camera hotspot. It holds the network name, password, addresses
 * and identifiers as strings, plus an int selection state. The setters accept any value, null
 * included, without checks. No field is transient, so every field, the password included, goes
 * into the serialized form.
 */
package dvr.vallator.com.ait_wifi_lib.bean;

import java.io.Serializable;

/**
 * A camera hotspot: its Wi-Fi credentials and addresses, as stored in the dvr_wifi table.
 * selectStatus -1 means "not set".
 */
public class Device implements Serializable {
    /**
     * equals is not overridden, so two Device objects with the same ssid are still different
     * objects.
     */
    private String ssid;
    private String pwd;
    private String ip;
    private String gateway;
    private String networkId;
    private String dvrWifiType;
    private String productId;
    private String uuid;
    private String macdress;
    /**
     * Only a newly built object starts at -1; setSelectStatus can replace it with any int.
     */
    private int selectStatus = -1;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public String getNetworkId() {
        return networkId;
    }

    public void setNetworkId(String networkId) {
        this.networkId = networkId;
    }

    public String getDvrWifiType() {
        return dvrWifiType;
    }

    public void setDvrWifiType(String dvrWifiType) {
        this.dvrWifiType = dvrWifiType;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getMacdress() {
        return macdress;
    }

    public void setMacdress(String macdress) {
        this.macdress = macdress;
    }

    public int getSelectStatus() {
        return selectStatus;
    }

    public void setSelectStatus(int selectStatus) {
        this.selectStatus = selectStatus;
    }
}
