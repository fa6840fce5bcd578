/*
 * Static gateway for the account SDK's HTTP calls. Each request method maps a ReqCategory to its
 * endpoint through getAbsoluteUrl, then hands the URL and parameters to the OkHttpUtils builder,
 * which runs the request and reports the outcome to the supplied StringCallback. getCheckCode
 * separately builds a comma-joined, salted string from its arguments and encodes it with
 * CheckCodeEncoder for callers to send along. The class keeps no instance state; the only shared
 * state is the lock that serializes URL lookups.
 */
package com.vallator.tdraccount.sdk.net;

import com.vallator.tdraccount.sdk.ApiUrls;
import com.vallator.tdraccount.sdk.ReqCategory;
import com.vallator.tdraccount.sdk.util.CheckCodeEncoder;
import com.vallator.tdraccount.sdk.util.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.Map;

public class TdrNetClient {
    /**
     * Single static monitor, so URL lookups from all threads and all request methods take turns on
     * the same object.
     */
    private static Object lock = new Object();

    /**
     * 处理get请求
     */
    public static void get(ReqCategory reqCategory, Map<String, String> params, StringCallback callback) {
        // Builds a GET request whose params the library attaches to the URL as query parameters,
        // then executes it with callback.
        OkHttpUtils.get().url(getAbsoluteUrl(reqCategory)).params(params).build().execute(callback);
    }

    /**
     * 处理post请求
     */
    public static void post(ReqCategory reqCategory, Map<String, String> params, StringCallback callback) {
        String url = getAbsoluteUrl(reqCategory);
        // Logs the resolved URL before sending; a category without a case in getAbsoluteUrl would
        // log "url == null" here.
        Logger.log("TAG", "url == " + url);
        // Sends params as form fields of a POST body; the outcome arrives through callback rather
        // than as a return value.
        OkHttpUtils.post().url(url).params(params).build().execute(callback);
    }

    public static void postFile(ReqCategory reqCategory, Map<String, String> params, StringCallback callback, File file) {
        // Uploads file as the request body via postFile, resolving the URL the same way as get and
        // post.
        OkHttpUtils.postFile().url(getAbsoluteUrl(reqCategory)).file(file).build().execute(callback);
    }

    /**
     * Appends each argument followed by a comma, then a fixed salt, and returns the encoding of
     * that string. For example, "u1" and "t9" become "u1,t9," plus the salt before encoding. A
     * null element is appended as "null", and a call with no arguments encodes the salt alone.
     * Only a null array yields null.
     */
    public static String getCheckCode(String... args) {
        StringBuilder builder = new StringBuilder();
        if (args != null) {
            for (String arg : args) {
                builder.append(arg).append(",");
            }
            return CheckCodeEncoder.encode(builder.append("CHECK_CODE_SALT_PLACEHOLDER").toString());
        }
        return null;
    }

    // 根据接口编码返回对应的url地址
    private static String getAbsoluteUrl(ReqCategory reqCategory) {
        // Every lookup runs under the shared lock, so concurrent requests resolve their URLs one
        // at a time.
        synchronized (lock) {
            String url = null;
            // Each case copies one ApiUrls getter's result. A category with no case leaves url
            // null, and a null reqCategory makes the enum switch throw NullPointerException.
            switch (reqCategory) {
                case UPLOAD_INFO_USER:
                    url = ApiUrls.getUpdateInfoUrl();
                    break;
                case LOGIN:
                    url = ApiUrls.getLoginUrl();
                    break;
                case USER_DEFAULT_USER_REG:
                    url = ApiUrls.getAnonLoginUrl();
                    break;
                case REGISTER:
                    url = ApiUrls.getRegisterUrl();
                    break;
                case USER_QUERY_USER_INFO:
                    url = ApiUrls.getUserInfoUrl();
                    break;
                case USER_UPDATE_USER_NICK:
                    url = ApiUrls.getUpdateNicknameUrl();
                    break;
                case USER_UPDATE_SELFITD:
                    url = ApiUrls.getUpdateSelfItdUrl();
                    break;
                case USER_UPDATE_PWD:
                    url = ApiUrls.getUpdatePasswordUrl();
                    break;
                case USER_RETAKE_PWD:
                    url = ApiUrls.getRetakePasswordUrl();
                    break;
                case USER_REFRESH_TOKEN:
                    url = ApiUrls.getRefreshTokenUrl();
                    break;
                case LOGOUT:
                    url = ApiUrls.getLogoutUrl();
                    break;
                case SECURITY_CODE_GET:
                    url = ApiUrls.getLoadSecurityCodeUrl();
                    break;
                case SECURITY_CODE_CHECK:
                    url = ApiUrls.getCheckSecurityCodeUrl();
                    break;
                case DEVICE_ADD:
                    url = ApiUrls.getDeviceAddUrl();
                    break;
                case DEVICE_QUERY:
                    url = ApiUrls.getDeviceQueryUrl();
                    break;
                case DEFAULT_ACCOUNT_FIRST_FILL_PWD:
                    url = ApiUrls.getUpdatePwdUserUrl();
                    break;
                case USER_CHECK_PHONE:
                    url = ApiUrls.getCheckPhoneUrl();
                    break;
                case USER_LIST_FOCUS:
                    url = ApiUrls.getListFocusUrl();
                    break;
                case USER_SAVE_FOCUS:
                    url = ApiUrls.getSaveFocusUrl();
                    break;
                case USER_SINGIN:
                    url = ApiUrls.getSignInUrl();
                    break;
                case USER_LOAD_SIGNIN:
                    url = ApiUrls.getLoadSignInStatsUrl();
                    break;
                case USER_LOAD_SUMMARY:
                    url = ApiUrls.getLoadSummaryUrl();
                    break;
                case USER_LOAD_TOTAL_PRICE:
                    url = ApiUrls.getLoadTotalPriceUrl();
                    break;
                case USER_LIST_PRICE:
                    url = ApiUrls.getListPriceUrl();
                    break;
                case USER_CANCEL_FOCUS:
                    url = ApiUrls.getCancelFocusUrl();
                    break;
                case USER_UPLOAD_POSITION:
                    url = ApiUrls.getUploadPositionUrl();
                    break;
            }
            return url;
        }
    }


}
