/*
 * Robolectric tests that type into the login, password, registration, birthday and WeChat entry
 * screens and check the toasts, started screens and stored user that result. setUp starts the
 * account and community servers and puts the account server's URL under ApiUrls' base URL property
 * before any screen opens. tearDown closes every screen opened through open, stops both servers,
 * clears the property and closes the account databases. Users are made with Screens.signUp or
 * signUpAndIn directly against the account server. The WeChat tests store app keys with
 * startWeChat, then feed an authorisation answer to WXEntryActivity through enterWeChatCode.
 */
package com.dramedor.auto.ui.activity;

import static com.dramedor.auto.ui.activity.Screens.signIn;
import static com.dramedor.auto.ui.activity.Screens.signUp;
import static com.dramedor.auto.ui.activity.Screens.signUpAndIn;
import static com.dramedor.auto.ui.activity.Screens.finished;
import static com.dramedor.auto.ui.activity.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dramedor.auto.R;
import com.dramedor.auto.app.DvrApp;
import com.dramedor.auto.dao.OtherAppKeyDao;
import com.dramedor.auto.model.OtherAppKey;
import com.dramedor.auto.utils.PreferenceUtils;
import com.dramedor.auto.wxapi.WXEntryActivity;
import com.dramedor.standin.account.AccountServerStandIn;
import com.dramedor.standin.community.CommunityServerStandIn;
import com.dramedor.standin.weixin.WeChatApiStandIn;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.vallator.tdraccount.sdk.ApiUrls;
import com.vallator.tdraccount.sdk.api.provide.UserProvide;
import com.vallator.tdraccount.sdk.database.DatabaseHelper;
import com.vallator.tdraccount.sdk.database2.UserDao;
import com.vallator.tdraccount.sdk.entity.CurrentLoginUser;
import com.vallator.tdraccount.sdk.entity.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The account screens as a user drives them, against the account and community stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    private AccountServerStandIn accounts;
    private CommunityServerStandIn community;
    private Application app;
    /**
     * Every controller opened through open, kept so tearDown can destroy them in the order they
     * were opened.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        accounts = new AccountServerStandIn().start();
        // The account server's base URL goes under ApiUrls.BASE_URL_PROPERTY before any screen
        // opens; tearDown clears it so no later test keeps it.
        System.setProperty(ApiUrls.BASE_URL_PROPERTY, accounts.getBaseUrl());
        community = new CommunityServerStandIn().start();
        app = RuntimeEnvironment.getApplication();
        // Granted up front, so a screen that checks READ_PHONE_STATE finds it held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Gives Build the same fixed fingerprint string in every test.
        ShadowBuild.setFingerprint("brand/product/device:15/AP00/1:user/release-keys");
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : controllers) {
            // Each screen goes down through pause, stop and destroy before the servers it talks to
            // are stopped.
            controller.pause().stop().destroy();
        }
        accounts.stop();
        community.stop();
        System.clearProperty(ApiUrls.BASE_URL_PROPERTY);
        // Closes every database that DatabaseHelper has open, so the next test does not share them
        // with this one.
        DatabaseHelper.closeAll();
    }

    @Test
    public void loginWithPhoneAndPasswordStoresTheUser() throws Exception {
        // The account exists only on the server here, so a successful login has to fetch it and
        // store it locally.
        String userId = signUp(accounts, "13900000002", "secret1");
        final LoginActivity screen = open(LoginActivity.class);
        type(screen, R.id.et_phone, "13900000002");
        type(screen, R.id.et_pwd, "secret1");
        screen.findViewById(R.id.btn_login).performClick();
        waitFor(finished(screen));
        // A completed login leaves loginState at 1, the user's id in both DvrApp and UserProvide's
        // store, and the phone number in preferences.
        assertEquals(1, DvrApp.getInstance().loginState);
        assertEquals(userId, DvrApp.getInstance().loginUser.userId);
        assertEquals(userId, UserProvide.getInstance().getUser(app).userId);
        assertEquals("13900000002", PreferenceUtils.getValue(app, "phone", ""));
    }

    @Test
    public void loginRefusesAnEmptyFieldAndAWrongPassword() throws Exception {
        signUp(accounts, "13900000003", "secret1");
        final LoginActivity screen = open(LoginActivity.class);
        // The first two refusals are asserted straight after the click with no wait, so they are
        // decided on the screen without a request.
        screen.findViewById(R.id.btn_login).performClick();
        assertEquals(screen.getString(R.string.login_valid_username_hint), ShadowToast.getTextOfLatestToast());
        type(screen, R.id.et_phone, "13900000003");
        screen.findViewById(R.id.btn_login).performClick();
        assertEquals(screen.getString(R.string.login_valid_password_hint), ShadowToast.getTextOfLatestToast());

        // The wrong password needs a round trip, so the toast is polled for instead of read at
        // once.
        type(screen, R.id.et_pwd, "secret2");
        screen.findViewById(R.id.btn_login).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "wrong phone or password".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(screen.isFinishing());
        // A refused login must leave DvrApp without a user.
        assertEquals(null, DvrApp.getInstance().loginUser);
    }

    @Test
    public void forgottenPasswordIsResetWithTheSecurityCode() throws Exception {
        String userId = signUp(accounts, "13900000005", "secret1");
        final CheckCodeActivity check = open(CheckCodeActivity.class);
        type(check, R.id.et_phone, "13900000005");
        final TextView getCode = (TextView) check.findViewById(R.id.tv_get_check_code);
        // The wait needs both conditions: the button disables itself for the countdown, and the
        // server has recorded a code for this phone to type in next.
        getCode.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !getCode.isEnabled() && accounts.lastSecurityCode("13900000005") != null;
            }
        });
        type(check, R.id.et_check_code, accounts.lastSecurityCode("13900000005"));
        check.findViewById(R.id.btn_next_step).performClick();
        waitFor(finished(check));
        // The finished check screen must have started ChangePwdActivity; the test opens that same
        // intent so its extras are kept.
        Intent next = shadowOf(check).getNextStartedActivity();
        assertEquals(ChangePwdActivity.class.getName(), next.getComponent().getClassName());

        final ChangePwdActivity change = open(Robolectric.buildActivity(ChangePwdActivity.class, next));
        // When reached from the code check, the change screen hides the old-password field.
        assertEquals(View.GONE, change.findViewById(R.id.et_old_pwd).getVisibility());
        type(change, R.id.et_pwd, "secret9");
        type(change, R.id.et_pwd2, "secret9");
        change.findViewById(R.id.btn_finish).performClick();
        waitFor(finished(change));
        assertEquals(LoginActivity.class.getName(), shadowOf(change).getNextStartedActivity().getComponent().getClassName());
        // Signing in with the new password shows that the reset reached the server for the same
        // user.
        assertEquals(userId, signIn("13900000005", "secret9").userId);
    }

    @Test
    public void passwordIsChangedWithTheOldPassword() throws Exception {
        CurrentLoginUser user = signUpAndIn(accounts, "13900000006", "secret1");
        // The user's id with REASON_CHANGE opens the screen for a change that needs the old
        // password, unlike the reset path.
        Intent intent = new Intent(app, ChangePwdActivity.class)
                .putExtra("userId", user.userId)
                .putExtra(ChangePwdActivity.EXTRA_CHANGE_REASON, ChangePwdActivity.REASON_CHANGE);
        final ChangePwdActivity change = open(Robolectric.buildActivity(ChangePwdActivity.class, intent));
        // secret2 is not this user's password, so the first attempt must be refused and the screen
        // must stay open.
        type(change, R.id.et_old_pwd, "secret2");
        type(change, R.id.et_pwd, "secret9");
        type(change, R.id.et_pwd2, "secret9");
        change.findViewById(R.id.btn_finish).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "wrong password".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(change.isFinishing());

        // Only the old-password field is retyped; the new-password fields still hold secret9.
        type(change, R.id.et_old_pwd, "secret1");
        change.findViewById(R.id.btn_finish).performClick();
        waitFor(finished(change));
        assertEquals(user.userId, signIn("13900000006", "secret9").userId);
    }

    @Test
    public void registerNeedsTheCodeAndTheDisclaimer() throws Exception {
        final RegisterActivity screen = open(RegisterActivity.class);
        type(screen, R.id.et_phone, "13900000001");
        final Button getCode = (Button) screen.findViewById(R.id.btn_get_check_code);
        getCode.performClick();
        // The countdown shows 59 once the code request is under way; the wait ends when the button
        // shows that number.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.getString(R.string.fmt_get_check_code, 59).equals(getCode.getText().toString());
            }
        });
        assertFalse(getCode.isEnabled());
        // Advancing the main looper by one second moves the countdown from 59 to 58, so it ticks
        // once a second on the main looper.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(screen.getString(R.string.fmt_get_check_code, 58), getCode.getText().toString());

        type(screen, R.id.et_check_code, accounts.lastSecurityCode("13900000001"));
        type(screen, R.id.et_pwd, "secret1");
        type(screen, R.id.et_pwd2, "secret1");
        screen.findViewById(R.id.btn_register).performClick();
        // Every field is filled, but without agreement to the disclaimer the register click is
        // refused at once.
        assertEquals(screen.getString(R.string.rem_read_agree_disclaimer), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // iv_declaration opens the disclaimer dialog; its agree button sets what the second
        // register click needs.
        screen.findViewById(R.id.iv_declaration).performClick();
        Dialog disclaimer = ShadowDialog.getLatestDialog();
        disclaimer.findViewById(R.id.click_tv_agree).performClick();
        screen.findViewById(R.id.btn_register).performClick();
        waitFor(finished(screen));
        assertEquals(screen.getString(R.string.rem_register_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void birthdayIsSavedWithItsZodiac() throws Exception {
        final CurrentLoginUser user = signUpAndIn(accounts, "13900000004", "secret1");
        DvrApp.getInstance().loginState = 1;
        DvrApp.getInstance().loginUser = user;

        final EditBirthdayActivity screen = open(EditBirthdayActivity.class);
        TextView shown = (TextView) screen.findViewById(R.id.starsit_tv);
        assertEquals(screen.getString(R.string.edit_birthday_init), shown.getText().toString());
        // Saving before a date is picked only gives the notice toast.
        screen.findViewById(R.id.fr_tv_right).performClick();
        assertEquals(screen.getString(R.string.edit_birthday_born_notice), ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.choose_birthday_btn).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from 0, so month 2 here is shown and stored as 3, giving
        // 1990-3-25.
        picker.updateDate(1990, 2, 25);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the main looper run the work queued by the positive button before the shown text is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals(screen.getString(R.string.birthday_show, "1990-3-25", screen.getString(R.string.zoNo1)),
                shown.getText().toString());
        screen.findViewById(R.id.fr_tv_right).performClick();
        waitFor(finished(screen));
        User stored = UserDao.getInstance().getUserById(app, user.userId);
        assertEquals("1990-3-25", stored.birthday);
        // The zodiac is stored as the number "1", matching the zoNo1 text shown on screen.
        assertEquals("1", stored.zodiacNo);
    }

    /** The WeChat API stand-in, started for the app's stored WeChat keys. */
    private WeChatApiStandIn startWeChat() throws Exception {
        // The keys are stored in OtherAppKeyDao first, and the WeChat server is started with the
        // same app id and secret, so the two sides agree.
        OtherAppKey keys = new OtherAppKey();
        keys.setWxAppId("wx-app");
        keys.setWxSecretId("wx-secret");
        OtherAppKeyDao.getInstance().insertOtherAppKey(keys, app);
        return new WeChatApiStandIn("wx-app", "wx-secret").start();
    }

    /** WeChat's answer of an authorised code, once the entry screen it opens has finished. */
    private WXEntryActivity enterWeChatCode(String code) throws Exception {
        // Builds the response WeChat would deliver for a granted authorisation carrying the given
        // code, then packs it into the extras that WXEntryActivity is opened with.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        WXEntryActivity entry = open(Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtras(extras)));
        // The tests wait for the entry screen to close after both accepted and refused codes.
        waitFor(finished(entry));
        return entry;
    }

    @Test
    public void weChatLoginStoresTheUser() throws Exception {
        // The community server is given this account server to use during the WeChat login.
        community.useAccounts(CommunityServerStandIn.accountServer(accounts));
        WeChatApiStandIn weChat = startWeChat();
        try {
            LoginActivity screen = open(LoginActivity.class);
            screen.findViewById(R.id.login_iv_weixin).performClick();
            // Tapping the WeChat icon closes the login screen at once; the answer arrives later in
            // WXEntryActivity.
            assertTrue(screen.isFinishing());

            // authorize issues a code for a WeChat user, here with the nickname Lin, and the entry
            // screen exchanges it.
            enterWeChatCode(weChat.authorize("o-lin-1", "Lin", "http://img.example/lin.png"));
            assertEquals(1, DvrApp.getInstance().loginState);
            assertEquals("Lin", DvrApp.getInstance().loginUser.username);
            assertEquals(DvrApp.getInstance().loginUser.userId, UserProvide.getInstance().getUser(app).userId);
        } finally {
            weChat.stop();
        }
    }

    @Test
    public void weChatLoginThatCannotReachWeChatEndsWithAMessage() throws Exception {
        WeChatApiStandIn weChat = startWeChat();
        // The code is valid, but the WeChat server is stopped before the entry screen can use it,
        // so the exchange cannot connect.
        String code = weChat.authorize("o-lin-2", "Lin", "http://img.example/lin.png");
        weChat.stop();
        WXEntryActivity entry = enterWeChatCode(code);
        assertEquals(entry.getString(R.string.errcode_unknown), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatLoginWithARefusedCodeEndsWithAMessage() throws Exception {
        community.useAccounts(CommunityServerStandIn.accountServer(accounts));
        WeChatApiStandIn weChat = startWeChat();
        try {
            // This code was never issued by authorize, so the WeChat server refuses it.
            WXEntryActivity entry = enterWeChatCode("0a1b2c3d");
            assertEquals(entry.getString(R.string.errcode_unknown), ShadowToast.getTextOfLatestToast());
        } finally {
            weChat.stop();
        }
    }

    /**
     * Builds, sets up and registers a screen from its class alone.
     */
    private <T extends Activity> T open(Class<T> type) {
        return open(Robolectric.buildActivity(type));
    }

    private <T extends Activity> T open(ActivityController<T> controller) {
        // setup runs create, start and resume; the controller is kept for tearDown.
        controllers.add(controller.setup());
        return controller.get();
    }

    /**
     * Only sets the text; no key events are sent.
     */
    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }
}
