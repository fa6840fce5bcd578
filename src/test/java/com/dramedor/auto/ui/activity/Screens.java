package com.dramedor.auto.ui.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.alibaba.mobileim.channel.util.ThreadUtils;
import com.dramedor.standin.account.AccountServerStandIn;
import com.vallator.tdraccount.sdk.ResultCallback;
import com.vallator.tdraccount.sdk.api.provide.UserProvide;
import com.vallator.tdraccount.sdk.entity.CurrentLoginUser;
import com.vallator.tdraccount.sdk.entity.PhoneData;
import com.vallator.tdraccount.sdk.net.responsemodel.RegisterRspModel;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import butterknife.internal.DebouncingOnClickListener;

/**
 * What the screen tests share: waiting for the stand-ins' answers (the IM tests wait through it too), tapping
 * butterknife-bound views, signing up and in through the account SDK.
 */
public final class Screens {

    private Screens() {
    }

    /** Runs the main looper until the condition holds (the stand-ins answer on other threads); 15 s at most. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(15000, condition);
    }

    /** Runs the main looper until the condition holds; timeoutMillis at most. */
    public static void waitFor(long timeoutMillis, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /** Waits until the IM kit's shared worker thread (ThreadUtils: table writes, list reads) ran what was queued on it. */
    public static void drainWorker() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        ThreadUtils.getHandler().post(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    static Callable<Boolean> finished(final Activity activity) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }

    /**
     * butterknife's bound listeners share one static "enabled" flag, set again by a runnable posted on
     * each click; a test that ended (or dismissed a dialog) before its looper ran leaves it off for the JVM.
     */
    static void enableClicks() throws Exception {
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }

    static void tap(View view) throws Exception {
        enableClicks();
        view.performClick();
        // the bound click listeners ignore a second tap until the main looper has run
        ShadowLooper.idleMainLooper();
    }

    /** Registers through the account SDK (set-up for the screens that need an account); gives the user id. */
    static String signUp(AccountServerStandIn accounts, String phone, String password) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResultCallbacks code = new ResultCallbacks();
        UserProvide.getInstance().getSecurityCode(app, phone, "860000000000001", 1, code);
        waitFor(code);
        ResultCallbacks registered = new ResultCallbacks();
        UserProvide.getInstance().register(app, phone, password, password, "860000000000001", phone,
                accounts.lastSecurityCode(phone), registered);
        waitFor(registered);
        return ((RegisterRspModel) registered.data).getUserId();
    }

    static CurrentLoginUser signIn(String phone, String password) throws Exception {
        ResultCallbacks login = new ResultCallbacks();
        UserProvide.getInstance().login(RuntimeEnvironment.getApplication(), phone, password, "860000000000001", "",
                null, new PhoneData(), login);
        waitFor(login);
        return (CurrentLoginUser) login.data;
    }

    /** Signs up and in, and loads the user's profile: the account a screen test acts as. */
    static CurrentLoginUser signUpAndIn(AccountServerStandIn accounts, String phone, String password) throws Exception {
        signUp(accounts, phone, password);
        CurrentLoginUser user = signIn(phone, password);
        ResultCallbacks info = new ResultCallbacks();
        UserProvide.getInstance().getUserInfo(RuntimeEnvironment.getApplication(), user.userId, user.token, info);
        waitFor(info);
        return user;
    }

    /** Records an account SDK answer; done once any answer came. */
    static class ResultCallbacks implements ResultCallback, Callable<Boolean> {
        volatile boolean done;
        Object data;

        @Override
        public void onSuccess(Object data) {
            this.data = data;
            done = true;
        }

        @Override
        public void onResult(Object msg, Object code) {
            done = true;
        }

        @Override
        public void onComplete() {
            done = true;
        }

        @Override
        public Boolean call() {
            return done;
        }
    }
}
