/*
 * Turns response JSON into a Response2 and leaves the conversion of the data member to subclasses
 * through parseData; encoding relies on Response2.toString().
 */
package com.alibaba.tcms.codec;

import com.alibaba.tcms.Response2;
import com.alibaba.tcms.util.TcmsLog;

import org.json.JSONObject;

public abstract class ResponseCodec<T> implements JsonCodec {
    private static final String TAG = "d";

    @Override
    public String serialize(Object data) {
        return encode((Response2<T>) data);
    }

    @Override
    public Object deserialize(String jsonText) {
        return decode(jsonText);
    }

    /**
     * load data in json format
     */
    public Response2<T> decode(String text) {
        Response2<T> response = null;
        try {
            // Invalid text returns null. Once parsing succeeds the response object exists, so a
            // missing "code" or a failing parseData returns it only partly filled.
            JSONObject json = new JSONObject(text);
            response = new Response2();
            response.setCode(json.getInt("code"));
            if (json.has("data"))
                response.setData(parseData(json.get("data")));
            if (json.has("msg"))
                response.setMsg(json.getString("msg"));
        } catch (Exception e) {
            TcmsLog.errorException(TAG, e);
        }
        return response;
    }

    /**
     * transform the response into its string form
     */
    public String encode(Response2<T> response) {
        return response.toString();
    }

    protected abstract T parseData(Object dataObject);
}
