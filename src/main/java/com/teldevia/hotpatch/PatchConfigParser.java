/*
 * Parses a JSON patch response into a PatchInfo and returns 0 for success or -1 for any failure.
 */
package com.teldevia.hotpatch;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PatchConfigParser {

    private static final String TAG = "d";
    private PatchInfo patchInfo;


    public byte[] getEmptyPayload(){
        return new byte[0];
    }

    public PatchInfo getPatchInfo(){
        return patchInfo;
    }

    /**
     * The return code is the only success signal. patchInfo is assigned before the fields are
     * read, so a JSON error after that leaves a partly filled object while -1 is returned.
     */
    public int parse(byte[] payload){
        if(payload == null || payload.length <= 0){
            return -1;
        }

        // The bytes are decoded with the platform default charset.
        String jsonText = new String(payload);
        if(TextUtils.isEmpty(jsonText)){
            return -1;
        }

        try {
            JSONObject jObj = new JSONObject(jsonText);
            if(jObj == null){
                Log.e(TAG,"json is empty for parser text:" + jsonText);
                return -1;
            }

            patchInfo = new PatchInfo();
            patchInfo.retCode = jObj.getInt("retcode");
            // the download details are only present when a new patch is offered
            if(patchInfo.retCode == 1){
                // When retcode is 1, a missing url, md5 or patchver throws JSONException, so parse
                // returns -1.
                patchInfo.url = jObj.getString("url");
                patchInfo.md5 = jObj.getString("md5");
                patchInfo.patchVersion = jObj.getInt("patchver");
            }

            return 0;
        } catch (JSONException e) {
            Log.e(TAG,"parser json text:" + jsonText + " ----cause error:" + e.getMessage());
            return -1;
        }
    }
}
