/*
 * Sends system requests to a server and turns each reply into calls on an HttpCallback. Each
 * public method serializes its arguments into a request object with Gson and hands the JSON to
 * requestDVRServer, tagged with a string key and a ReqCategory. When the response arrives,
 * parseJsonResponse routes the raw text by that key to a matching parser, which checks errcode and
 * reports onSuccess or onFailure. The loadLocalInfo parser also writes ads, channels, third-party
 * app keys and the share URL into local storage on a worker thread before it reports.
 */
package com.dramedor.auto.api.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dramedor.auto.R;
import com.dramedor.auto.api.ISystem;
import com.dramedor.auto.dao.AdvertisementDao;
import com.dramedor.auto.dao.ChannelDao;
import com.dramedor.auto.dao.OtherAppKeyDao;
import com.dramedor.auto.constant.ReqCategory;
import com.dramedor.auto.model.Advertisement;
import com.dramedor.auto.model.Category;
import com.dramedor.auto.model.Channel;
import com.dramedor.auto.model.OtherAppKey;
import com.dramedor.auto.model.QqZoneKey;
import com.dramedor.auto.model.WeiXinKey;
import com.dramedor.auto.model.WeiboKey;
import com.dramedor.auto.net.HttpCallback;
import com.dramedor.auto.net.HttpClient;
import com.dramedor.auto.net.request.CheckDvrFirmwareReq;
import com.dramedor.auto.net.request.CheckVersionsReq;
import com.dramedor.auto.net.request.UploadDvrReq;
import com.dramedor.auto.net.request.UploadOpinionReq;
import com.dramedor.auto.net.response.CheckDvrFirmwareRsp;
import com.dramedor.auto.net.response.CheckVersionsRsp;
import com.dramedor.auto.net.response.LoadLocalInfoRsp;
import com.dramedor.auto.net.response.LoadLocalInfoRspWarp;
import com.dramedor.auto.utils.PreferenceUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vallator.tdraccount.sdk.util.Logger;
import com.vallator.tdraccount.sdk.entity.PhoneData;
import com.vallator.tdraccount.sdk.net.requestmodel.LoadLocalInfoReq;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONObject;

/**
 * Used as one shared object: the constructor is private, so callers obtain it through getInstance.
 */
public class SystemImpl implements ISystem {

    /**
     * Null until the first getInstance call creates it.
     */
    private static ISystem instance;

    private SystemImpl() {
    }

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static ISystem getInstance() {
        if (instance == null) {
            synchronized (SystemImpl.class) {
                instance = new SystemImpl();
            }
        }
        return instance;
    }


    /**
     * The key "loadLocalInfo" passed here does two jobs: it keeps the response out of the debug
     * logs and sends it to parseLoadLocalInfoData. Every place that uses this key must spell it
     * the same way.
     */
    @Override
    public void loadLocalInfo(final Context context, String key, String secretValue, String city,
                              PhoneData phoneData, HttpCallback httpCallback) {
        LoadLocalInfoReq loadLocalInfoReq = new LoadLocalInfoReq(key, secretValue, city, phoneData);
        Gson gson = new Gson();
        requestDVRServer(context, "loadLocalInfo", gson.toJson(loadLocalInfoReq),
                ReqCategory.SYSTEM_LOAD_LOCAL_INFO, httpCallback);
    }

    /**
     * The caller receives a CheckVersionsRsp built from the response's jsonData field, via
     * parseCheckVersionsData.
     */
    @Override
    public void checkVersions(Context context, String dvrType, int verCode,
                              HttpCallback httpCallback) {
        CheckVersionsReq checkVersionsReq = new CheckVersionsReq(dvrType, verCode);
        Gson gson = new Gson();
        requestDVRServer(context, "checkVersions", gson.toJson(checkVersionsReq),
                ReqCategory.SYSTEM_CHECK_VERSIONS, httpCallback);
    }

    /**
     * Success carries no data: parseUploadDvrData calls onSuccess(null) when errcode is "0".
     */
    @Override
    public void uploadDvrMessage(Context context, String dvrModel, String mac, String dvrVersion, String dvrType, String verCode,
                                 String freeBites,
                                 String totalBites, String dvrChanel,
                                 HttpCallback httpCallback) {
        UploadDvrReq uploadDvrReq = new UploadDvrReq(dvrModel, mac, dvrVersion, dvrType, verCode, freeBites, totalBites, dvrChanel);
        Gson gson = new Gson();
        requestDVRServer(context, "upload_dvr", gson.toJson(uploadDvrReq),
                ReqCategory.UPLOAD_DVR, httpCallback);
    }

    /**
     * Same shape as uploadDvrMessage. A reply with errcode "0" leads to onSuccess(null) through
     * parseUploadOpinionData.
     */
    @Override
    public void uploadOpinion(Context context, String key, String secret, String city,
                              String phoneModel, int question, String plate,
                              HttpCallback httpCallback) {
        UploadOpinionReq uploadOpinionReq = new UploadOpinionReq(key, secret, city,
                phoneModel, question, plate);
        Gson gson = new Gson();
        requestDVRServer(context, "upload_opinion", gson.toJson(uploadOpinionReq),
                ReqCategory.UPLOAD_OPINION, httpCallback);
    }

    /**
     * Takes the same device fields as uploadDvrMessage except the channel. On success it answers
     * with a CheckDvrFirmwareRsp.
     */
    @Override
    public void checkDvrFirmware(Context context,
                                 String dvrModel, String mac, String dvrVersion, String dvrType, String verCode,
                                 String freeBites, String totalBites,
                                 HttpCallback httpCallback) {
        CheckDvrFirmwareReq req =
                new CheckDvrFirmwareReq(dvrModel, mac, dvrVersion, dvrType, verCode, freeBites, totalBites);
        Gson gson = new Gson();
        requestDVRServer(context, "check_dvr_firmware", gson.toJson(req),
                ReqCategory.CHECK_DVR_FIRMWARE, httpCallback);
    }

    /**
     * Posts the request JSON as the single form field "Json" to the endpoint chosen by
     * reqCategory. reqKey is not sent; it only travels in the closure so the response can be
     * routed by parseJsonResponse.
     */
    private void requestDVRServer(final Context context, final String reqKey, String jsonObj,
                                  ReqCategory reqCategory, final HttpCallback httpCallback) {
        final Map<String, String> map = new HashMap<>();
        map.put("Json", jsonObj);
        // Bridges the HTTP library's callbacks to HttpCallback. onBefore and onAfter are forwarded
        // after the library's own handling, a response body goes to the parser, and errors go to
        // the transport-level failure.
        HttpClient.post(reqCategory, map, new StringCallback() {
            @Override
            public void onResponse(String rawJsonResponse) {
                // the loadLocalInfo response carries third-party app secrets
                if (!"loadLocalInfo".equals(reqKey)) {
                    Logger.debug("rawJsonResponse ==" + rawJsonResponse);
                }
                parseJsonResponse(context, rawJsonResponse, reqKey, httpCallback);
            }

            @Override
            public void onError(Call call, Exception e) {
                // Transport errors use the (Call, Exception) overload of onFailure, while errors
                // reported inside a response body use the (message, code) overload, so callers can
                // tell the two apart.
                httpCallback.onFailure(call, e);
                // The exception may arrive as null, and so may its message, so the log line guards
                // both.
                if (e != null)
                    Logger.debug((e.getMessage() == null) ? "null" : e.getMessage());
                else
                    Logger.debug("onError(Call call, Exception e) e is null");
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                httpCallback.onBefore();
            }


            @Override
            public void onAfter() {
                super.onAfter();
                httpCallback.onAfter();
            }

        });
    }

    /**
     * Dispatches on reqKey. A key with no branch here falls through, and then neither onSuccess
     * nor onFailure is called, so a new request type needs its own branch.
     */
    protected void parseJsonResponse(Context context, String rawJsonResponse, String reqKey,
                                     HttpCallback httpCallback) {
        // the loadLocalInfo response carries third-party app secrets
        if (!"loadLocalInfo".equals(reqKey)) {
            Logger.info("rawJsonResponse ==== " + rawJsonResponse);
        }

        if ("checkVersions".equals(reqKey)) {
            parseCheckVersionsData(context, rawJsonResponse, httpCallback);
            return;
        }

        if ("loadLocalInfo".equals(reqKey)) {
            parseLoadLocalInfoData(context, rawJsonResponse, httpCallback);
            return;
        }

        if ("upload_dvr".equals(reqKey)) {
            parseUploadDvrData(context, rawJsonResponse, httpCallback);
            return;
        }

        if ("upload_opinion".equals(reqKey)) {
            parseUploadOpinionData(context, rawJsonResponse, httpCallback);
            return;
        }

        if ("check_dvr_firmware".equals(reqKey)) {
            parseCheckDvrFirmware(context, rawJsonResponse, httpCallback);
            return;
        }
    }

    /**
     * Succeeds only when errcode equals the string "0". getString turns a numeric 0 into "0", so
     * {"errcode":0,"errmsg":"ok"} also leads to onSuccess(null).
     */
    private void parseUploadOpinionData(final Context context,
                                        String rawJsonResponse, final HttpCallback httpCallback) {

        try {
            JSONObject jsonObject = new JSONObject(rawJsonResponse);
            // getString throws when errcode or errmsg is absent. A body missing either key
            // therefore ends in the catch block, which reports the localized failure text with an
            // empty code.
            String errcode = jsonObject.getString("errcode");
            String errmsg = jsonObject.getString("errmsg");

            errcode = TextUtils.isEmpty(errcode) ? "" : errcode;
            errmsg = TextUtils.isEmpty(errmsg) ? "" : errmsg;

            if ("0".equals(errcode)) {
                httpCallback.onSuccess(null);
            } else {
                httpCallback.onFailure(errmsg, errcode);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            httpCallback.onFailure(context.getString(R.string.failure), "");
        }
    }

    /**
     * Same error handling as parseUploadOpinionData. Errcode "0" gives onSuccess(null), any other
     * code passes errmsg and errcode to onFailure, and a parse error gives the localized failure
     * text with an empty code.
     */
    private void parseUploadDvrData(final Context context,
                                    String rawJsonResponse, final HttpCallback httpCallback) {

        try {
            JSONObject jsonObject = new JSONObject(rawJsonResponse);
            String errcode = jsonObject.getString("errcode");
            String errmsg = jsonObject.getString("errmsg");

            errcode = TextUtils.isEmpty(errcode) ? "" : errcode;
            errmsg = TextUtils.isEmpty(errmsg) ? "" : errmsg;

            if ("0".equals(errcode)) {
                httpCallback.onSuccess(null);
            } else {
                httpCallback.onFailure(errmsg, errcode);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            httpCallback.onFailure(context.getString(R.string.failure), "");
        }
    }

    /**
     * Expects jsonData to hold a wrapper whose list fields and key fields are themselves JSON
     * strings. Parsing therefore happens twice: once into LoadLocalInfoRspWarp here, then each
     * field into typed objects on a worker thread.
     */
    private void parseLoadLocalInfoData(final Context context,
                                        String rawJsonResponse, final HttpCallback httpCallback) {
        try {
            JSONObject jsonObject = new JSONObject(rawJsonResponse);
            String errcode = jsonObject.getString("errcode");
            String errmsg = jsonObject.getString("errmsg");
            String jsonData = null;

            errcode = TextUtils.isEmpty(errcode) ? "" : errcode;
            errmsg = TextUtils.isEmpty(errmsg) ? "" : errmsg;

            if ("0".equals(errcode)) {
                // jsonData is read only when errcode is "0". If it is missing, getString throws
                // and the catch block reports failure.
                jsonData = jsonObject.getString("jsonData");
                final Gson gson = new Gson();
                final LoadLocalInfoRspWarp rspWrap = gson.fromJson(jsonData, LoadLocalInfoRspWarp.class);
                final LoadLocalInfoRsp rsp = new LoadLocalInfoRsp();

                // Parsing the nested fields and the storage writes run off the calling thread.
                // This method returns before onSuccess is delivered.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //部分json无数据无法对list赋值
                        if (rspWrap.getArticleCateGory() != null && !"[]".equals(rspWrap.getArticleCateGory())) {
                            Type type = new TypeToken<List<Category>>() {
                            }.getType();
                            List<Category> categories = gson.fromJson(rspWrap.getArticleCateGory(), type);
                            rsp.setCategories(categories);
                        }

                        // A field that is null or exactly "[]" is skipped and leaves the list in
                        // rsp null. For example, channel "[]" leaves rsp's channels null, so the
                        // storage step further down is skipped and the channels already stored are
                        // kept.
                        if (rspWrap.getChannel() != null && !"[]".equals(rspWrap.getChannel())) {
                            Type type = new TypeToken<List<Channel>>() {
                            }.getType();
                            List<Channel> channelObjs = gson.fromJson(rspWrap.getChannel(), type);
                            rsp.setChannels(channelObjs);
                        }

                        // Cover ads and slide ads are decoded into the same Advertisement type.
                        // They are stored apart later by which DAO delete runs before saving.
                        if (rspWrap.getCoverAds() != null && !"[]".equals(rspWrap.getCoverAds())) {
                            Type type = new TypeToken<List<Advertisement>>() {
                            }.getType();
                            List<Advertisement> advertisements1 = gson.fromJson(rspWrap.getCoverAds(), type);
                            rsp.setCoverAds(advertisements1);
                        }

                        if (rspWrap.getSlideAds() != null && !"[]".equals(rspWrap.getSlideAds())) {
                            Type type = new TypeToken<List<Advertisement>>() {
                            }.getType();
                            List<Advertisement> advertisements2 = gson.fromJson(rspWrap.getSlideAds(), type);
                            rsp.setSlideAds(advertisements2);
                        }

                        // Key objects are decoded whenever present, with no "[]" test, since each
                        // one is a single object rather than a list.
                        if (rspWrap.getWeiXinKey() != null) {
                            WeiXinKey wxKey = gson.fromJson(rspWrap.getWeiXinKey(), WeiXinKey.class);
                            rsp.setWxKey(wxKey);
                        }

                        if (rspWrap.getWeiboKey() != null) {
                            WeiboKey wbKey = gson.fromJson(rspWrap.getWeiboKey(), WeiboKey.class);
                            rsp.setWbKey(wbKey);
                        }

                        if (rspWrap.getQqKey() != null) {
                            QqZoneKey qqKey = gson.fromJson(rspWrap.getQqKey(), QqZoneKey.class);
                            rsp.setQqKey(qqKey);
                        }

                        // Stored ads are replaced only when new ones arrived. The delete-then-save
                        // pair runs only for a non-empty list, so an empty or missing list keeps
                        // the earlier rows.
                        if (rsp.getCoverAds() != null && !rsp.getCoverAds().isEmpty()) {
                            AdvertisementDao advertisementDao1 = AdvertisementDao.getInstance();
                            // deleteTypeOne clears the old cover ads before saveAll, so the stored
                            // cover ads mirror this response instead of piling up.
                            advertisementDao1.deleteTypeOne(context);
                            advertisementDao1.saveAll(rsp.getCoverAds(), context);
                        }

                        if (rsp.getSlideAds() != null && !rsp.getSlideAds().isEmpty()) {
                            AdvertisementDao advertisementDao2 = AdvertisementDao.getInstance();
                            // Slide ads are cleared with deleteTypeTwo, which leaves the cover ads
                            // saved just above untouched.
                            advertisementDao2.deleteTypeTwo(context);
                            advertisementDao2.saveAll(rsp.getSlideAds(), context);
                        }

                        if (rsp.getChannels() != null && !rsp.getChannels().isEmpty()) {
                            ChannelDao channelDao = ChannelDao.getInstance();
                            // Channels are cleared before the insert, so storage then holds only
                            // this response's channels.
                            channelDao.clearChannels(context);
                            channelDao.insertChannels(rsp.getChannels(), context);
                        }

                        // Starts empty. Only the platforms whose key object came back get an app
                        // id and a secret id.
                        OtherAppKey otherAppKey = new OtherAppKey();
                        if (rsp.getWxKey() != null) {
                            otherAppKey.setWxAppId(rsp.getWxKey().getAppId());
                            otherAppKey.setWxSecretId(rsp.getWxKey().getSecretId());
                        }

                        if (rsp.getQqKey() != null) {
                            otherAppKey.setQqAppId(rsp.getQqKey().getAppId());
                            otherAppKey.setQqSecretId(rsp.getQqKey().getSecretId());
                        }

                        if (rsp.getWbKey() != null) {
                            otherAppKey.setWbAppId(rsp.getWbKey().getAppId());
                            otherAppKey.setWbSecretId(rsp.getWbKey().getSecretId());
                        }

                        if (rspWrap.getShareURL() != null) {
                            if (!rspWrap.getShareURL().startsWith("http://")
                                    && !rspWrap.getShareURL().startsWith("https://")) {
                                rspWrap.setShareURL("http://" + rspWrap.getShareURL());
                            }
                            PreferenceUtils.putValue(context, "share_url", rspWrap.getShareURL());
                        }

                        // Unlike ads and channels, the app keys are cleared and rewritten on each
                        // successful response that reaches this point. A response with no key
                        // objects therefore stores an OtherAppKey whose ids are unset.
                        OtherAppKeyDao otherAppKeyDao = OtherAppKeyDao.getInstance();
                        otherAppKeyDao.clearOtherAppKeys(context);
                        otherAppKeyDao.insertOtherAppKey(otherAppKey, context);

                        // The caller hears of the response on the main thread, once rsp is filled
                        // and stored.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                httpCallback.onSuccess(rsp);
                            }
                        });
                    }
                }).start();

            } else {
                // A non-zero errcode is reported at once on the calling thread, and nothing in
                // storage changes.
                httpCallback.onFailure(errmsg, errcode);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            httpCallback.onFailure(context.getString(R.string.failure), "");
        }
    }

    /**
     * Decodes jsonData straight into CheckVersionsRsp and calls onSuccess on the calling thread,
     * with no worker thread as in loadLocalInfo.
     */
    private void parseCheckVersionsData(final Context context,
                                        String rawJsonResponse, final HttpCallback httpCallback) {
        try {
            JSONObject jsonObject = new JSONObject(rawJsonResponse);
            String errcode = jsonObject.getString("errcode");
            String errmsg = jsonObject.getString("errmsg");
            String jsonData = null;

            errcode = TextUtils.isEmpty(errcode) ? "" : errcode;
            errmsg = TextUtils.isEmpty(errmsg) ? "" : errmsg;

            if ("0".equals(errcode)) {
                jsonData = jsonObject.getString("jsonData");
                Gson gson = new Gson();
                CheckVersionsRsp rsp = gson.fromJson(jsonData, CheckVersionsRsp.class);
                httpCallback.onSuccess(rsp);
            } else {
                httpCallback.onFailure(errmsg, errcode);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            httpCallback.onFailure(context.getString(R.string.failure), "");
        }
    }

    /**
     * Same flow as parseCheckVersionsData, with the jsonData string decoded into
     * CheckDvrFirmwareRsp.
     */
    private void parseCheckDvrFirmware(final Context context,
                                       String rawJsonResponse, final HttpCallback httpCallback) {
        try {
            JSONObject jsonObject = new JSONObject(rawJsonResponse);
            String errcode = jsonObject.getString("errcode");
            String errmsg = jsonObject.getString("errmsg");
            String jsonData = null;

            errcode = TextUtils.isEmpty(errcode) ? "" : errcode;
            errmsg = TextUtils.isEmpty(errmsg) ? "" : errmsg;

            if ("0".equals(errcode)) {
                jsonData = jsonObject.getString("jsonData");
                Gson gson = new Gson();
                CheckDvrFirmwareRsp rsp = gson.fromJson(jsonData, CheckDvrFirmwareRsp.class);
                httpCallback.onSuccess(rsp);
            } else {
                httpCallback.onFailure(errmsg, errcode);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            httpCallback.onFailure(context.getString(R.string.failure), "");
        }
    }

}
