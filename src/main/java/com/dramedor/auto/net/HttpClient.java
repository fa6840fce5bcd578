/*
 * Sends the app's API requests through OkHttpUtils. Each public helper takes a ReqCategory,
 * resolves it to a full URL with getAbsoluteUrl, and hands the built request to OkHttpUtils with
 * the caller's StringCallback, through which the response or error comes back. get and post pass
 * the parameter map, while postFile sends only a file. getAbsoluteUrl is the one place where
 * categories are matched to ApiEndpoints.
 */
package com.dramedor.auto.net;

import com.dramedor.auto.constant.ReqCategory;
import com.dramedor.auto.constant.ApiEndpoints;
import com.vallator.tdraccount.sdk.util.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.Map;

public class HttpClient {

    /**
     * Shared by every getAbsoluteUrl call across threads, so only one thread runs the switch and
     * its ApiEndpoints lookup at a time.
     */
    private static Object lock = new Object();

    /**
     * For GET, OkHttpUtils appends the map entries to the URL as query parameters; the request is
     * built and started in one chain, and nothing is returned to the caller.
     */
    public static void get(ReqCategory method, Map<String, String> map, StringCallback callback) {
        OkHttpUtils.get().url(getAbsoluteUrl(method))
                .params(map)
                .build()
                .execute(callback);
    }

    /**
     * Same flow as get, but the map is sent as form fields in the POST body and the resolved URL
     * is logged first.
     */
    public static void post(ReqCategory method, Map<String, String> map, StringCallback callback) {
        String url = getAbsoluteUrl(method);
        Logger.log("TAG", "url == " + url);
        OkHttpUtils.post().url(url).params(map).build().execute(callback);
    }

    // the parameter map is not sent with the file upload
    public static void postFile(ReqCategory method, Map<String, String> map, StringCallback callback, File file) {
        // The given file becomes the request body; the callback receives the server response
        // string as with the other helpers.
        OkHttpUtils.postFile()
                .url(getAbsoluteUrl(method))
                .file(file).build().execute(callback);
    }

    /**
     * Resolves a category by calling the matching ApiEndpoints method on each request, so the URL
     * is whatever ApiEndpoints returns at that moment. A category with no case here leaves url
     * null, so a new ReqCategory constant needs its own case.
     */
    private static String getAbsoluteUrl(ReqCategory method) {
        String url = null;
        synchronized (lock) {
            // Switching on an enum dereferences it, so a null method throws NullPointerException
            // before any URL is chosen.
            switch (method) {
                // Case labels are the bare ReqCategory constant names, so renaming a constant
                // means changing its label here too.
                case ARTICLE_LOAD_WELL_CHOSEN:
                    url = ApiEndpoints.loadWellChosenArticleUrl();
                    break;
                case ARTICLE_LOAD_UPLOAD_TOKEN_OAUTH:
                    url = ApiEndpoints.loadUploadTokenOauthOssUrl();
                    break;
                // ARTICLE_LOAD_CATEGORY resolves through loadLatestArticleUrl; the label name and
                // the endpoint method name differ.
                case ARTICLE_LOAD_CATEGORY:
                    url = ApiEndpoints.loadLatestArticleUrl();
                    break;
                case ARTICLE_LIST_BY_CATEGORY:
                    url = ApiEndpoints.listByCategoryArticleUrl();
                    break;
                case ARTICLE_DETAIL:
                    url = ApiEndpoints.loadArticleUrl();
                    break;
                case ARTICLE_LIST_FAVORITE:
                    url = ApiEndpoints.listFavoriteUrl();
                    break;
                case ARTICLE_SAVE_FAVORITE:
                    url = ApiEndpoints.saveFavoriteUrl();
                    break;
                case ARTICLE_LIST_PRAISE:
                    url = ApiEndpoints.listPraiseUrl();
                    break;
                case ARTICLE_SAVE_PRAISE:
                    url = ApiEndpoints.savePraiseUrl();
                    break;
                case ARTICLE_SAVE_REWARD:
                    url = ApiEndpoints.saveRewardUrl();
                    break;
                case ARTICLE_SAVE_COMMENT:
                    url = ApiEndpoints.saveCommentUrl();
                    break;
                case ARTICLE_LISE_COMMENT:
                    url = ApiEndpoints.listByArticleCommentUrl();
                    break;
                case ARTICLE_LISE_BY_USER:
                    url = ApiEndpoints.listByUserArticleUrl();
                    break;

                case SYSTEM_CHECK_VERSIONS:
                    url = ApiEndpoints.checkVersionsUrl();
                    break;
                case AD_LIST_SLIDE:
                    url = ApiEndpoints.listSlideAdvertisementUrl();
                    break;
                case SYSTEM_LOAD_LOCAL_INFO:
                    url = ApiEndpoints.loadLocalInfoUrl();
                    break;
                case ARTICLE_LISE_BY_FOCUS:
                    url = ApiEndpoints.listByFocusArticleUrl();
                    break;

                case ARTICLE_CANCEL_FAVORITE:
                    url = ApiEndpoints.cancelFavoriteUrl();
                    break;
                case ARTICLE_CANCEL_PRAISE:
                    url = ApiEndpoints.cancelPraiseUrl();
                    break;
                case ARTICLE_CLICKS_UPLOAD:
                    url = ApiEndpoints.uploadClicksArticleUrl();
                    break;
                case LOGIN_BY_WEIXIN:
                    url = ApiEndpoints.loginByWeixinUrl();
                    break;

                case QUERY_TRAFFIC:// 违章查询
                    url = ApiEndpoints.queryTrafficViolationUrl();
                    break;
                case QUERY_TRAFFIC_HISTORY:// 违章历史记录查询
                    url = ApiEndpoints.loadHistoryTrafficViolationUrl();
                    break;
                case QUERY_TRAFFIC_ORG:// 支持违章查询的省份
                    url = ApiEndpoints.listSupportedCarOrgUrl();
                    break;
                case QUERY_TRAFFIC_LIST_CAR_CATEGORY:// 车牌类型列表
                    url = ApiEndpoints.listAllPlateTypeUrl();
                    break;
                case QUERY_TRAFFIC_ADD_CAR:// 添加车辆信息
                    url = ApiEndpoints.saveVehicleUrl();
                    break;
                case QUERY_TRAFFIC_DELETE_CAR:// 删除车辆信息
                    url = ApiEndpoints.deleteVehicleUrl();
                    break;
                case QUERY_TRAFFIC_MODIFY_CAR:// 修改车辆信息
                    url = ApiEndpoints.updateVehicleUrl();
                    break;
                case QUERY_TRAFFIC_LIST_CAR:// 查询车辆信息列表
                    url = ApiEndpoints.listVehicleUrl();
                    break;
                case UPLOAD_DVR:// 上传记录仪信息
                    url = ApiEndpoints.uploadDvrInfoUserUrl();
                    break;
                case UPLOAD_OPINION:// 上传用户意见
                    url = ApiEndpoints.saveFeedbackUrl();
                    break;
                case DELETE_ARTICLE:// 删除文章
                    url = ApiEndpoints.deleteArticleUrl();
                    break;
                case CHECK_DVR_FIRMWARE:// 获取DVR固件信息
                    url = ApiEndpoints.checkDvrFirmwareUrl();
                    break;
                case SHARE_ARTICLE_OUT:// 分享
                    url = ApiEndpoints.shareArticleUrl();
                    break;

            }
            // Returned from inside the synchronized block; it is null when no case matched, and
            // that null is passed on to url() by the callers.
            return url;
        }
    }
}
