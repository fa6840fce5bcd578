/*
 * Backs ShopMetrics with three integer flags filled in by ShopInfoParser and the raw "settings"
 * JSON object. The fixed getters return the flags, and the keyed getters read the JSON.
 */
package com.alibaba.mobileim.channel.json;

import com.alibaba.mobileim.channel.util.DiagnosticLog;

import org.json.JSONException;
import org.json.JSONObject;

class ShopSettings implements ShopMetrics {
    private int receiveFlag;
    private int logisFlag;
    private int hotBuyFlag;
    private JSONObject settingsJson;
    
    protected ShopSettings() {
    }
    
    protected void setSettingsJson(final JSONObject settingsJson) {
        this.settingsJson = settingsJson;
    }

    public void setReceiveFlag(int receiveFlag) {
        this.receiveFlag = receiveFlag;
    }

    public void setLogisFlag(int logisFlag) {
        this.logisFlag = logisFlag;
    }

    public void setHotBuyFlag(int hotBuyFlag) {
        this.hotBuyFlag = hotBuyFlag;
    }

    /**
     * Returns the parsed verify_flag, or 0 when that key was absent.
     */
    @Override
    public int getSellerScore() {
        return receiveFlag;
    }

    /**
     * Returns the settings' "logis" value, or 0 if settings were never parsed.
     */
    @Override
    public int getBuyerScore() {
        return logisFlag;
    }

    @Override
    public int getIntMetric(final String key) {
        // Without a settings object the default (0 here, null and 0L below) comes back without
        // logging. A missing or non-numeric key logs the exception and returns the same default.
        // For example, with {"logis":2}, getIntMetric("logis") gives 2 and getIntMetric("x") gives
        // 0.
        if (settingsJson != null) {
            try {
                return settingsJson.getInt(key);
            } catch (JSONException e) {
                DiagnosticLog.errorWithThrowable("WxException",e.getMessage(),e);
                return 0;
            }
        } else {
            return 0;
        }
    }

    @Override
    public String getStringMetric(final String key) {
        if (settingsJson != null) {
            try {
                return settingsJson.getString(key);
            } catch (JSONException e) {
                DiagnosticLog.errorWithThrowable("WxException",e.getMessage(),e);
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public long getLongMetric(final String key) {
        if (settingsJson != null) {
            try {
                return settingsJson.getLong(key);
            } catch (JSONException e) {
                DiagnosticLog.errorWithThrowable("WxException",e.getMessage(),e);
                return 0L;
            }
        } else {
            return 0L;
        }
    }

    /**
     * Returns the settings' "hotBuy" value, or 0 if settings were never parsed.
     */
    @Override
    public int getRank() {
        return hotBuyFlag;
    }
}
