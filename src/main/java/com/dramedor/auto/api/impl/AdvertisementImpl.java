/*
 * Fetches a list of slide advertisements from the server and hands the decoded result to an
 * HttpCallback. listSlideAdvertisement serializes a request object to JSON. requestDVRServer posts
 * it as the "Json" form field and passes the HTTP lifecycle (before, after, network error) on to
 * the callback. parseJsonResponse then routes the raw body by request key to the parser for that
 * key. The shared singleton holds no per-request state, so each request's context and callback
 * travel only through method parameters and the anonymous StringCallback.
 */
package com.dramedor.auto.api.impl;

import android.content.Context;
import android.text.TextUtils;

import com.dramedor.auto.R;
import com.dramedor.auto.api.IAdvertisement;
import com.dramedor.auto.constant.ReqCategory;
import com.dramedor.auto.model.Advertisement;
import com.dramedor.auto.net.HttpCallback;
import com.dramedor.auto.net.HttpClient;
import com.dramedor.auto.net.request.ListSlideAdvertisementReq;
import com.vallator.tdraccount.sdk.net.responsemodel.BaseRspWarp;
import com.dramedor.auto.net.response.ListSlideAdvertisementRsp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vallator.tdraccount.sdk.util.Logger;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONObject;

public class AdvertisementImpl implements IAdvertisement {

    private static IAdvertisement instance;

    private AdvertisementImpl() {
    }

    /**
     * Creates the instance lazily on the first call; later calls return that same object.
     */
    public static IAdvertisement getInstance() {
        if (instance == null) {
            synchronized (AdvertisementImpl.class) {
                instance = new AdvertisementImpl();
            }
        }
        return instance;
    }

    @Override
    public void listSlideAdvertisement(final Context context, int type, final HttpCallback callback) {
        ListSlideAdvertisementReq req = new ListSlideAdvertisementReq(type);
        String json = new Gson().toJson(req);

        requestDVRServer(context, "listSlide", json, ReqCategory.AD_LIST_SLIDE, callback);
    }

    /**
     * Wraps the JSON in a one-entry form map under "Json" and posts it to the endpoint for
     * category. A response goes to parseJsonResponse with the same reqkey. A transport failure
     * calls onNetWorkError first and only then logs the message, writing "null" when the message
     * is absent.
     */
    private void requestDVRServer(final Context context, final String reqkey, String json, ReqCategory category, final HttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("Json", json);

        HttpClient.post(category, params, new StringCallback() {

            @Override
            public void onResponse(String response) {
                Logger.error("rawJsonResponse ==" + response);
                parseJsonResponse(context, response, reqkey, callback);
            }

            @Override
            public void onError(Call call, Exception e) {
                callback.onNetWorkError();
                if (e != null) {
                    Logger.error(e.getMessage() == null ? "null" : e.getMessage());
                } else {
                    Logger.error("onError(Call call, Exception e) e is null");
                }
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                callback.onBefore();
            }

            @Override
            public void onAfter() {
                super.onAfter();
                callback.onAfter();
            }

        });
    }

    /**
     * Dispatches on the request key; any key other than "listSlide" is logged and then dropped
     * without touching the callback.
     */
    protected void parseJsonResponse(Context context, String rawJsonResponse, String requestKey, HttpCallback callback) {
        Logger.debug("rawJsonResponse ==== " + rawJsonResponse);

        if ("listSlide".equals(requestKey)) {
            parseListSlideAdvertisementData(context, rawJsonResponse, callback);
        }
    }

    /**
     * Expects a body such as {"errcode":"0","errmsg":"...","jsonData":...}. Worked cases: errcode
     * "0" reads jsonData as a string, decodes total and items, and calls onSuccess. errcode "5"
     * with errmsg "x" calls onFailure("x","5"). A missing key or malformed JSON throws and ends in
     * onFailure with the localized failure text and an empty code.
     */
    private void parseListSlideAdvertisementData(Context context, String rawJsonResponse, HttpCallback callback) {
        try {
            JSONObject jsonObj = new JSONObject(rawJsonResponse);

            String errCode = jsonObj.getString("errcode");
            String errMsg = jsonObj.getString("errmsg");

            if (TextUtils.isEmpty(errCode)) {
                errCode = "";
            }

            if (TextUtils.isEmpty(errMsg)) {
                errMsg = "";
            }

            // Only the exact string "0" counts as success; an empty code falls through to
            // onFailure with empty strings.
            if ("0".equals(errCode)) {
                String jsonData = jsonObj.getString("jsonData");

                Gson gson = new Gson();
                BaseRspWarp warp = gson.fromJson(jsonData, BaseRspWarp.class);

                ListSlideAdvertisementRsp locatinRsp = new ListSlideAdvertisementRsp();
                locatinRsp.setTotal(warp.getTotal());

                // The TypeToken captures the generic List<Advertisement> type so that Gson builds
                // Advertisement elements instead of an untyped list.
                Type type = new TypeToken<List<Advertisement>>() {
                }.getType();
                List<Advertisement> items = gson.fromJson(warp.getItems(), type);
                locatinRsp.setItems(items);

                callback.onSuccess(locatinRsp);
            } else {
                callback.onFailure(errMsg, errCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(context.getString(R.string.failure), "");
        }
    }
}
