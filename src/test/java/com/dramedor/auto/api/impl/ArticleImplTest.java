/*
 * Drives ArticleImpl and OSSImpl against a community server started for each test. Calls records
 * each HttpCallback answer and runs the main looper until it arrives. publish() creates data the
 * way the upload does: it fetches an object-storage token, uploads a small file, and waits for the
 * UploadResultHolder event on EventBus. It then reads the newest article of channel 1 to get its
 * id. OSSImpl's cached instance is cleared by reflection before and after each test, so each
 * upload uses the token just fetched.
 */
package com.dramedor.auto.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dramedor.auto.R;
import com.dramedor.auto.event.UploadResultHolder;
import com.dramedor.auto.net.request.UploadArticleReq;
import com.dramedor.auto.net.response.ListByCategoryArticleRsp;
import com.dramedor.auto.net.response.ListFavoriteRsp;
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
 * ArticleImpl against the community stand-in: unfavoriting, an expired token, a reply that does
 * not parse.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleImplTest {

    private static final String USER = "501";
    private static final String TOKEN = "token-501";

    private CommunityServerStandIn server;
    private Context context;
    /**
     * Registered with the default EventBus in setUp and unregistered in tearDown, so it only
     * receives events posted while the test runs.
     */
    private final UploadResults uploads = new UploadResults();

    /** Receives the upload result that OSSingleUploadArticle posts. */
    public static class UploadResults {
        /**
         * volatile because the event may be posted from another thread while the test thread polls
         * this field.
         */
        volatile UploadResultHolder result;

        @Subscribe
        public void onResult(UploadResultHolder holder) {
            result = holder;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Cleared before the server starts, so no instance still holding a token from an earlier
        // test survives.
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
        // Reflection sets the static field named instance to null, so the next getInstance(token)
        // builds a new object with the given token.
        Field instance = OSSImpl.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void aFavoriteIsListedUntilItIsCancelled() {
        String articleId = publish("Mountain pass");
        Calls save = new Calls();
        ArticleImpl.getInstance().saveFavorite(context, USER, TOKEN, articleId, save);
        // Each call gets its own Calls, because one instance records only one answer and await
        // returns as soon as any outcome flag is set.
        assertTrue(save.await().success);

        Calls list = new Calls();
        // Asks for page 1 with room for 20. With one saved favorite the total is 1, and after
        // cancelling it drops to 0.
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
        // From here on the server rejects this token. The praise then fails with code "010101",
        // and ArticleImpl starts LoginActivity from the activity it was given.
        server.expireToken(TOKEN);
        // A real Activity is passed as the context because the LoginActivity start is read back
        // from that activity's shadow.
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
            // Three bytes are enough, since the content is never checked.
            File photo = new File(context.getCacheDir(), "p.jpg");
            FileOutputStream out = new FileOutputStream(photo);
            out.write(new byte[]{1, 2, 3});
            out.close();
            // Reset before the upload so the wait below cannot return on a result from an earlier
            // publish.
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
        // Asks for channel 1, page 1, size 1, which returns the newest article; that is taken to
        // be the one just published.
        ArticleImpl.getInstance().listByCategoryArticle(context, USER, TOKEN, "1", null, null, 1, 1, feed);
        return ((ListByCategoryArticleRsp) feed.await().result).getItems().get(0).getId();
    }
}
