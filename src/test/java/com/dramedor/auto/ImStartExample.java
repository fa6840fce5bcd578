package com.dramedor.auto;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.mobileim.AccountManager;
import com.alibaba.mobileim.utility.PreferenceUtils;
import com.dramedor.auto.ui.activity.IMActivity;
import com.dramedor.standin.im.ImHttpStandIn;
import com.dramedor.standin.im.ImServerStandIn;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The IM start example: starts the IM server stand-in (socket and HTTP sides, with the app key's
 * user id prefix rule) with visitor01 and visitor02, points the kit's login address and HTTP base at it, launches IMActivity by its explicit intent, clicks login and prints
 * the login state. Run: mvn -q test -Dtest=ImStartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ImStartExample {

    @Test
    public void run() throws Exception {
        Map<String, String> accounts = new HashMap<String, String>();
        accounts.put("visitor01", "YOUR_PASSWORD");
        accounts.put("visitor02", "YOUR_PASSWORD");
        ImServerStandIn server = new ImServerStandIn(accounts);
        server.start();
        Context context = RuntimeEnvironment.getApplication();
        // the app key's user id prefix, as the prefix-rule service gives it
        ImHttpStandIn http = new ImHttpStandIn().start().useServer(server)
                .addApp(context.getString(R.string.app_key), "cnhhupan", "1");
        try {
            PreferenceUtils.saveString(context, "login_success_address", server.getAddress());
            System.out.println("IM server " + server.getAddress());
            Intent intent = new Intent().setClassName(context, "com.dramedor.auto.ui.activity.IMActivity");
            IMActivity activity = Robolectric.buildActivity(IMActivity.class, intent).setup().get();
            System.out.println("IMActivity: login state " + AccountManager.getInstance().getLoginState());
            activity.findViewById(R.id.btn_login).performClick();
            long end = System.currentTimeMillis() + 15000;
            while (!server.isLoggedIn("visitor01") && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("after login: login state " + AccountManager.getInstance().getLoginState()
                    + ", user " + AccountManager.getInstance().getLongUserId()
                    + ", logged in at the server " + server.isLoggedIn("visitor01"));
        } finally {
            System.clearProperty(ImHttpStandIn.SETTING);
            http.stop();
            server.stop();
        }
    }
}
