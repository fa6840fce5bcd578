/*
 * Parses an inbound JSON object into serviceType, subType and data, which have getters but no
 * setters, so unpackData is the only place they change.
 */
package com.alibaba.mobileim.channel.itf.mimsc;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.itf.Packable;
import com.alibaba.mobileim.channel.util.DiagnosticLog;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonPacket implements Packable {
  private static final String TAG = "m";

  private int serviceType;

  private int subType;

  private String data;

  private static final String KEY_SERVICE_TYPE = "serviceType";
  private static final String KEY_SUB_TYPE = "subType";
  private static final String KEY_DATA = "data";

  @Override
  public byte[] packData() {
    return null;
  }

  @Override
  public int unpackData(byte packData[]) {
    // Null input, a zero-length array, or bytes that decode to an empty string all return -1
    // before any field changes.
    if (packData == null || packData.length <= 0) {
      return -1;
    }
    // The bytes are decoded with the platform default charset.
    String decoded = new String(packData);
    if (TextUtils.isEmpty(decoded)) {
      return -1;
    }
    try {
      JSONObject json = new JSONObject(decoded);
      // An absent key leaves its field at its previous value. A value of the wrong type throws
      // JSONException and returns -1, but fields assigned before it keep their new values.
      if (json.has(KEY_SERVICE_TYPE)) {
        serviceType = json.getInt(KEY_SERVICE_TYPE);
      }
      if (json.has(KEY_SUB_TYPE)) {
        subType = json.getInt(KEY_SUB_TYPE);
      }
      if (json.has(KEY_DATA)) {
        data = json.getString(KEY_DATA);
      }
      return 0;
    } catch (JSONException jsone) {
      DiagnosticLog.warn(TAG, "unpackData cause error:" + jsone.getMessage());
      return -1;
    }

  }

  public int getServiceType() {
    return this.serviceType;
  }

  public int getSubType() {
    return this.subType;
  }

  public String getData() {
    return this.data;
  }


}
