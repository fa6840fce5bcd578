/*
 * Turns the JSON reply for a shop profile into a ShopInfo. unpackData requires a top-level "data"
 * object, lets BaseProfilePacker.fillProfile read the shared profile fields, and then reads the
 * shop fields itself. Each key is guarded by has() and its own try block, so a value of the wrong
 * type is logged and skipped without stopping the rest. Settings go into a ShopSettings attached
 * to the result, and two of them are also written into the Account passed at construction. Parsing
 * therefore changes that shared configuration.
 */
package com.alibaba.mobileim.channel.json;

import android.text.Html;

import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.itf.MessageParser;
import com.alibaba.mobileim.channel.shop.BaseProfilePacker;
import com.alibaba.mobileim.channel.util.DiagnosticLog;

import org.json.JSONException;
import org.json.JSONObject;

class ShopInfoParser extends BaseProfilePacker implements MessageParser {
    /**
     * Null until unpackData gets past the "data" lookup; replaced by a new object on each such
     * call.
     */
    private ShopInfo shopInfo;
    private static final String TAG2 = "b";
    private Account config;

    protected ShopInfoParser(Account config) {
        this.config = config;
    }

    @Override
    public int unpackData(String source) {
        // Returns -1 for null input or when the text is not an object holding a "data" object.
        // Otherwise it returns 0, even if every single field failed to read.
        if (source != null) {
            try {
                JSONObject data = new JSONObject(source).getJSONObject("data");
                shopInfo = new ShopInfo();
                try {
                    // A bad bg_image is logged only as a warning, while the fields below log
                    // errors.
                    if (data.has("bg_image"))
                        shopInfo.setBgImage(data.getString("bg_image"));
                } catch (JSONException e) {
                    DiagnosticLog.warnThrowable(TAG2, e);
                }
                fillShopInfo(shopInfo, data);
            } catch (JSONException e) {
                DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
                return -1;
            }
            return 0;
        }
        return -1;
    }

    public ShopInfo getShopInfo() {
        return shopInfo;
    }

    private void fillShopInfo(ShopInfo shopInfo, JSONObject data) {
        super.fillProfile(shopInfo, data);
        // A fresh ShopSettings is built on every parse and attached at the end, whether or not
        // "settings" is present.
        ShopSettings shopSettings = new ShopSettings();
        try {
            if (data.has("country"))
                shopInfo.setCountry(data.getString("country"));
        } catch (JSONException e) {
            DiagnosticLog.errorWithThrowable("WxException",e.getMessage(),e);
        }

        try {
            if (data.has("province"))
                shopInfo.setProvince(data.getString("province"));
        } catch (JSONException e) {
            DiagnosticLog.errorWithThrowable("WxException",e.getMessage(),e);
        }

        try {
            if (data.has("city"))
                shopInfo.setCity(data.getString("city"));
        } catch (JSONException e) {
            DiagnosticLog.errorWithThrowable("WxException",e.getMessage(),e);
        }

        try {
            if (data.has("district"))
                shopInfo.setDistrict(data.getString("district"));
        } catch (JSONException e) {
            DiagnosticLog.errorWithThrowable("WxException",e.getMessage(),e);
        }

        try {
            if (data.has("phone_num"))
                shopInfo.setPhoneNumber(data.getString("phone_num"));
        } catch (JSONException e) {
            DiagnosticLog.errorWithThrowable("WxException",e.getMessage(),e);
        }

        try {
            if (data.has("md5_phone"))
                shopInfo.setMd5Phone(data.getString("md5_phone"));
        } catch (JSONException e) {
            DiagnosticLog.errorWithThrowable("WxException",e.getMessage(),e);
        }

        try {
            // verify_flag lands in the settings object as receiveFlag, which ShopSettings returns
            // from getSellerScore.
            if (data.has("verify_flag"))
                shopSettings.setReceiveFlag(data.getInt("verify_flag"));
        } catch (JSONException e) {
            DiagnosticLog.errorWithThrowable("WxException",e.getMessage(),e);
        }

        try {
            // Html.fromHtml turns markup and entities into plain text, so a name like "A&amp;B" is
            // stored as "A&B".
            if (data.has("shop_name"))
                shopInfo.setShopName(Html.fromHtml(data.getString("shop_name")).toString());
        } catch (JSONException e) {
            DiagnosticLog.errorWithThrowable("WxException",e.getMessage(),e);
        }

        try {
            if (data.has("shop_url"))
                shopInfo.setShopUrl(data.getString("shop_url"));
        } catch (JSONException e) {
            DiagnosticLog.errorWithThrowable("WxException",e.getMessage(),e);
        }

        try {
            if (data.has("seller_rank"))
                shopInfo.setSellerRank(data.getLong("seller_rank"));
        } catch (JSONException e) {
            DiagnosticLog.errorWithThrowable("WxException",e.getMessage(),e);
        }

        try {
            if (data.has("seller_rank_image"))
                shopInfo.setSellerRankImage2(data.getString("seller_rank_image"));
        } catch (JSONException e) {
            DiagnosticLog.errorWithThrowable("WxException",e.getMessage(),e);
        }

        try {
            if (data.has("buyer_rank"))
                shopInfo.setBuyerRank(data.getLong("buyer_rank"));
        } catch (JSONException e) {
            DiagnosticLog.errorWithThrowable("WxException",e.getMessage(),e);
        }

        try {
            if (data.has("buyer_rank_image"))
                shopInfo.setBuyerRankImage2(data.getString("buyer_rank_image"));
        } catch (JSONException e) {
            DiagnosticLog.errorWithThrowable("WxException",e.getMessage(),e);
        }

        try {
            if (data.has("identity"))
                shopInfo.setIdentity(data.getInt("identity"));
        } catch (JSONException e) {
            DiagnosticLog.errorWithThrowable("WxException",e.getMessage(),e);
        }
        try {
            if (data.has("ali_clerk_flag"))
                shopInfo.setAliClerkFlag(data.getString("ali_clerk_flag"));
        } catch (JSONException e) {
            DiagnosticLog.errorWithThrowable("WxException",e.getMessage(),e);
        }

        try {
            // Without this key the ShopInfo keeps its default seller channel of 1.
            if (data.has("seller_channel")){
                shopInfo.setSellerChannel(data.getInt("seller_channel"));
                DiagnosticLog.debug("jdoe", "get seller_Channel:"+data.getInt("seller_channel"));
            }
        } catch (JSONException e) {
            DiagnosticLog.errorWithThrowable("WxException",e.getMessage(),e);
        }

        if (data.has("settings")) {
            try {
                // All four settings keys are read before anything is stored. If one of them (say
                // "hotBuy") is missing, the exception skips the whole block and neither config nor
                // shopSettings changes.
                JSONObject jsonSettings = data.getJSONObject("settings");
                int receivePcOnline = jsonSettings.getInt("receiveWwPcOL");
                int logisFlag = jsonSettings.getInt("logis");
                int pushPcOnline = jsonSettings.getInt("pushWwPcOL");
                int hotBuyFlag = jsonSettings.getInt("hotBuy");
                // Only the value 1 counts as on; 0, 2 or any other number sets the Account flag to
                // false.
                config.setReceivePcOnline(receivePcOnline == 1);
                config.setPushPcOnline(pushPcOnline == 1);
                shopSettings.setLogisFlag(logisFlag);
                // The whole settings object is kept so ShopSettings can look up further keys by
                // name later.
                shopSettings.setSettingsJson(jsonSettings);
                shopSettings.setHotBuyFlag(hotBuyFlag);
            } catch (JSONException e) {
                DiagnosticLog.errorWithThrowable("WxException",e.getMessage(),e);
            }
        }
        shopInfo.setSettings(shopSettings);
    }
    @Override
    public String packData() {
        return null;
    }

}
