/*
 * Robolectric tests that drive the community screens (article detail, lists, favourites,
 * homepages, inboxes, sharing and publishing) against running community and account servers. Each
 * test reads its results from the screens, toasts, started intents and the servers. setUp
 * re-enables butterknife clicks, starts both servers, links the community server to the account
 * server, and signs in one user whom DvrApp holds as logged in. tearDown destroys every screen
 * opened, stops the servers, and resets WeChat's sent requests and two singletons. publish puts
 * articles straight onto the server through the upload callback. Screens opened with open are
 * often passed to layout next, so RecyclerView rows exist before rowWithText searches them.
 */
package com.dramedor.auto.ui.activity;

import static com.dramedor.auto.ui.activity.Screens.finished;
import static com.dramedor.auto.ui.activity.Screens.signUpAndIn;
import static com.dramedor.auto.ui.activity.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import com.dramedor.auto.net.response.ListByCategoryArticleRsp;
import dvr.vallator.com.ait_wifi_lib.bean.FileBrowser;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import android.app.Dialog;
import android.content.DialogInterface;
import org.robolectric.shadows.ShadowAlertDialog;
import android.os.Bundle;
import com.dramedor.auto.api.impl.OSSImpl;
import com.dramedor.auto.api.impl.SystemImpl;
import com.dramedor.auto.dao.OtherAppKeyDao;
import com.dramedor.auto.misc.PushNotifier;
import com.dramedor.auto.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.vallator.tdraccount.sdk.database2.UserDao;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import com.dramedor.auto.utils.FileUtils;
import com.dramedor.auto.utils.PreferenceUtils;
import dvr.vallator.com.ait_wifi_lib.config.AppConfig2;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramedor.auto.R;
import com.dramedor.auto.api.impl.ArticleImpl;
import com.dramedor.auto.app.DvrApp;
import com.dramedor.auto.constant.AppConstants;
import com.dramedor.auto.model.Article;
import com.dramedor.auto.net.HttpCallback;
import com.dramedor.auto.net.request.Attach;
import com.dramedor.auto.net.request.UploadArticleReq;
import com.dramedor.auto.ui.activity.Screens.ResultCallbacks;
import com.dramedor.standin.account.AccountServerStandIn;
import com.dramedor.standin.community.CommunityServerStandIn;
import com.google.gson.Gson;
import com.vallator.tdraccount.sdk.ApiUrls;
import com.vallator.tdraccount.sdk.api.provide.UserProvide;
import com.vallator.tdraccount.sdk.database.DatabaseHelper;
import com.vallator.tdraccount.sdk.entity.CurrentLoginUser;
import com.vallator.tdraccount.sdk.entity.PhoneData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The community screens as a user drives them, against the community and account stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityScreensTest {

    private AccountServerStandIn accounts;
    private CommunityServerStandIn community;
    private Application app;
    /**
     * Signed up and in by setUp and held by DvrApp as the logged-in user; tests that sign in other
     * users set DvrApp back to this one.
     */
    private CurrentLoginUser user;
    /**
     * Every screen opened through open, plus the homepage controller built by hand, kept for
     * tearDown to destroy.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // a test that ends (or dismisses a dialog) before butterknife re-enables clicks leaves them off
        Screens.enableClicks();
        accounts = new AccountServerStandIn().start();
        System.setProperty(ApiUrls.BASE_URL_PROPERTY, accounts.getBaseUrl());
        community = new CommunityServerStandIn().start();
        // Links the community server to this account server before any user is made.
        community.useAccounts(CommunityServerStandIn.accountServer(accounts));
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The account every test starts with: signed up and logged in on the server, then set as
        // DvrApp's logged-in user.
        user = signUpAndIn(accounts, "13900000101", "secret1");
        DvrApp.getInstance().loginState = 1;
        DvrApp.getInstance().loginUser = user;
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
        accounts.stop();
        community.stop();
        System.clearProperty(ApiUrls.BASE_URL_PROPERTY);
        DatabaseHelper.closeAll();
        // Empties the WeChat requests recorded by WXAPIFactory, so the next test's count starts at
        // zero.
        WXAPIFactory.clearSentRequests();
        for (Class<?> single : new Class<?>[]{PushNotifier.class, OSSImpl.class}) { // OSSImpl keeps the first upload token
            // Each class keeps its object in a private static field named instance; setting that
            // field to null drops the object held over from this test.
            Field instance = single.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @Test
    public void detailShowsTheArticleAndPostsAComment() throws Exception {
        // publish returns the id that the server gave the new article.
        String id = publish(user, "1", "Morning jam");
        final DetailActivity screen = openDetail(id);
        // The fresh article has no comments: the count reads 0 and the empty notice is shown.
        assertEquals(screen.getString(R.string.detail_comment_num, 0), text(screen, R.id.detail_tv_commentnum));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.detail_tv_no_comment).getVisibility());

        ((TextView) screen.findViewById(R.id.comment_et)).setText("Take the ring road");
        // Posting the comment is awaited through its success toast, after which the same screen
        // shows a count of 1.
        screen.findViewById(R.id.comment_fr_comit).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.getString(R.string.comment_success).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(screen.getString(R.string.detail_comment_num, 1), text(screen, R.id.detail_tv_commentnum));

        // a second visit lists the comment the server kept
        DetailActivity again = openDetail(id);
        RecyclerView comments = (RecyclerView) again.findViewById(R.id.detail_rec_comment);
        // the article head, one comment, the load-more footer
        assertEquals(3, comments.getAdapter().getItemCount());
        assertEquals(again.getString(R.string.detail_comment_num, 1), text(again, R.id.detail_tv_commentnum));
    }

    @Test
    public void praiseThenUnpraise() throws Exception {
        String id = publish(user, "1", "Sunset on the bridge");
        DetailActivity screen = openDetail(id);
        // Each tap is checked on the server: waitForPraise reloads the article until its praise
        // count matches, and the flag reports whether this user praises it.
        screen.findViewById(R.id.comment_iv_dianzan).performClick();
        assertEquals(1, waitForPraise(id, 1).getPraiseFlag());
        screen.findViewById(R.id.comment_iv_dianzan).performClick();
        assertEquals(0, waitForPraise(id, 0).getPraiseFlag());
    }

    @Test
    public void channelListFavoritesShowInMyFavoritesAndTheClickedOneIsRemoved() throws Exception {
        publish(user, "2", "Lake view");
        publish(user, "2", "Hill road");
        final ArticleSpecifiedTypeActivity list = openList(new Intent().putExtra(AppConstants.IntentExtras.CHANNEL_ID, "2"), 2);
        final RecyclerView rows = (RecyclerView) list.findViewById(R.id.type_recview);
        for (int position = 1; position <= 2; position++) { // after the list's header
            // Clearing toasts makes the wait below see this round's success toast, not the one
            // from the previous round.
            ShadowToast.reset();
            rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imageitem_report).performClick();
            ShadowLooper.idleMainLooper(); // the dialog is drawn before it is tapped
            // dialog_collection adds the row's article to the user's favourites.
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_collection).performClick();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return list.getString(R.string.rem_collection_success).equals(ShadowToast.getTextOfLatestToast());
                }
            });
        }

        final FavoriteActivity favorites = open(FavoriteActivity.class, new Intent(app, FavoriteActivity.class));
        final RecyclerView favoriteRows = (RecyclerView) favorites.findViewById(R.id.ac_normal_recview);
        // The favourites list is ready once it reports both articles.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return favorites.getTotalCount() == 2;
            }
        });
        // Lays the list out so its rows exist for rowWithText.
        layout(favorites);
        // the first row's remove button removes that row's article
        rowWithText(favoriteRows, R.id.praise_tv_title, "Lake view").findViewById(R.id.praise_ib_cancel).performClick();
        ShadowLooper.idleMainLooper();
        // Confirms the removal in the alert dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return favorites.getTotalCount() == 1;
            }
        });
        layout(favorites);
        // Hill road is the article left; rowWithText throws if its row is missing.
        rowWithText(favoriteRows, R.id.praise_tv_title, "Hill road");
    }

    @Test
    public void aCardsTagListsTheArticlesCarryingIt() throws Exception {
        // Tags are a comma-separated string: Lake view carries Calm and Sunny, Hill road carries
        // only Sunny in another channel, and Rain jam carries only Rain.
        publish(user, "2", "Lake view", "Calm,Sunny");
        publish(user, "1", "Hill road", "Sunny");
        publish(user, "2", "Rain jam", "Rain");
        ArticleSpecifiedTypeActivity channel = openList(new Intent().putExtra(AppConstants.IntentExtras.CHANNEL_ID, "2"), 2);
        View card = rowWithText((RecyclerView) channel.findViewById(R.id.type_recview), R.id.imageitem_title, "Lake view");
        // The card's second tag button starts a list for Sunny; the started intent is checked
        // instead of being followed.
        card.findViewById(R.id.imageitem_tv_tag2).performClick();
        Intent opened = shadowOf(channel).getNextStartedActivity();
        assertEquals("Sunny", opened.getStringExtra(AppConstants.IntentExtras.TAG));

        // The tag list waits for exactly two articles and must hold both Sunny ones, even though
        // they are in different channels.
        ArticleSpecifiedTypeActivity tagged = openList(opened, 2);
        RecyclerView rows = (RecyclerView) tagged.findViewById(R.id.type_recview);
        rowWithText(rows, R.id.imageitem_title, "Lake view");
        rowWithText(rows, R.id.imageitem_title, "Hill road");
    }

    /** An article list (a channel's or a tag's), once it shows that many articles. */
    private ArticleSpecifiedTypeActivity openList(Intent intent, final int articles) throws Exception {
        // setClass turns the given intent into one for this screen, whether it is a bare channel
        // intent or the one a tag click started, and adds a fixed title extra.
        final ArticleSpecifiedTypeActivity list = open(ArticleSpecifiedTypeActivity.class,
                intent.setClass(app, ArticleSpecifiedTypeActivity.class).putExtra(AppConstants.IntentExtras.TAG_TITLE, "List"));
        final RecyclerView rows = (RecyclerView) list.findViewById(R.id.type_recview);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getAdapter().getItemCount() == articles + 2; // header, the articles, footer
            }
        });
        layout(list);
        return list;
    }

    @Test
    public void ownHomepageListsOwnArticlesAndSignsIn() throws Exception {
        publish(user, "1", "First drive");
        publish(user, "3", "Second drive");
        // A second author's article must not be counted on the first user's homepage.
        CurrentLoginUser other = signUpAndIn(accounts, "13900000102", "secret2");
        publish(other, "1", "Not mine");
        // Set back to the first user, so the homepage opened below is that user's own.
        DvrApp.getInstance().loginUser = user;

        final UserCenterActivity screen = open(UserCenterActivity.class, new Intent(app, UserCenterActivity.class));
        // The screen is laid out on each poll, and a count view that is not yet present counts as
        // not ready.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                layout(screen);
                TextView count = (TextView) screen.findViewById(R.id.my_share_article_count);
                return count != null && "2".equals(count.getText().toString());
            }
        });
        // priceCount is read from the local user store before and after signing in, and the toast
        // must name the difference.
        int before = UserDao.getInstance().getUserById(app, user.userId).priceCount;
        screen.findViewById(R.id.btn_user_sign_in).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.getString(R.string.signed_in_already).equals(text(screen, R.id.btn_user_sign_in));
            }
        });
        int after = UserDao.getInstance().getUserById(app, user.userId).priceCount;
        assertTrue(after > before);
        assertEquals(screen.getString(R.string.fmt_sign_in_get_price, after - before), ShadowToast.getTextOfLatestToast());

        // a long press on an own article deletes it
        layout(screen);
        final RecyclerView grid = (RecyclerView) screen.findViewById(R.id.xrv_my_article);
        View card = null;
        // Takes the first laid-out child that has an article image, which skips rows without one,
        // such as a header.
        for (int i = 0; card == null && i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i).findViewById(R.id.iv_article_image) != null) card = grid.getChildAt(i);
        }
        // The item count before the delete, used by the wait below, which expects one fewer.
        final int rows = grid.getAdapter().getItemCount();
        card.performLongClick();
        ShadowLooper.idleMainLooper();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getItemCount() == rows - 1;
            }
        });
    }

    @Test
    public void shareToWeChatIsReportedAndCounted() throws Exception {
        final String id = publish(user, "1", "Share me");
        loadServerConfig();
        DetailActivity screen = openDetail(id);
        screen.findViewById(R.id.comment_iv_fenxiang).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        RecyclerView targets = (RecyclerView) share.findViewById(R.id.pop_share_rec);
        // The share dialog's list is measured 1080 wide and at most 1920 tall, then laid out, so
        // that a view holder exists for position 0.
        targets.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        targets.layout(0, 0, 1080, targets.getMeasuredHeight());
        targets.findViewHolderForAdapterPosition(0).itemView.performClick(); // WeChat
        // The tap must hand exactly one request to WXAPIFactory, and the web page link in that
        // request must end with this article's id.
        assertEquals(1, WXAPIFactory.getSentRequests().size());
        SendMessageToWX.Req sent = (SendMessageToWX.Req) WXAPIFactory.getSentRequests().get(0);
        assertTrue(((WXWebpageObject) sent.message.mediaObject).webpageUrl.endsWith("?id=" + id));

        // WeChat answers the share through WXEntryActivity
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        // An ERR_OK share response is packed into extras and handed to WXEntryActivity, which is
        // expected to report the share to the community server.
        open(WXEntryActivity.class, new Intent(app, WXEntryActivity.class).putExtras(extras));
        // Two waits follow: first for the server's share count for the article, then for the
        // success toast.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return community.shareCount(id) == 1;
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return app.getString(R.string.share_article_out_ok).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void inboxListsPushedMessagesAndOpensThem() throws Exception {
        PreferenceUtils.putValue(app, "set_receive_at_day", false); // no quiet hours, whatever the test's time
        String page = community.getBaseUrl() + "share?id=1";
        // The first message carries a summary to show on a detail screen; the second carries a URL
        // to open in a web view.
        push(new JSONObject().put("title", "Road closed").put("summary", "Ring road closed tonight"));
        push(new JSONObject().put("title", "Read more").put("url", page));

        AppMessageReceiveActivity inbox = open(AppMessageReceiveActivity.class, new Intent(app, AppMessageReceiveActivity.class));
        layout(inbox);
        RecyclerView rows = (RecyclerView) inbox.findViewById(R.id.ac_normal_recview);
        // A message with a summary opens MsgDetailActivity, which shows that summary as its
        // content.
        rowWithText(rows, R.id.receiver_app_rec_tv_article, "Road closed").performClick();
        Intent opened = shadowOf(inbox).getNextStartedActivity();
        assertEquals(MsgDetailActivity.class.getName(), opened.getComponent().getClassName());
        MsgDetailActivity detail = open(MsgDetailActivity.class, opened);
        assertEquals("Ring road closed tonight", text(detail, R.id.msg_detail_content));

        // A message with a URL opens the web view screen, which must load exactly that URL.
        rowWithText(rows, R.id.receiver_app_rec_tv_article, "Read more").performClick();
        opened = shadowOf(inbox).getNextStartedActivity();
        VallatorWebViewActivity web = open(VallatorWebViewActivity.class, opened);
        assertEquals(page, shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    private void push(JSONObject custom) throws Exception {
        // The custom object is passed as a string under body.custom with display_type set to
        // custom, and that JSON is what handleMessage receives here.
        PushNotifier.getInstance(app).handleMessage(new com.umeng.message.a.a(new JSONObject()
                .put("display_type", "custom")
                .put("body", new JSONObject().put("custom", custom.toString()))));
    }

    private static View rowWithText(RecyclerView rows, int id, String text) {
        // Searches only the RecyclerView's current children, so the screen must be laid out first;
        // the first child whose view with that id shows exactly the text is returned.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView view = (TextView) rows.getChildAt(i).findViewById(id);
            if (view != null && text.equals(view.getText().toString())) {
                return rows.getChildAt(i);
            }
        }
        // A missing row fails the test with the text that was looked for.
        throw new AssertionError("no row " + text);
    }

    @Test
    public void fanFollowedFromTheFansListIsInTheFocusListAndItsHomepageOpens() throws Exception {
        CurrentLoginUser first = signUpAndIn(accounts, "13900000103", "secret3");
        CurrentLoginUser second = signUpAndIn(accounts, "13900000104", "secret4");
        publish(second, "3", "Their trip");
        // Both other users follow the signed-in user, and each call is awaited through its
        // ResultCallbacks.
        for (CurrentLoginUser fan : new CurrentLoginUser[]{first, second}) {
            ResultCallbacks follow = new ResultCallbacks();
            UserProvide.getInstance().saveFocus(app, fan.userId, fan.token, user.userId, follow);
            waitFor(follow);
        }
        // Reset to the signed-in user after the two other sign-ups.
        DvrApp.getInstance().loginUser = user;

        UserCenterActivity own = open(UserCenterActivity.class, new Intent(app, UserCenterActivity.class));
        layout(own);
        // Tapping the fan count starts FansActivity; the test opens the intent it started.
        own.findViewById(R.id.tv_fans_count).performClick();
        final FansActivity fans = open(FansActivity.class, shadowOf(own).getNextStartedActivity());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return fans.getTotalCount() == 2;
            }
        });
        layout(fans);
        // the second fan's row: its button follows that fan
        final ImageView button = (ImageView) rowWithText((RecyclerView) fans.findViewById(R.id.ac_normal_recview),
                R.id.foc_tv_name, "13900000104").findViewById(R.id.foc_iv_guanzhu);
        // Following is shown by the button's image changing to quxiaoguanzhu_list, which the wait
        // checks through the drawable's resource id.
        button.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(button.getDrawable()).getCreatedFromResId() == R.mipmap.quxiaoguanzhu_list;
            }
        });

        // The user now follows only the second fan, so the focus list holds one entry.
        final FocusActivity focus = open(FocusActivity.class, new Intent(app, FocusActivity.class));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return focus.getTotalCount() == 1;
            }
        });
        layout(focus);
        ((RecyclerView) focus.findViewById(R.id.ac_normal_recview)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping the entry starts a homepage intent that carries the followed user's id.
        Intent opened = shadowOf(focus).getNextStartedActivity();
        assertEquals(second.userId, opened.getStringExtra(AppConstants.IntentExtras.USER_ID));

        // their homepage: one article, following one user
        final OtherUserCenterActivity home = open(OtherUserCenterActivity.class, opened);
        // Their homepage must count one article and one followed user, the signed-in user; it is
        // laid out on each poll, as on the own homepage.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                layout(home);
                TextView count = (TextView) home.findViewById(R.id.my_share_article_count);
                return count != null && "1".equals(count.getText().toString())
                        && home.getString(R.string.fmt_focus, 1).equals(text(home, R.id.tv_focus_count));
            }
        });
        // The sign-in button is hidden on another user's homepage.
        assertEquals(View.GONE, home.findViewById(R.id.btn_user_sign_in).getVisibility());
    }

    @Test
    public void editedProfileAndAvatarShowOnTheHomepage() throws Exception {
        // Built by hand instead of through open, because the test needs the controller to pause
        // and resume the homepage; it is still added for tearDown.
        ActivityController<UserCenterActivity> homepage = Robolectric.buildActivity(UserCenterActivity.class,
                new Intent(app, UserCenterActivity.class)).setup();
        controllers.add(homepage);
        final UserCenterActivity home = homepage.get();
        layout(home);
        home.findViewById(R.id.civ_head_pic).performClick();
        final UserInfoEditActivity screen = open(UserInfoEditActivity.class, shadowOf(home).getNextStartedActivity());

        // the avatar picks a picture with the system's picker and uploads it
        screen.findViewById(R.id.iv_edit_head_pic).performClick();
        // The avatar tap asks for a result; the test answers it with a file URI to a 64 by 48 JPEG
        // in the cache folder.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        File picture = new File(app.getCacheDir(), "portrait.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        out.write(jpeg());
        out.close();
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The save toast shows that the picked picture was uploaded and saved before the nickname
        // is edited.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.getString(R.string.save_user_info_ok).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        ((TextView) screen.findViewById(R.id.et_edit_nick)).setText("Night driver");
        ((TextView) screen.findViewById(R.id.et_edit_signature)).setText("Always on the road");
        screen.findViewById(R.id.fr_tv_right).performClick();
        waitFor(finished(screen));

        // Pausing and then resuming makes onResume run again on the homepage, as when the user
        // comes back from the edit screen.
        homepage.pause().resume(); // back on the homepage
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                layout(home);
                Drawable avatar = ((ImageView) home.findViewById(R.id.civ_head_pic)).getDrawable();
                // A bitmap 64 pixels wide means the avatar shown is the uploaded picture.
                return avatar instanceof BitmapDrawable && ((BitmapDrawable) avatar).getBitmap().getWidth() == 64;
            }
        });
        assertEquals("Night driver", text(home, R.id.tv_nick));
        assertEquals("Always on the road", text(home, R.id.tv_signature));
    }

    @Test
    public void articleImagesOpenFullScreenAndSave() throws Exception {
        // The image URL is the base URL with its /dvr/app/ part cut to /, followed by the bucket
        // and the image path. The PUT stores the JPEG there before any screen asks for it.
        String url = community.getBaseUrl().replace("/dvr/app/", "/") + CommunityServerStandIn.BUCKET + "/image/road.jpg";
        new OkHttpClient().newCall(new Request.Builder().url(url)
                .put(RequestBody.create(MediaType.parse("image/jpeg"), jpeg())).build()).execute().close();
        Intent intent = new Intent(app, ImageArticleActivity.class)
                .putExtra(AppConstants.IntentExtras.IMAGE_URLS, new String[]{url, url})
                .putExtra(AppConstants.IntentExtras.IMAGE_POSITION, 1);
        final ImageArticleActivity screen = open(ImageArticleActivity.class, intent);
        // IMAGE_POSITION counts from 0, so position 1 of two URLs is shown as 2/2.
        assertEquals("2/2", text(screen, R.id.tv_title));
        FileUtils.makeDirs(AppConfig2.SHARE_PIC_DIR); // made by the main screen at start
        screen.findViewById(R.id.fr_tv_right).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.getString(R.string.image_download_ok).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void publishOnePhotoToAChannel() throws Exception {
        loadServerConfig();
        File photo = new File(app.getCacheDir(), "IMG260302-123000F.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        out.write(jpeg());
        out.close();
        ArrayList<FileBrowser> files = new ArrayList<>();
        // The single photo is handed over as a FileBrowser with its path, a time string and its
        // file name.
        files.add(new FileBrowser(photo.getAbsolutePath(), "2026-03-02 12:30:00", photo.getName()));
        Intent intent = new Intent(app, ShareArticleActivity.class)
                .putExtra(ShareArticleActivity.EXTRA_FILE_LIST, files)
                .putExtra(ShareArticleActivity.EXTRA_FILE_TYPE, 2);
        final ShareArticleActivity screen = open(ShareArticleActivity.class, intent);
        ((TextView) screen.findViewById(R.id.et_article_title)).setText("Clear road");
        // the first publish starts with the disclaimer unchecked
        screen.findViewById(R.id.fr_tv_right).performClick();
        assertEquals(screen.getString(R.string.rem_read_agreement), ShadowToast.getTextOfLatestToast());
        // Agreeing in the disclaimer dialog lets the second publish go through.
        screen.findViewById(R.id.iv_declaration).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.click_tv_agree).performClick();

        screen.findViewById(R.id.fr_tv_right).performClick();
        waitFor(finished(screen));
        assertEquals(screen.getString(R.string.rem_publish_image_success), ShadowToast.getTextOfLatestToast());
        // the article is in its channel (2, preselected), by this user, with the photo attached
        Article published = firstOfChannel("2");
        assertEquals("Clear road", published.getTitle());
        assertEquals(user.userId, published.getUserId());
        assertEquals(1, published.getAttachList().size());
    }

    @Test
    public void commentInboxListsReceivedCommentsAndOpensTheArticle() throws Exception {
        String id = publish(user, "1", "Commented");
        PreferenceUtils.putValue(app, "set_receive_at_day", false);
        // A message of type 1 with sender and article fields arrives as a received comment.
        push(new JSONObject().put("type", 1).put("userId", "7").put("nickName", "Rider")
                .put("articleTitle", "Commented").put("articleId", id));

        CommentReceiveActivity inbox = open(CommentReceiveActivity.class, new Intent(app, CommentReceiveActivity.class));
        layout(inbox);
        // Row 0 is the pushed comment and shows the sender's nickname.
        View row = ((RecyclerView) inbox.findViewById(R.id.ac_normal_recview)).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Rider", ((TextView) row.findViewById(R.id.receiver_rec_tv_name)).getText().toString());
        row.performClick();
        Intent opened = shadowOf(inbox).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(id, opened.getStringExtra(AppConstants.IntentExtras.ARTICLE_ID));
    }

    private static byte[] jpeg() {
        // A 64 by 48 bitmap filled with one colour and compressed to JPEG at quality 90; the
        // avatar check looks for the width of 64.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        return bytes.toByteArray();
    }

    private Article firstOfChannel(String channelId) throws Exception {
        // The callback writes into a one-slot array because the anonymous class can only read
        // final locals; the wait ends once onSuccess has filled the slot.
        final Object[] result = new Object[1];
        ArticleImpl.getInstance().listByCategoryArticle(app, user.userId, user.token, channelId, null, null, 1, 10, new NoAnswer() {
            public void onSuccess(Object o) {
                result[0] = o;
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return result[0] != null;
            }
        });
        // Returns the first item of the channel's listing; the publish test relies on its own
        // article being that item.
        return ((ListByCategoryArticleRsp) result[0]).getItems().get(0);
    }

    /** Loads the server config (app keys, share URL) as the splash screen does. */
    private void loadServerConfig() throws Exception {
        // Waits until app keys are stored in OtherAppKeyDao, which marks the config load as done.
        SystemImpl.getInstance().loadLocalInfo(app, user.userId, user.token, "860000000000001", new PhoneData(), new NoAnswer());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return OtherAppKeyDao.getInstance().getOtherAppKey(app) != null;
            }
        });
    }

    /** Lays the screen out, so list rows exist as a user would see them. */
    private static void layout(Activity screen) {
        // Measures the whole window at exactly 1080 by 1920 and lays it out at that size.
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** Publishes an article as the OSS upload callback does (the way articles reach the server). */
    private String publish(CurrentLoginUser author, String channelId, String title) throws Exception {
        // Publishes with no tags.
        return publish(author, channelId, title, null);
    }

    private String publish(CurrentLoginUser author, String channelId, String title, String tags) throws Exception {
        // Builds the upload request; setTags receives null when no tags are given.
        UploadArticleReq req = new UploadArticleReq(author.userId, author.token, 2, channelId, 0, title);
        req.setTags(tags);
        // The attachment's file name comes from the title's hashCode, so the same title always
        // gives the same name.
        req.addAttach(new Attach(community.getStorageEndpoint() + "/" + CommunityServerStandIn.BUCKET + "/image/" + title.hashCode() + ".jpg",
                title.hashCode() + ".jpg", 0, 2, channelId, null));
        // The request is sent as a form field named Json, holding the Gson text of the request.
        Response response = new OkHttpClient().newCall(new Request.Builder()
                .url(community.getBaseUrl() + "uploadArticleCallbackOss.do")
                .post(new FormBody.Builder().add("Json", new Gson().toJson(req)).build()).build()).execute();
        String body = response.body().string();
        // The reply is parsed twice: its jsonData field is itself a JSON string, which Gson parses
        // again to get the articleId.
        return new Gson().fromJson(new Gson().fromJson(body, Reply.class).jsonData, Published.class).articleId;
    }

    /**
     * An HttpCallback that ignores every event; firstOfChannel overrides onSuccess.
     */
    private static class NoAnswer implements HttpCallback {
        public void onBefore() {
        }

        public void onAfter() {
        }

        public void onSuccess(Object o) {
        }

        public void onFailure(Object msg, Object code) {
        }

        public void onNetWorkError() {
        }
    }

    /**
     * Gson fills these fields by name from the reply.
     */
    private static class Reply {
        String errcode;
        String jsonData;
    }

    private static class Published {
        String articleId;
    }

    private DetailActivity openDetail(String articleId) throws Exception {
        Intent intent = new Intent(app, DetailActivity.class).putExtra(AppConstants.IntentExtras.ARTICLE_ID, articleId);
        final DetailActivity screen = open(DetailActivity.class, intent);
        // The screen is ready once the loading view is gone and the list holds more than one item,
        // so there is more than its first entry.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.findViewById(R.id.detail_loading).getVisibility() == View.GONE
                        && ((RecyclerView) screen.findViewById(R.id.detail_rec_comment)).getAdapter().getItemCount() > 1;
            }
        });
        return screen;
    }

    /** The article as the server now gives it to this user, once its praise count is as expected. */
    private Article waitForPraise(final String id, final int count) throws Exception {
        final Article[] seen = new Article[1];
        // Reloads the article from the server on every poll; a failed load gives null, and polling
        // goes on.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                seen[0] = loadArticle(id);
                return seen[0] != null && seen[0].getPraiseCount() == count;
            }
        });
        return seen[0];
    }

    private Article loadArticle(String id) throws Exception {
        final Object[] result = new Object[1];
        // Success, failure and network error all set done, so the wait ends for any outcome;
        // result stays null unless the load succeeded.
        final boolean[] done = new boolean[1];
        ArticleImpl.getInstance().loadArticle(app, id, user.userId, user.token, new HttpCallback() {
            public void onBefore() {
            }

            public void onAfter() {
            }

            public void onSuccess(Object o) {
                result[0] = o;
                done[0] = true;
            }

            public void onFailure(Object msg, Object code) {
                done[0] = true;
            }

            public void onNetWorkError() {
                done[0] = true;
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return done[0];
            }
        });
        return (Article) result[0];
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs create, start and resume; the controller is kept for tearDown.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    private static String text(Activity screen, int id) {
        // Reads the text of the TextView with that id as a plain string.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
