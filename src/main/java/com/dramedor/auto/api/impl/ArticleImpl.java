/*
 * Sends article requests to a server and turns its JSON replies into model objects or error
 * reports for the caller. The requests cover listings, detail, favorites, praise, rewards,
 * comments, click uploads, deletion, sharing and upload-token loading. Each public method packs
 * its arguments into a request object, serializes it with Gson, and passes it to requestDVRServer
 * with a string key and a ReqCategory. requestDVRServer posts the JSON as a single form field;
 * when the body arrives, parseJsonResponse uses that same key to pick a parser. Every parser reads
 * errcode and errmsg, treats only "0" as success, and reports a parsing exception as a failure
 * with a generic message and an empty code.
 */
package com.dramedor.auto.api.impl;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.dramedor.auto.R;
import com.dramedor.auto.api.IArticle;
import com.dramedor.auto.constant.ReqCategory;
import com.dramedor.auto.dao.UploadTokenDao;
import com.dramedor.auto.model.Article;
import com.dramedor.auto.model.ArticleCategory;
import com.dramedor.auto.model.ArticleClicks;
import com.dramedor.auto.model.ArticleComment;
import com.dramedor.auto.model.ArticleIntro;
import com.dramedor.auto.net.HttpCallback;
import com.dramedor.auto.net.HttpClient;
import com.dramedor.auto.net.request.CancelFavoriteReq;
import com.dramedor.auto.net.request.CancelPraiseReq;
import com.dramedor.auto.net.request.DeleteArticleReq;
import com.dramedor.auto.net.request.ListByCategoryArticleReq;
import com.dramedor.auto.net.request.ListByFocusArticleReq;
import com.dramedor.auto.net.request.ListByUserArticleReq;
import com.dramedor.auto.net.request.ListCommentReq;
import com.dramedor.auto.net.request.ListFavoriteReq;
import com.dramedor.auto.net.request.ListPraiseReq;
import com.dramedor.auto.net.request.LoadArticleReq;
import com.dramedor.auto.net.request.LoadUploadTokenOauthOssReq;
import com.dramedor.auto.net.request.LoadWellChosenArticleReq;
import com.dramedor.auto.net.request.SaveCommentReq;
import com.dramedor.auto.net.request.SaveFavoriteReq;
import com.dramedor.auto.net.request.SaveRewordReq;
import com.dramedor.auto.net.request.ShareArticleOutReq;
import com.vallator.tdraccount.sdk.net.responsemodel.BaseRspWarp;
import com.dramedor.auto.net.response.ListByCategoryArticleRsp;
import com.dramedor.auto.net.response.ListByFocusArticleRsp;
import com.dramedor.auto.net.response.ListByUserArticleRsp;
import com.dramedor.auto.net.response.ListCommentRsp;
import com.dramedor.auto.net.response.ListFavoriteRsp;
import com.dramedor.auto.net.response.ListPraiseRsp;
import com.dramedor.auto.net.response.LoadArticleRsp;
import com.dramedor.auto.net.response.LoadCategoryArticleRsp;
import com.dramedor.auto.net.response.LoadUploadTokenOauthOssRsp;
import com.dramedor.auto.net.response.LoadWellChosenArticleRsp;
import com.dramedor.auto.ui.activity.LoginActivity;
import com.dramedor.auto.utils.ToastUtils;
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

/**
 * Holds no request state of its own: everything a call needs travels in its arguments and in the
 * anonymous callback built per request. The one side effect kept between calls is the upload token
 * stored through UploadTokenDao.
 */
public class ArticleImpl implements IArticle {

    /**
     * Cached instance handed out by getInstance; it stays null until the first call.
     */
    private static IArticle instance;

    /**
     * Private, so callers obtain the object only through getInstance.
     */
    private ArticleImpl() {

    }

    /**
     * Creates the instance on the first call and returns the cached one once it is set. The null
     * test sits outside the lock, so the lock wraps only the construction.
     */
    public static IArticle getInstance() {
        if (instance == null) {
            synchronized (ArticleImpl.class) {
                instance = new ArticleImpl();
            }
        }
        return instance;
    }

    @Override
    public void loadUploadTokenOauthOss(Context context, String userId, String token, HttpCallback callback) {
        LoadUploadTokenOauthOssReq req = new LoadUploadTokenOauthOssReq(userId, token);
        // The key "loadUploadTokenOauth" does two jobs: it selects
        // parseLoadUploadTokenOauthOssData, and it is checked in requestDVRServer to keep the raw
        // body out of the log. Both places compare against this exact string.
        requestDVRServer(context, "loadUploadTokenOauth", new Gson().toJson(req),
                ReqCategory.ARTICLE_LOAD_UPLOAD_TOKEN_OAUTH, callback);
    }

    @Override
    public void loadWellChosenArticle(Context context, String userId,
                                      String categoryId, String keyword,
                                      String sortType, int page, int pageSize, HttpCallback callback) {
        LoadWellChosenArticleReq req = new LoadWellChosenArticleReq(userId, categoryId,keyword,
                sortType, page, pageSize);

        String json = new Gson().toJson(req);
        // Logs the serialized request body before it is sent; the raw response is logged
        // separately in requestDVRServer.
        Logger.debug(json);
        requestDVRServer(context, "loadWellChosen", json,
                ReqCategory.ARTICLE_LOAD_WELL_CHOSEN, callback);
    }

    @Override
    public void loadLastInCategoryArticle(Context context, HttpCallback callback) {
        // This request takes no arguments, so an empty string is sent as the Json parameter. Its
        // reply's jsonData is parsed as a bare list of categories, not as a total-and-items
        // wrapper.
        requestDVRServer(context, "loadCategory", "",
                ReqCategory.ARTICLE_LOAD_CATEGORY, callback);
    }

    @Override
    public void listByCategoryArticle(Context context, String userId, String categoryId,
                                      String keyword, String sort, String sortType, int page,
                                      int pageSize, HttpCallback callback) {
        // This request carries both sort and sortType, while the other list requests in this class
        // carry only sortType. All values are sent as given, with no checks here.
        ListByCategoryArticleReq req = new ListByCategoryArticleReq(userId, categoryId, keyword, sort,
                sortType, page, pageSize);
        requestDVRServer(context, "listByCategory", new Gson().toJson(req),
                ReqCategory.ARTICLE_LIST_BY_CATEGORY, callback);
    }

    @Override
    public void loadArticle(Context context, String articleId, String userId, String token, HttpCallback callback) {
        LoadArticleReq req = new LoadArticleReq(articleId, userId, token);
        // The key "loadDetail" routes the reply to parseLoadArticleData, which deserializes a
        // single LoadArticleRsp instead of a paged list.
        requestDVRServer(context, "loadDetail", new Gson().toJson(req),
                ReqCategory.ARTICLE_DETAIL, callback);
    }

    @Override
    public void listFavorite(Context context, String userId, String token, int page,
                             int pageSize, HttpCallback callback) {
        ListFavoriteReq req = new ListFavoriteReq(userId, token, page, pageSize);
        // page and pageSize go to the server unchanged; no range check is made here, so zero or
        // negative values are sent as they are.
        requestDVRServer(context, "listFavorite", new Gson().toJson(req),
                ReqCategory.ARTICLE_LIST_FAVORITE, callback);
    }

    @Override
    public void saveFavorite(Context context, String userId, String token,
                             String articleId, HttpCallback callback) {
        SaveFavoriteReq req = new SaveFavoriteReq(userId, token, articleId);
        // If the reply carries the token-timeout code, parseSaveFavoriteData calls onFailure and
        // then also shows a toast and opens LoginActivity.
        requestDVRServer(context, "saveFavorite", new Gson().toJson(req),
                ReqCategory.ARTICLE_SAVE_FAVORITE, callback);
    }

    @Override
    public void cancelFavorite(Context context, String userId, String token,
                               String articleId, HttpCallback callback) {
        CancelFavoriteReq req = new CancelFavoriteReq(userId, token, articleId);
        // Routed by "cancelFavorite" to parseCancelFavoriteData. That parser reports success with
        // a null payload and applies the same login redirect on the token-timeout code.
        requestDVRServer(context, "cancelFavorite", new Gson().toJson(req),
                ReqCategory.ARTICLE_CANCEL_FAVORITE, callback);
    }

    @Override
    public void listByPraiseArticle(Context context,
                                    String userId,
                                    String token,
                                    String articleId,
                                    String sortType,
                                    int page,
                                    int pageSize, HttpCallback callback) {
        ListPraiseReq req = new ListPraiseReq(userId,
                token, articleId, sortType, page, pageSize);
        // The reply's items are parsed as ArticleIntro, the same element type the favorites list
        // uses, not Article.
        requestDVRServer(context, "listPraise",
                new Gson().toJson(req), ReqCategory.ARTICLE_LIST_PRAISE, callback);
    }

    @Override
    public void savePraise(Context context, String userId, String token, String articleId, HttpCallback callback) {
        // The body is built from SaveFavoriteReq, so its JSON has the same shape as a saveFavorite
        // body. What differs from saveFavorite is the ReqCategory and the reqkey "savePrise" that
        // selects the parser.
        SaveFavoriteReq req = new SaveFavoriteReq(userId, token, articleId);

        // The key string "savePrise" must match its branch in parseJsonResponse exactly. A key
        // with no branch reaches no parser, and the callback then gets neither onSuccess nor
        // onFailure.
        requestDVRServer(context, "savePrise",
                new Gson().toJson(req), ReqCategory.ARTICLE_SAVE_PRAISE, callback);
    }

    @Override
    public void cancelPraise(Context context, String userId, String token, String articleId, HttpCallback callback) {
        CancelPraiseReq req = new CancelPraiseReq(userId, token, articleId);

        requestDVRServer(context, "cancelPrise",
                new Gson().toJson(req), ReqCategory.ARTICLE_CANCEL_PRAISE, callback);
    }

    @Override
    public void saveReward(Context context, String userId, String token, String articleId,
                           int amount, HttpCallback callback) {
        // amount is sent as an int exactly as given; zero or negative amounts are not rejected
        // here.
        SaveRewordReq req = new SaveRewordReq(userId, token, articleId, amount);

        requestDVRServer(context, "saveReword",
                new Gson().toJson(req), ReqCategory.ARTICLE_SAVE_REWARD, callback);
    }

    @Override
    public void saveComment(Context context, SaveCommentReq req, HttpCallback callback) {
        // The caller builds the SaveCommentReq itself, and it is serialized as received.
        requestDVRServer(context, "saveComment",
                new Gson().toJson(req), ReqCategory.ARTICLE_SAVE_COMMENT, callback);
    }

    @Override
    public void listComment(Context context, String articleId, int page, int pageSize, HttpCallback callback) {
        ListCommentReq req = new ListCommentReq(articleId, page, pageSize);

        // Routed to parseListCommentData, which returns the total and a list of ArticleComment. A
        // token-timeout code there is reported only through onFailure, with no login redirect.
        requestDVRServer(context, "listComment",
                new Gson().toJson(req), ReqCategory.ARTICLE_LISE_COMMENT, callback);
    }

    @Override
    public void listByUserIdArticle(Context context, String userId,
                                    String token, String targetUserId,
                                    String sortType, int page, int pageSize, HttpCallback callback) {
        // Routed by "listByUser" to parseListByUserIdArticleData, which produces a
        // ListByUserArticleRsp with Article items. Error codes there reach only onFailure.
        ListByUserArticleReq req = new ListByUserArticleReq(userId, token, targetUserId,
                sortType, page, pageSize);

        requestDVRServer(context, "listByUser",
                new Gson().toJson(req), ReqCategory.ARTICLE_LISE_BY_USER, callback);
    }

    @Override
    public void listByFocusArticle(Context context, String userId,
                                   String token, int page, int pageSize, HttpCallback callback) {
        ListByFocusArticleReq req = new ListByFocusArticleReq(userId, token, page, pageSize);

        // Same paging shape as the other list calls. The reply is parsed into
        // ListByFocusArticleRsp with Article items.
        requestDVRServer(context, "listByFocus",
                new Gson().toJson(req), ReqCategory.ARTICLE_LISE_BY_FOCUS, callback);
    }

    @Override
    public void uploadClicksArticle(Context context, List<ArticleClicks> req, HttpCallback callback) {
        // The list is serialized as a JSON array, so an empty list sends "[]". The body is logged
        // before sending.
        String json = new Gson().toJson(req);
        Logger.debug(json);

        requestDVRServer(context, "clickUpload",
                json, ReqCategory.ARTICLE_CLICKS_UPLOAD, callback);
    }

    @Override
    public void deleteArticle(Context context, String userId, String token, String articleId, HttpCallback callback) {
        DeleteArticleReq req = new DeleteArticleReq(userId, token, articleId);
        // Keys in this class are plain strings and some use underscores, as here.
        // parseJsonResponse compares them literally, so any rename has to change both places.
        requestDVRServer(context, "delete_article",
                new Gson().toJson(req), ReqCategory.DELETE_ARTICLE, callback);
    }

    @Override
    public void shareArticleOut(Context context, String userId, String token, String articleId, int type,
                                HttpCallback callback) {
        ShareArticleOutReq req = new ShareArticleOutReq(userId, token, articleId, type);

        // type is passed through as an int. A success reply calls onSuccess with null, and a
        // token-timeout code is reported only through onFailure.
        requestDVRServer(context, "share_article_out",
                new Gson().toJson(req), ReqCategory.SHARE_ARTICLE_OUT, callback);
    }


    /**
     * Posts the JSON to the endpoint chosen by category and adapts the HTTP library's
     * StringCallback to HttpCallback. onBefore and onAfter are forwarded, a transport error
     * becomes onNetWorkError, and a body goes to parseJsonResponse along with reqkey. context and
     * callback are captured by the anonymous class and used only when the reply arrives, after
     * this method has already returned.
     */
    private void requestDVRServer(final Context context,
                                  final String reqkey,
                                  String json,
                                  ReqCategory category,
                                  final HttpCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        // All request data travels in this one form parameter named "Json". The server receives no
        // other fields from this class.
        params.put("Json", json);
        HttpClient.post(category, params, new StringCallback() {
            @Override
            public void onResponse(final String response) {
                // the upload token response carries storage credentials, keep it out of the log
                if (!"loadUploadTokenOauth".equals(reqkey)) {
                    Logger.debug("rawJsonResponse ==" + response);
                }
                // Dispatch is keyed on reqkey, not on category. The key string each public method
                // passes is therefore what pairs a request with its parser.
                parseJsonResponse(context, response, reqkey, callback);
            }

            @Override
            public void onError(Call call, Exception e) {
                // The caller is notified before anything is logged. The exception itself is not
                // passed to the callback, so callers learn only that the network failed.
                callback.onNetWorkError();

                if (e != null) {
                    // Logs the literal text "null" when the exception has no message, so
                    // Logger.debug never gets a null argument.
                    Logger.debug(e.getMessage() == null ? "null" : e.getMessage());
                } else {
                    Logger.debug("onError(Call call, Exception e) e is null");
                }
            }

            @Override
            public void onBefore(Request request) {
                // Runs the library's own onBefore step first, then tells the caller the request is
                // starting.
                super.onBefore(request);
                callback.onBefore();
            }

            @Override
            public void onAfter() {
                // Runs the library's own onAfter step first, then tells the caller the request has
                // finished.
                super.onAfter();
                callback.onAfter();
            }
        });
    }

    /**
     * Compares reqkey against each literal in turn and calls the matching parser. A key with no
     * branch falls through silently, so each new request type needs both a key here and a parser.
     * Because each comparison is written literal-first, a null reqkey also falls through without
     * throwing.
     */
    protected void parseJsonResponse(Context context, String response, final String reqkey,
                                     final HttpCallback callback) {
        if ("loadUploadTokenOauth".equals(reqkey)) {
            parseLoadUploadTokenOauthOssData(context, response, callback);
        } else if ("loadWellChosen".equals(reqkey)) {
            parseLoadWellChosenArticleData(context, response, callback);
        } else if ("loadCategory".equals(reqkey)) {
            parseLoadArticleCategoryData(context, response, callback);
        } else if ("listByCategory".equals(reqkey)) {
            parseListByCategoryArticleData(context, response, callback);
        } else if ("loadDetail".equals(reqkey)) {
            parseLoadArticleData(context, response, callback);
        } else if ("listFavorite".equals(reqkey)) {
            parseListFavoriteData(context, response, callback);
        } else if ("saveFavorite".equals(reqkey)) {
            parseSaveFavoriteData(context, response, callback);
        } else if ("cancelFavorite".equals(reqkey)) {
            parseCancelFavoriteData(context, response, callback);
        } else if ("listPraise".equals(reqkey)) {
            parseListPraiseData(context, response, callback);
        } else if ("savePrise".equals(reqkey)) {
            parseSavePriseData(context, response, callback);
        } else if ("cancelPrise".equals(reqkey)) {
            parseCancelPriseData(context, response, callback);
        } else if ("saveReword".equals(reqkey)) {
            parseSaveRewardData(context, response, callback);
        } else if ("saveComment".equals(reqkey)) {
            parseSaveCommentData(context, response, callback);
        } else if ("listComment".equals(reqkey)) {
            parseListCommentData(context, response, callback);
        } else if ("listByUser".equals(reqkey)) {
            parseListByUserIdArticleData(context, response, callback);
        } else if ("listByFocus".equals(reqkey)) {
            parseListByFocusArticleData(context, response, callback);
        } else if ("clickUpload".equals(reqkey)) {
            parseUploadClicksArticleData(context, response, callback);
        } else if ("delete_article".equals(reqkey)) {
            parseDeleteArticlData(context, response, callback);
        } else if ("share_article_out".equals(reqkey)) {
            parseShareArticleOutData(context, response, callback);
        }
    }

    /**
     * A success reply carries no payload, so onSuccess gets null. Every error code, including the
     * token-timeout one, is reported only through onFailure.
     */
    private void parseShareArticleOutData(Context context, String response, final HttpCallback callback) {
        try {
            JSONObject rsp = new JSONObject(response);

            // getString throws when the key is missing, and the catch below handles that. For
            // example, the body {"errcode":"0"} has no errmsg, so it ends as onFailure with the
            // generic failure text and "" as the code.
            String errCode = rsp.getString("errcode");
            String errMsg = rsp.getString("errmsg");

            // Normalizes a null or empty value to "", so the comparisons and the onFailure
            // arguments below are never null.
            if (TextUtils.isEmpty(errCode)) {
                errCode = "";
            }

            if (TextUtils.isEmpty(errMsg)) {
                errMsg = "";
            }

            // Only the exact string "0" counts as success. For example,
            // {"errcode":"12","errmsg":"bad"} leads to onFailure("bad", "12").
            if ("0".equals(errCode)) {
                callback.onSuccess(null);
            } else {
                callback.onFailure(errMsg, errCode);
            }
        } catch (Exception e) {
            e.printStackTrace();

            // A body that is not a JSON object, or that lacks errcode or errmsg, ends here. The
            // caller gets the localized generic failure text and an empty code, never the
            // exception.
            callback.onFailure(context.getString(R.string.failure), "");
        }
    }

    /**
     * Follows the same success test as parseShareArticleOutData. On failure it also checks for the
     * token-timeout code and, if found, sends the user to the login screen.
     */
    private void parseDeleteArticlData(Context context, String response, final HttpCallback callback) {
        try {
            JSONObject rsp = new JSONObject(response);

            String errCode = rsp.getString("errcode");
            String errMsg = rsp.getString("errmsg");

            if (TextUtils.isEmpty(errCode)) {
                errCode = "";
            }

            if (TextUtils.isEmpty(errMsg)) {
                errMsg = "";
            }

            if ("0".equals(errCode)) {
                callback.onSuccess(null);
            } else {
                callback.onFailure(errMsg, errCode);
                // errCode is non-null at this point because of the normalization above, so calling
                // equals on it cannot throw.
                if (errCode.equals("010101")) {
                    ToastUtils.showToast(context, context.getString(R.string.rem_token_out_time), Toast.LENGTH_SHORT);
                    // The toast and the login screen come after onFailure, so the caller's own
                    // failure handling runs first. LoginActivity is started from the context that
                    // was passed into the original request.
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            callback.onFailure(context.getString(R.string.failure), "");
        }
    }

    /**
     * The click upload only reports success with a null payload, or failure with the server's
     * message and code. No login redirect is made here.
     */
    private void parseUploadClicksArticleData(Context context, String response, final HttpCallback callback) {
        try {
            JSONObject rsp = new JSONObject(response);

            String errCode = rsp.getString("errcode");
            String errMsg = rsp.getString("errmsg");

            if (TextUtils.isEmpty(errCode)) {
                errCode = "";
            }

            if (TextUtils.isEmpty(errMsg)) {
                errMsg = "";
            }

            if ("0".equals(errCode)) {
                callback.onSuccess(null);
            } else {
                callback.onFailure(errMsg, errCode);
            }
        } catch (Exception e) {
            e.printStackTrace();

            callback.onFailure(context.getString(R.string.failure), "");
        }
    }

    /**
     * The comment save reports success with a null payload. On the token-timeout code it adds the
     * toast and the LoginActivity start after onFailure.
     */
    private void parseSaveCommentData(Context context, String response, HttpCallback callback) {
        try {
            JSONObject rsp = new JSONObject(response);

            String errCode = rsp.getString("errcode");
            String errMsg = rsp.getString("errmsg");

            if (TextUtils.isEmpty(errCode)) {
                errCode = "";
            }

            if (TextUtils.isEmpty(errMsg)) {
                errMsg = "";
            }

            if ("0".equals(errCode)) {
                callback.onSuccess(null);
            } else {
                callback.onFailure(errMsg, errCode);
                // The same token-timeout literal and handling appear in every parser for calls
                // that change favorites, praise, rewards, comments or deletions, and in the
                // favorites and praise lists.
                if (errCode.equals("010101")) {
                    ToastUtils.showToast(context, context.getString(R.string.rem_token_out_time), Toast.LENGTH_SHORT);

                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            callback.onFailure(context.getString(R.string.failure), "");
        }
    }

    /**
     * Same flow as parseSaveFavoriteData: a null payload on success, and onFailure followed by the
     * login redirect on the token-timeout code.
     */
    private void parseCancelFavoriteData(Context context, String response, HttpCallback callback) {
        try {
            JSONObject rsp = new JSONObject(response);

            String errCode = rsp.getString("errcode");
            String errMsg = rsp.getString("errmsg");

            if (TextUtils.isEmpty(errCode)) {
                errCode = "";
            }

            if (TextUtils.isEmpty(errMsg)) {
                errMsg = "";
            }

            if ("0".equals(errCode)) {
                callback.onSuccess(null);
            } else {
                callback.onFailure(errMsg, errCode);
                if (errCode.equals("010101")) {
                    ToastUtils.showToast(context, context.getString(R.string.rem_token_out_time), Toast.LENGTH_SHORT);

                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            callback.onFailure(context.getString(R.string.failure), "");
        }
    }

    /**
     * Undoing a praise follows the save-praise handling: a null payload on success, and the login
     * redirect after onFailure on the token-timeout code.
     */
    private void parseCancelPriseData(Context context, String response, HttpCallback callback) {
        try {
            JSONObject rsp = new JSONObject(response);

            String errCode = rsp.getString("errcode");
            String errMsg = rsp.getString("errmsg");

            if (TextUtils.isEmpty(errCode)) {
                errCode = "";
            }

            if (TextUtils.isEmpty(errMsg)) {
                errMsg = "";
            }

            if ("0".equals(errCode)) {
                callback.onSuccess(null);
            } else {
                callback.onFailure(errMsg, errCode);
                if (errCode.equals("010101")) {
                    ToastUtils.showToast(context, context.getString(R.string.rem_token_out_time), Toast.LENGTH_SHORT);

                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            callback.onFailure(context.getString(R.string.failure), "");
        }
    }

    /**
     * On success, deserializes jsonData into LoadUploadTokenOauthOssRsp, replaces the stored
     * upload token through UploadTokenDao, and then passes the same object to the callback. An
     * error code only calls onFailure, with no login redirect.
     */
    private void parseLoadUploadTokenOauthOssData(Context context,
                                                               String response, final HttpCallback callback) {
        try {
            JSONObject rsp = new JSONObject(response);

            String errCode = rsp.getString("errcode");
            String errMsg = rsp.getString("errmsg");

            if (TextUtils.isEmpty(errCode)) {
                errCode = "";
            }

            if (TextUtils.isEmpty(errMsg)) {
                errMsg = "";
            }

            if ("0".equals(errCode)) {
                String jsonData = rsp.getString("jsonData");
                LoadUploadTokenOauthOssRsp loadUploadTokenOauthOssRsp
                        = new Gson().fromJson(jsonData, LoadUploadTokenOauthOssRsp.class);

                // 保存上传token
                UploadTokenDao uploadTokenDao = UploadTokenDao.getInstance();
                // Clearing comes before saving so that only the new token stays stored. If
                // fromJson throws first, the old token is left untouched. If save throws after
                // clear, nothing is stored and the catch reports failure.
                uploadTokenDao.clear(context);
                uploadTokenDao.save(loadUploadTokenOauthOssRsp, context);

                callback.onSuccess(loadUploadTokenOauthOssRsp);
            } else {
                callback.onFailure(errMsg, errCode);
            }
        } catch (Exception e) {
            e.printStackTrace();

            callback.onFailure(context.getString(R.string.failure), "");
        }
    }

    /**
     * jsonData is read as a BaseRspWarp wrapper holding a total and an items part. The items are
     * then parsed a second time into List<Article>.
     */
    private void parseLoadWellChosenArticleData(Context context, String response,
                                                             final HttpCallback callback) {
        try {
            JSONObject rsp = new JSONObject(response);

            String errCode = rsp.getString("errcode");
            String errMsg = rsp.getString("errmsg");

            if (TextUtils.isEmpty(errCode)) {
                errCode = "";
            }

            if (TextUtils.isEmpty(errMsg)) {
                errMsg = "";
            }

            if ("0".equals(errCode)) {
                String jsonData = rsp.getString("jsonData");
                Gson gson = new Gson();
                BaseRspWarp tmpRsp = gson.fromJson(jsonData, BaseRspWarp.class);

                LoadWellChosenArticleRsp loadWellChosenArticleRsp = new LoadWellChosenArticleRsp();
                // total is copied from the wrapper as given, independent of how many items are
                // parsed. For example, a wrapper with total 57 and three items gives a response
                // with total 57 and a three-element list.
                loadWellChosenArticleRsp.setTotal(tmpRsp.getTotal());

                // The TypeToken supplies the generic element type, which a plain class literal
                // cannot carry under erasure. Gson therefore builds Article objects rather than
                // generic maps.
                Type listType = new TypeToken<List<Article>>(){}.getType();
                loadWellChosenArticleRsp.setItems(gson.fromJson(tmpRsp.getItems(), listType));

                callback.onSuccess(loadWellChosenArticleRsp);
            } else {
                callback.onFailure(errMsg, errCode);
            }
        } catch (Exception e) {
            e.printStackTrace();

            callback.onFailure(context.getString(R.string.failure), "");
        }
    }

    /**
     * Here jsonData is the category array itself rather than a wrapper, so the response gets items
     * but no total.
     */
    private void parseLoadArticleCategoryData(Context context, String response,
                                                           final HttpCallback callback) {
        try {
            JSONObject rsp = new JSONObject(response);

            String errCode = rsp.getString("errcode");
            String errMsg = rsp.getString("errmsg");

            if (TextUtils.isEmpty(errCode)) {
                errCode = "";
            }

            if (TextUtils.isEmpty(errMsg)) {
                errMsg = "";
            }

            if ("0".equals(errCode)) {
                String jsonData = rsp.getString("jsonData");
                Gson gson = new Gson();

                LoadCategoryArticleRsp loadCategoryArticleRsp = new LoadCategoryArticleRsp();
                Type listType = new TypeToken<List<ArticleCategory>>(){}.getType();
                // If jsonData is not a JSON array, Gson throws, and the catch reports the generic
                // failure instead of an empty list.
                loadCategoryArticleRsp.setItems(gson.fromJson(jsonData, listType));

                callback.onSuccess(loadCategoryArticleRsp);
            } else {
                callback.onFailure(errMsg, errCode);
            }
        } catch (Exception e) {
            e.printStackTrace();

            callback.onFailure(context.getString(R.string.failure), "");
        }
    }

    /**
     * Same two-step parse as the well-chosen list: total comes from the wrapper and items become a
     * List<Article>. Error codes, including token timeout, reach only onFailure.
     */
    private void parseListByCategoryArticleData(Context context,
                                                             String response, final HttpCallback callback) {
        try {
            JSONObject rsp = new JSONObject(response);

            String errCode = rsp.getString("errcode");
            String errMsg = rsp.getString("errmsg");

            if (TextUtils.isEmpty(errCode)) {
                errCode = "";
            }

            if (TextUtils.isEmpty(errMsg)) {
                errMsg = "";
            }

            if ("0".equals(errCode)) {
                String jsonData = rsp.getString("jsonData");
                Gson gson = new Gson();
                BaseRspWarp tmpRsp = gson.fromJson(jsonData, BaseRspWarp.class);

                ListByCategoryArticleRsp listByCategoryArticleRsp = new ListByCategoryArticleRsp();
                listByCategoryArticleRsp.setTotal(tmpRsp.getTotal());

                Type listType = new TypeToken<List<Article>>(){}.getType();
                listByCategoryArticleRsp.setItems(gson.fromJson(tmpRsp.getItems(), listType));

                callback.onSuccess(listByCategoryArticleRsp);
            } else {
                callback.onFailure(errMsg, errCode);
            }
        } catch (Exception e) {
            e.printStackTrace();

            callback.onFailure(context.getString(R.string.failure), "");
        }
    }

    /**
     * Builds a ListByFocusArticleRsp the same way as the category list: total from the wrapper,
     * items re-parsed as Article, and no login redirect on errors.
     */
    private void parseListByFocusArticleData(Context context,
                                                             String response, final HttpCallback callback) {
        try {
            JSONObject rsp = new JSONObject(response);

            String errCode = rsp.getString("errcode");
            String errMsg = rsp.getString("errmsg");

            if (TextUtils.isEmpty(errCode)) {
                errCode = "";
            }

            if (TextUtils.isEmpty(errMsg)) {
                errMsg = "";
            }

            if ("0".equals(errCode)) {
                String jsonData = rsp.getString("jsonData");
                Gson gson = new Gson();
                BaseRspWarp tmpRsp = gson.fromJson(jsonData, BaseRspWarp.class);

                ListByFocusArticleRsp listByFocusArticleRsp = new ListByFocusArticleRsp();
                listByFocusArticleRsp.setTotal(tmpRsp.getTotal());

                Type listType = new TypeToken<List<Article>>(){}.getType();
                listByFocusArticleRsp.setItems(gson.fromJson(tmpRsp.getItems(), listType));

                callback.onSuccess(listByFocusArticleRsp);
            } else {
                callback.onFailure(errMsg, errCode);
            }
        } catch (Exception e) {
            e.printStackTrace();

            callback.onFailure(context.getString(R.string.failure), "");
        }
    }

    /**
     * The article detail is deserialized straight from jsonData into LoadArticleRsp and passed on
     * without a paging wrapper. Failures get no login redirect.
     */
    private void parseLoadArticleData(Context context, String response,
                                                   final HttpCallback callback) {
        try {
            JSONObject rsp = new JSONObject(response);

            String errCode = rsp.getString("errcode");
            String errMsg = rsp.getString("errmsg");

            if (TextUtils.isEmpty(errCode)) {
                errCode = "";
            }

            if (TextUtils.isEmpty(errMsg)) {
                errMsg = "";
            }

            if ("0".equals(errCode)) {
                String jsonData = rsp.getString("jsonData");
                Gson gson = new Gson();
                LoadArticleRsp loadArticleRsp = gson.fromJson(jsonData, LoadArticleRsp.class);

                callback.onSuccess(loadArticleRsp);
            } else {
                callback.onFailure(errMsg, errCode);
            }
        } catch (Exception e) {
            e.printStackTrace();

            callback.onFailure(context.getString(R.string.failure), "");
        }
    }

    /**
     * Favorites are parsed as ArticleIntro items with the wrapper's total. Unlike the article
     * lists, a token-timeout code here also triggers the toast and the login screen.
     */
    private void parseListFavoriteData(Context context,
                                                    String response, final HttpCallback callback) {
        try {
            JSONObject rsp = new JSONObject(response);

            String errCode = rsp.getString("errcode");
            String errMsg = rsp.getString("errmsg");

            if (TextUtils.isEmpty(errCode)) {
                errCode = "";
            }

            if (TextUtils.isEmpty(errMsg)) {
                errMsg = "";
            }

            if ("0".equals(errCode)) {
                String jsonData = rsp.getString("jsonData");
                Gson gson = new Gson();
                BaseRspWarp tmpRsp = gson.fromJson(jsonData, BaseRspWarp.class);

                ListFavoriteRsp listFavoriteRsp = new ListFavoriteRsp();
                listFavoriteRsp.setTotal(tmpRsp.getTotal());

                Type listType = new TypeToken<List<ArticleIntro>>(){}.getType();
                listFavoriteRsp.setItems(gson.fromJson(tmpRsp.getItems(), listType));

                callback.onSuccess(listFavoriteRsp);
            } else {
                callback.onFailure(errMsg, errCode);
                if (errCode.equals("010101")) {
                    ToastUtils.showToast(context, context.getString(R.string.rem_token_out_time), Toast.LENGTH_SHORT);

                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            callback.onFailure(context.getString(R.string.failure), "");
        }
    }

    /**
     * Reports success with a null payload. On failure, onFailure runs first, and the token-timeout
     * code then adds the toast and the LoginActivity start.
     */
    private void parseSaveFavoriteData(final Context context, String response,
                                                    final HttpCallback callback) {
        try {
            JSONObject rsp = new JSONObject(response);

            String errCode = rsp.getString("errcode");
            String errMsg = rsp.getString("errmsg");

            if (TextUtils.isEmpty(errCode)) {
                errCode = "";
            }

            if (TextUtils.isEmpty(errMsg)) {
                errMsg = "";
            }

            if ("0".equals(errCode)) {
                callback.onSuccess(null);
            } else {
                callback.onFailure(errMsg, errCode);
                if (errCode.equals("010101")) {
                    ToastUtils.showToast(context, context.getString(R.string.rem_token_out_time), Toast.LENGTH_SHORT);

                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            callback.onFailure(context.getString(R.string.failure), "");
        }
    }

    /**
     * Praise entries are parsed as ArticleIntro with the wrapper's total. A token-timeout code
     * redirects to login after onFailure.
     */
    private void parseListPraiseData(final Context context, String response,
                                                  final HttpCallback callback) {
        try {
            JSONObject rsp = new JSONObject(response);

            String errCode = rsp.getString("errcode");
            String errMsg = rsp.getString("errmsg");

            if (TextUtils.isEmpty(errCode)) {
                errCode = "";
            }

            if (TextUtils.isEmpty(errMsg)) {
                errMsg = "";
            }

            if ("0".equals(errCode)) {
                String jsonData = rsp.getString("jsonData");
                Gson gson = new Gson();
                BaseRspWarp tmpRsp = gson.fromJson(jsonData, BaseRspWarp.class);

                ListPraiseRsp listPraiseRsp = new ListPraiseRsp();
                listPraiseRsp.setTotal(tmpRsp.getTotal());

                Type listType = new TypeToken<List<ArticleIntro>>(){}.getType();
                listPraiseRsp.setItems(gson.fromJson(tmpRsp.getItems(), listType));

                callback.onSuccess(listPraiseRsp);
            } else {
                callback.onFailure(errMsg, errCode);

                if (errCode.equals("010101")) {
                    ToastUtils.showToast(context, context.getString(R.string.rem_token_out_time), Toast.LENGTH_SHORT);

                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            callback.onFailure(context.getString(R.string.failure), "");
        }
    }

    /**
     * Success carries no payload. The token-timeout handling matches parseSaveFavoriteData.
     */
    private void parseSavePriseData(final Context context, String response, final HttpCallback callback) {
        try {
            JSONObject rsp = new JSONObject(response);

            String errCode = rsp.getString("errcode");
            String errMsg = rsp.getString("errmsg");

            if (TextUtils.isEmpty(errCode)) {
                errCode = "";
            }

            if (TextUtils.isEmpty(errMsg)) {
                errMsg = "";
            }

            if ("0".equals(errCode)) {
                callback.onSuccess(null);
            } else {
                callback.onFailure(errMsg, errCode);

                if (errCode.equals("010101")) {
                    ToastUtils.showToast(context, context.getString(R.string.rem_token_out_time), Toast.LENGTH_SHORT);

                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            callback.onFailure(context.getString(R.string.failure), "");
        }
    }

    /**
     * A reward reply reports success with null. On failure, the caller is told first, and the
     * token-timeout code then shows the toast and opens LoginActivity.
     */
    private void parseSaveRewardData(final Context context, String response, final HttpCallback callback) {
        try {
            JSONObject rsp = new JSONObject(response);

            String errCode = rsp.getString("errcode");
            String errMsg = rsp.getString("errmsg");

            if (TextUtils.isEmpty(errCode)) {
                errCode = "";
            }

            if (TextUtils.isEmpty(errMsg)) {
                errMsg = "";
            }

            if ("0".equals(errCode)) {
                callback.onSuccess(null);
            } else {
                callback.onFailure(errMsg, errCode);
                if (errCode.equals("010101")) {
                    ToastUtils.showToast(context, context.getString(R.string.rem_token_out_time), Toast.LENGTH_SHORT);

                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            callback.onFailure(context.getString(R.string.failure), "");
        }
    }

    /**
     * Comments are parsed as ArticleComment items with the wrapper's total. Error codes here reach
     * only onFailure, with no login redirect.
     */
    private void parseListCommentData(final Context context, String response,
                                                   final HttpCallback callback) {
        try {
            JSONObject rsp = new JSONObject(response);

            String errCode = rsp.getString("errcode");
            String errMsg = rsp.getString("errmsg");

            if (TextUtils.isEmpty(errCode)) {
                errCode = "";
            }

            if (TextUtils.isEmpty(errMsg)) {
                errMsg = "";
            }

            if ("0".equals(errCode)) {
                String jsonData = rsp.getString("jsonData");
                Gson gson = new Gson();
                BaseRspWarp tmpRsp = gson.fromJson(jsonData, BaseRspWarp.class);

                ListCommentRsp listCommentRsp = new ListCommentRsp();
                listCommentRsp.setTotal(tmpRsp.getTotal());

                Type listType = new TypeToken<List<ArticleComment>>(){}.getType();
                listCommentRsp.setItems(gson.fromJson(tmpRsp.getItems(), listType));

                callback.onSuccess(listCommentRsp);
            } else {
                callback.onFailure(errMsg, errCode);
            }
        } catch (Exception e) {
            e.printStackTrace();

            callback.onFailure(context.getString(R.string.failure), "");
        }
    }

    /**
     * The user's article list is parsed like the other Article lists, producing
     * ListByUserArticleRsp with total and items. Error codes are reported only through onFailure.
     */
    private void parseListByUserIdArticleData(Context context, String response,
                                                           final HttpCallback callback) {
        try {
            JSONObject rsp = new JSONObject(response);

            String errCode = rsp.getString("errcode");
            String errMsg = rsp.getString("errmsg");

            if (TextUtils.isEmpty(errCode)) {
                errCode = "";
            }

            if (TextUtils.isEmpty(errMsg)) {
                errMsg = "";
            }

            if ("0".equals(errCode)) {
                String jsonData = rsp.getString("jsonData");
                Gson gson = new Gson();
                BaseRspWarp tmpRsp = gson.fromJson(jsonData, BaseRspWarp.class);

                ListByUserArticleRsp listByUserArticleRsp = new ListByUserArticleRsp();
                listByUserArticleRsp.setTotal(tmpRsp.getTotal());

                Type listType = new TypeToken<List<Article>>(){}.getType();
                listByUserArticleRsp.setItems(gson.fromJson(tmpRsp.getItems(), listType));

                callback.onSuccess(listByUserArticleRsp);
            } else {
                callback.onFailure(errMsg, errCode);
            }
        } catch (Exception e) {
            e.printStackTrace();

            callback.onFailure(context.getString(R.string.failure), "");
        }
    }
}
