/*
 * Sends HTTP requests for the library, either asynchronously through OkHttpUtils with results
 * delivered to callbacks, or synchronously through OkHttp with results returned as an HttpResult.
 * The category-based methods turn a ReqCategory into an endpoint through urlFor, which reads
 * ApiUrls under a shared static lock. The synchronous methods each build their own OkHttpClient
 * and request, then hand both to executeSync, which fills in the caller's HttpResult. sign builds
 * a request signature as an MD5 hash of the joined arguments.
 */
package dvr.vallator.com.ait_wifi_lib.net;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Map;

import dvr.vallator.com.ait_wifi_lib.config.ApiUrls;
import dvr.vallator.com.ait_wifi_lib.util.HashUtil;
import dvr.vallator.com.ait_wifi_lib.util.Logger;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class NetHelper {

    /**
     * Resolves the endpoint through urlFor and attaches the params as query parameters. The call
     * returns at once and the outcome arrives later on the callback.
     */
    public static void getByCategory(ReqCategory category, Map<String, String> params, StringCallback callback){
        OkHttpUtils.get().url(urlFor(category)).params(params).build().execute(callback);
    }

    public static void getUrl(URL url, StringCallback callback)
    {
        Logger.logMessage("send command url:" + url.toString());
        OkHttpUtils.get()
                .url(url.toString())
                .build()
                .execute(callback);
    }

    //关于tag标签的一些设置,以及设置Http响应的超时时间
    public static void getUrl(URL url, String tag,final int readTimeout,StringCallback callback)
    {
        Logger.logMessage("send command url:" + url.toString());
        // The tag is attached to the request, and the read timeout is set on the built call, so
        // only this request uses it.
        OkHttpUtils.get()
                .url(url.toString())
                .tag(tag)
                .build()
                .readTimeOut(readTimeout)
                .execute(callback);
    }
    //关于tag标签的一些设置
    public static void getUrl(URL url, String tag, StringCallback callback)
    {
        Logger.logMessage("send command url:" + url.toString());
        OkHttpUtils.get()
                .url(url.toString())
                .tag(tag)
                .build()
                .execute(callback);
    }

    /**
     * Only the request is issued here; the FileCallBack passed in decides where the downloaded
     * bytes are written.
     */
    public static void downloadFile(URL url, FileCallBack fileCallBack) {
        Logger.logMessage("send getFile url:" + url.toString());
        OkHttpUtils.get()
                .url(url.toString())
                .build()
                .execute(fileCallBack);
    }

    /**
     * Logs the resolved endpoint, then posts the params as form fields to it.
     */
    public static void postByCategory(ReqCategory category, Map<String, String> params, StringCallback callback){
        Logger.logTagged("TAG","url == "+urlFor(category));
        OkHttpUtils.post().url(urlFor(category)).params(params).build().execute(callback);
    }

    public static void uploadFile(ReqCategory category, Map<String, String> params, StringCallback callback, File file)
    {
        // Posts the raw file as the request body to the category's endpoint.
        OkHttpUtils.postFile().url(urlFor(category)).file(file)
                .build()
                .execute(callback);
    }

    /**
     * Each argument is followed by a comma, the last one included, and a fixed suffix is appended
     * before hashing. For example, sign("a", "b") hashes "a,b," plus the suffix. With no
     * arguments, only the suffix is hashed. A null array returns null. A null element is appended
     * as the text "null".
     */
    public static String sign(String... str)
    {
        StringBuilder sb = new StringBuilder();
        if(str != null){
            for (String s : str) {
                sb.append(s).append(",");
            }
            return HashUtil.md5(sb.append("SIGN_SALT_PLACEHOLDER").toString());
        }else{
            return null;
        }
    }

    /**
     * The monitor that urlFor synchronizes on, so lookups from different threads run one at a
     * time.
     */
    private static Object lock = new Object();

    /**
     * Categories not listed in the switch return null. A null category throws NullPointerException
     * when the enum switch runs.
     */
    private static String urlFor(ReqCategory category) {
        //可重入锁
        synchronized (lock)
        {
            switch (category) {
                case GETCAPTCAPIC:
                    return ApiUrls.getCaptchaUrl();
                case UPLOAD_PIC:
                    return ApiUrls.getPicUploadUrl();
                case QUREY_ALL_FRIEND:
                    return ApiUrls.getQueryAllFriendUrl();
                case FRIEND_ADD:
                    return ApiUrls.getAddFriendUrl();
                case FRIEND_DEL:
                    return ApiUrls.getDelFriendUrl();
                case FRIEND_QUREY:
                    return ApiUrls.getQueryFriendUrl();
                case FRIEND_UPDATE:
                    return ApiUrls.getUpdFriendUrl();
                case USER_DEFAULT_USER_REG:
                    return ApiUrls.getRegisterUrl();
                case USER_AUTH:
                    return ApiUrls.getUserAuthUrl();
                case USER_DID_LOG_OUT:
                    return ApiUrls.getLogoutUrl();
                case USER_QUERY_USER_INFO:
                    return ApiUrls.getQueryUserByUsernameUrl();
                case USER_UPDATE_USER_INFO:
                    return ApiUrls.getUpdateUserUrl();
                case MIE:
                    return ApiUrls.getTranUrl();
                case IM_ADD:
                    return ApiUrls.getImAddUrl();
                case IM_DEL:
                    return ApiUrls.getImFriendDelUrl();
                case IM_UPDATE:
                    return ApiUrls.getImUpdUrl();
                case IM_QUEYR:
                    return ApiUrls.getImQueryUrl();
                case IMFRIEND_ADD:
                    return ApiUrls.getImFriendAddUrl();
                case IMFRIEND_DEL:
                    return ApiUrls.getImFriendDelUrl();
                case IMFRIEND_QUERY:
                    return ApiUrls.getImFriendQueryUrl();
                case IMFRIEND_UPDATE:
                    return ApiUrls.getImFriendUpdUrl();
                case IMWEBEX_ADD:
                    return ApiUrls.getImwebexAddUrl();
                case IMWEBEX_QUERY:
                    return ApiUrls.getImwebexQueryUrl();
                case IMWEBEX_DEL:
                    return ApiUrls.getImwebexDelUrl();
                case IMWEBEX_UPDATE:
                    return ApiUrls.getImwebexUpdUrl();
                case PK_ADD:
                    return ApiUrls.getPkAddUrl();
                case PK_DEL:
                    return ApiUrls.getPkDelUrl();
                case PK_QUERY:
                    return ApiUrls.getPkQueryUrl();
                case PK_UPDATE:
                    return ApiUrls.getPkUpdUrl();
                case PK_QUERY_ALL:
                    return ApiUrls.getPkQueryAllUrl();
                case IMFRIEND_QUERY_ALL:
                    return ApiUrls.getImFriendQueryAllUrl();
                //设备数据添加的接口。
                case DEVICE_ADD:
                    return ApiUrls.getDeviceAddUrl();
                case DEVICE_QUERY:
                    return ApiUrls.getDeviceQueryUrl();
                case DEFAULT_ACCOUNT_FIRST_FILL_PWD:
                    return ApiUrls.getUpdPwdUrl();
                case CREATE_VIDEO_ROOT:
                    return ApiUrls.getCreateByRootUrl();
                case CURRENT_WBX_VERSION:
                    return ApiUrls.getVersionValidUrl();
                case ORDER_LIST:
                    return ApiUrls.getPaymentOrderUrl();
                default:
                    return null;
            }
        }
    }


    /**
     * Blocks the calling thread until the response or an IOException. Each call creates a new
     * OkHttpClient.
     */
    public static HttpResult syncGet(URL url){
        HttpResult result = new HttpResult();
        Request request = new Request.Builder().url(url).build();
        executeSync(new OkHttpClient(),request,result);
        return result;
    }






    /**
     * 同步请求
     */
    private static void executeSync(OkHttpClient client, Request request, HttpResult result)  {
        // Fills result rather than returning one. A 2xx response stores the status code and the
        // body text. Any other HTTP status stores the code and a fixed Chinese failure message. An
        // IOException stores -1 and the exception message. Callers can therefore tell a transport
        // failure (-1) from an HTTP error (the real code).
        try {
            Response response = client.newCall(request).execute();
            result.statusCode = response.code();
            ResponseBody responseBody = response.body();
            if (response.isSuccessful())
            {
                // string() reads the whole body into memory and closes it, so no separate close is
                // needed on this path.
                result.body = responseBody.string();
            }
            else
            {
                result.body = "网络请求失败";
                // Closing the unread body releases the connection that the failed response holds.
                response.body().close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // getMessage() can be null, so a single space is logged in its place. Note that
            // result.body below can still be set to null.
            Logger.logMessage(e.getMessage() == null ? " " :  e.getMessage());
            result.statusCode = -1;
            result.body = e.getMessage();
        }

    }


    public static HttpResult putJson(String url,String jsonStr){
        HttpResult result = new HttpResult();
        // The JSON string is sent as the PUT body and labelled as UTF-8 JSON.
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        OkHttpClient client = new OkHttpClient();
        RequestBody body = RequestBody.create(JSON,jsonStr);
        Request request = new Request.Builder().url(url).put(body).build();
        executeSync(client,request,result);
        return result;
    }

    public static HttpResult postForm(String url,Map<String,String> params){
        // A null or empty map sends nothing and returns null instead of an HttpResult, so callers
        // must check for null.
        if(params!=null && params.size()!=0){
            HttpResult result = new HttpResult();
            OkHttpClient client = new OkHttpClient();
            FormBody.Builder builder = new FormBody.Builder();
            // Each map entry becomes one form field, in the map's iteration order.
            for(Map.Entry<String,String> entry : params.entrySet()){
                builder.add(entry.getKey(),entry.getValue());
            }
            FormBody body = builder.build();
            Request request = new Request.Builder().url(url).post(body).build();
            executeSync(client,request,result);
            return result;
        }
        return null;
    }


}
