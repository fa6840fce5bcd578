package com.dramedor.auto.api.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dramedor.auto.R;
import com.dramedor.auto.dao.UploadTokenDao;
import com.dramedor.auto.event.UploadResultHolder;
import com.dramedor.auto.model.Article;
import com.dramedor.auto.model.ArticleComment;
import com.dramedor.auto.net.request.Attach;
import com.dramedor.auto.net.request.SaveCommentReq;
import com.dramedor.auto.net.request.UploadArticleReq;
import com.dramedor.auto.net.response.ListByCategoryArticleRsp;
import com.dramedor.auto.net.response.ListCommentRsp;
import com.dramedor.auto.net.response.ListFavoriteRsp;
import com.dramedor.auto.net.response.LoadArticleRsp;
import com.dramedor.auto.net.response.LoadUploadTokenOauthOssRsp;
import com.dramedor.auto.ui.activity.LoginActivity;
import com.dramedor.standin.community.CommunityServerStandIn;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/**
 * The community jobs through ArticleImpl and OSSImpl against the community stand-in: publishing
 * (upload token, object storage, callback), the feed, comments, praise, favorites, an expired token.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleImplTest {

    private static final String USER = "501";
    private static final String TOKEN = "token-501";

    private CommunityServerStandIn server;
    private Context context;
    private final UploadResults uploads = new UploadResults();

    /** Receives the upload result that OSSingleUploadArticle posts. */
    public static class UploadResults {
        volatile UploadResultHolder result;

        @Subscribe
        public void onResult(UploadResultHolder holder) {
            result = holder;
        }
    }

    @Before
    public void setUp() throws Exception {
        forgetUploadToken();
        server = new CommunityServerStandIn().start();
        context = RuntimeEnvironment.getApplication();
        EventBus.getDefault().register(uploads);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(uploads);
        server.stop();
        forgetUploadToken();
    }

    /** OSSImpl keeps the first upload token it is given for the life of the process. */
    private static void forgetUploadToken() throws Exception {
        Field instance = OSSImpl.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void aPublishedPhotoIsInTheLatestFeed() throws Exception {
        Calls tokenCall = new Calls();
        ArticleImpl.getInstance().loadUploadTokenOauthOss(context, USER, TOKEN, tokenCall);
        assertTrue(tokenCall.await().success);
        LoadUploadTokenOauthOssRsp token = UploadTokenDao.getInstance().get(context);
        assertEquals(server.getStorageEndpoint(), token.getEndpoint());

        File photo = new File(context.getCacheDir(), "photo.jpg");
        byte[] bytes = "jpeg bytes of the photo".getBytes("UTF-8");
        FileOutputStream out = new FileOutputStream(photo);
        out.write(bytes);
        out.close();
        String url = String.format("%s/%s/%s/%s", token.getEndpoint(), token.getBucket(), "image", "photo.jpg");
        UploadArticleReq req = new UploadArticleReq(USER, TOKEN, 2, "2", 1, "Sunset on the ring road");
        req.setTags("sunset,road");
        req.setCoverImage(url);
        req.addAttach(new Attach(url, "photo.jpg", 0, 2, "2", "0"));
        OSSImpl.getInstance(token).uploadArticleEx(context, req, "image", "photo.jpg", photo.getPath());

        Calls.waitFor(new Calls.Condition() {
            @Override
            public boolean met() {
                return uploads.result != null;
            }
        });
        assertEquals(0, uploads.result.getType());
        assertEquals("0", uploads.result.getResult().getErrcode());
        assertArrayEquals(bytes, server.object(token.getBucket(), "image/photo.jpg"));

        Calls feed = new Calls();
        ArticleImpl.getInstance().listByCategoryArticle(context, USER, TOKEN, null, null, null, 1, 20, feed);
        Article article = ((ListByCategoryArticleRsp) feed.await().result).getItems().get(0);
        assertEquals("Sunset on the ring road", article.getTitle());
        assertEquals("2", article.getChannelId());
        assertEquals(url, article.getAttachList().get(0).getUrl());
    }

    @Test
    public void aCommentIsReadBackWithTheArticle() {
        String articleId = publish("Rain at dusk");
        Calls save = new Calls();
        ArticleImpl.getInstance().saveComment(context, new SaveCommentReq(TOKEN, articleId, USER, "drive safe"), save);
        assertTrue(save.await().success);

        Calls list = new Calls();
        ArticleImpl.getInstance().listComment(context, articleId, 1, 20, list);
        ArticleComment comment = ((ListCommentRsp) list.await().result).getItems().get(0);
        assertEquals("drive safe", comment.getContent());
        assertEquals(USER, comment.getUserId());

        Calls load = new Calls();
        ArticleImpl.getInstance().loadArticle(context, articleId, USER, TOKEN, load);
        LoadArticleRsp article = (LoadArticleRsp) load.await().result;
        assertEquals(1, article.getCommentCount());
        assertTrue(article.getCommentSummary().contains("drive safe"));
    }

    @Test
    public void aSecondPraiseIsRefusedAndCountsOnce() {
        String articleId = publish("Morning fog");
        Calls first = new Calls();
        ArticleImpl.getInstance().savePraise(context, USER, TOKEN, articleId, first);
        assertTrue(first.await().success);
        Calls second = new Calls();
        ArticleImpl.getInstance().savePraise(context, USER, TOKEN, articleId, second);
        assertTrue(second.await().failed);

        Calls load = new Calls();
        ArticleImpl.getInstance().loadArticle(context, articleId, USER, TOKEN, load);
        LoadArticleRsp article = (LoadArticleRsp) load.await().result;
        assertEquals(1, article.getPraiseCount());
        assertEquals(1, article.getPraiseFlag());
    }

    @Test
    public void aFavoriteIsListedUntilItIsCancelled() {
        String articleId = publish("Mountain pass");
        Calls save = new Calls();
        ArticleImpl.getInstance().saveFavorite(context, USER, TOKEN, articleId, save);
        assertTrue(save.await().success);

        Calls list = new Calls();
        ArticleImpl.getInstance().listFavorite(context, USER, TOKEN, 1, 20, list);
        ListFavoriteRsp favorites = (ListFavoriteRsp) list.await().result;
        assertEquals(1, favorites.getTotal());
        assertEquals(articleId, favorites.getItems().get(0).getArticleId());

        Calls cancel = new Calls();
        ArticleImpl.getInstance().cancelFavorite(context, USER, TOKEN, articleId, cancel);
        assertTrue(cancel.await().success);
        Calls again = new Calls();
        ArticleImpl.getInstance().listFavorite(context, USER, TOKEN, 1, 20, again);
        assertEquals(0, ((ListFavoriteRsp) again.await().result).getTotal());
    }

    @Test
    public void anExpiredTokenLeadsToTheLogin() {
        String articleId = publish("Night bridge");
        server.expireToken(TOKEN);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        Calls praise = new Calls();
        ArticleImpl.getInstance().savePraise(screen, USER, TOKEN, articleId, praise);
        assertTrue(praise.await().failed);
        assertEquals("010101", praise.code);

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aReplyThatDoesNotParseIsAFailure() {
        Calls call = new Calls();
        ((ArticleImpl) ArticleImpl.getInstance()).parseJsonResponse(context, "{\"errcode\":", "listComment", call);
        assertTrue(call.failed);
        assertFalse(call.success);
        assertEquals(context.getString(R.string.failure), call.message);
    }

    /** Publishes an article through the object storage callback, as the upload does. */
    private String publish(String title) {
        Calls tokenCall = new Calls();
        ArticleImpl.getInstance().loadUploadTokenOauthOss(context, USER, TOKEN, tokenCall);
        LoadUploadTokenOauthOssRsp token = (LoadUploadTokenOauthOssRsp) tokenCall.await().result;
        try {
            File photo = new File(context.getCacheDir(), "p.jpg");
            FileOutputStream out = new FileOutputStream(photo);
            out.write(new byte[]{1, 2, 3});
            out.close();
            uploads.result = null;
            OSSImpl.getInstance(token).uploadArticleEx(context, new UploadArticleReq(USER, TOKEN, 2, "1", 0, title),
                    "image", "p.jpg", photo.getPath());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        Calls.waitFor(new Calls.Condition() {
            @Override
            public boolean met() {
                return uploads.result != null;
            }
        });
        Calls feed = new Calls();
        ArticleImpl.getInstance().listByCategoryArticle(context, USER, TOKEN, "1", null, null, 1, 1, feed);
        return ((ListByCategoryArticleRsp) feed.await().result).getItems().get(0).getId();
    }
}
