/*
 * Declares the article network calls: reading and listing articles, comments, praise, favorites,
 * sharing, rewards, click-count upload and fetching an upload token. Each method returns void and
 * reports its result through the HttpCallback argument. Most take the caller's user id with an
 * access or session token, while uploadClicksArticle, saveComment, listComment and
 * loadLastInCategoryArticle do not.
 */
package com.dramedor.auto.api;

import android.content.Context;

import com.dramedor.auto.model.ArticleClicks;
import com.dramedor.auto.net.HttpCallback;
import com.dramedor.auto.net.request.SaveCommentReq;

import java.util.List;

public interface IArticle {

    void loadUploadTokenOauthOss(Context con, String userId, String accessToken, HttpCallback callback);

    /**
     * 上传文章点击量
     */
    void uploadClicksArticle(Context con, List<ArticleClicks> list, HttpCallback callback);

    /***
     * 保存评论
     * @param con
     * @param req
     * @param callback
     */
    void saveComment(Context con, SaveCommentReq req, HttpCallback callback);

    /**
     * Paged by page number and pageSize; this interface does not fix whether page counts from zero
     * or one.
     */
    void listComment(Context con, String articleId, int page, int pageSize, HttpCallback callback);

    void loadArticle(Context con, String userId, String accessToken, String articleId, HttpCallback callback);

    void savePraise(Context con, String userId, String accessToken, String articleId, HttpCallback callback);

    void cancelPraise(Context con, String userId, String accessToken, String articleId, HttpCallback callback);

    void saveFavorite(Context con, String userId, String accessToken, String articleId, HttpCallback callback);

    void cancelFavorite(Context con, String userId, String accessToken, String articleId, HttpCallback callback);

    /**
     * 根据分类条列文章
     */
    void listByCategoryArticle(Context con, String userId, String accessToken, String categoryId, String sortField, String sortOrder, int page, int pageSize, HttpCallback callback);


    /**
     * sortField and sortOrder are plain strings, so their valid values are not checked or listed
     * here.
     */
    void loadWellChosenArticle(Context con, String userId, String accessToken, String sortField, String sortOrder, int page, int pageSize, HttpCallback callback);

    void listByPraiseArticle(Context con, String userId, String accessToken, String sortField, String sortOrder, int page, int pageSize, HttpCallback callback);

    void listFavorite(Context con, String userId, String accessToken, int page, int pageSize, HttpCallback callback);

    void listByFocusArticle(Context con, String userId, String accessToken, int page, int pageSize, HttpCallback callback);

    /**
     * shareType is a bare int whose allowed values this interface does not define.
     */
    void shareArticleOut(Context con, String userId, String accessToken, String articleId, int shareType, HttpCallback callback);

    /**
     * Uses sessionId instead of accessToken, as deleteArticle does, and takes a separate uId next
     * to userId.
     */
    void listByUserIdArticle(Context con, String userId, String sessionId, String uId, String sortField, int page, int pageSize, HttpCallback callback);

    void deleteArticle(Context con, String userId, String sessionId, String articleId, HttpCallback callback);

    void loadLastInCategoryArticle(Context con, HttpCallback callback);

    /**
     * rewardTokens is passed as a plain int; this interface sets no range on it.
     */
    void saveReward(Context con, String userId, String accessToken, String articleId, int rewardTokens, HttpCallback callback);


}
