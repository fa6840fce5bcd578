/*
 * Drives three settings screens as a user would, against a CommunityServerStandIn started fresh
 * for each test and stopped afterwards. One test taps notification switches through Screens.tap
 * and reads the preferences back, then builds a new screen to see it restore that state. Another
 * checks that feedback reaches the server only once DvrApp holds a logged-in user. The last
 * follows the first link on the version screen into the local web page and reads the asset it
 * loads.
 */
package com.dramedor.auto.ui.activity;

import static com.dramedor.auto.ui.activity.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dramedor.auto.R;
import com.dramedor.auto.app.DvrApp;
import com.dramedor.auto.utils.PreferenceUtils;
import com.dramedor.standin.community.CommunityServerStandIn;
import com.vallator.tdraccount.sdk.entity.CurrentLoginUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.util.Scanner;

/**
 * Settings, feedback and version screens (T3-T5) as a user drives them.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {

    private CommunityServerStandIn server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new CommunityServerStandIn().start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void notificationSwitchesAreStored() throws Exception {
        CommonSettingActivity screen = Robolectric.buildActivity(CommonSettingActivity.class).setup().get();
        tap(screen.findViewById(R.id.set_iv_receive_praise));
        tap(screen.findViewById(R.id.set_iv_receive_all));
        // Only the two tapped keys must now read false; set_receive_comment was never tapped and
        // must still read true.
        assertEquals(false, PreferenceUtils.getValue(app, "set_receive_praise", true));
        assertEquals(false, PreferenceUtils.getValue(app, "set_receive_all", true));
        assertEquals(true, PreferenceUtils.getValue(app, "set_receive_comment", true));

        // a new screen shows the stored state: receive-all off hides the other switches
        CommonSettingActivity again = Robolectric.buildActivity(CommonSettingActivity.class).setup().get();
        // With receive-all stored as off, the rebuilt screen starts with the praise switch hidden,
        // and tapping receive-all shows it again.
        assertEquals(View.INVISIBLE, again.findViewById(R.id.set_iv_receive_praise).getVisibility());
        tap(again.findViewById(R.id.set_iv_receive_all));
        assertEquals(View.VISIBLE, again.findViewById(R.id.set_iv_receive_praise).getVisibility());
        // Turning receive-all back on must not reset the praise choice stored earlier.
        assertEquals(false, PreferenceUtils.getValue(app, "set_receive_praise", true));
    }

    @Test
    public void feedbackIsSentOnlyWhenLoggedIn() {
        UpdateOpinionActivity screen = Robolectric.buildActivity(UpdateOpinionActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.opn_et_content)).setText("the map is slow");
        ((EditText) screen.findViewById(R.id.opn_et_phone)).setText("13800000000");

        // logged out: the login screen opens and nothing is sent
        screen.findViewById(R.id.fr_tv_right).performClick();
        // While logged out, the send tap must start LoginActivity, checked by its class name, and
        // leave the server's feedback list empty.
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals("com.dramedor.auto.ui.activity.LoginActivity", login.getComponent().getClassName());
        assertTrue(server.feedback().isEmpty());

        DvrApp dvrApp = DvrApp.getInstance();
        // Writing loginUser and loginState straight onto the DvrApp singleton logs the user in
        // without going through sign-in; the userId "7" set here is what the server must receive.
        dvrApp.loginUser = new CurrentLoginUser("7", "", null, null, null, "token-7", "refresh-7", 0, 7200, null);
        dvrApp.loginState = 1;
        screen.findViewById(R.id.fr_tv_right).performClick();
        // The answer arrives on another thread, so the loop keeps idling the main looper until two
        // things hold: the server has recorded feedback, and the content field has been emptied.
        // The emptied field shows the screen has handled the answer. The loop fails after 15
        // seconds.
        long end = System.currentTimeMillis() + 15000;
        while (server.feedback().isEmpty() || ((EditText) screen.findViewById(R.id.opn_et_content)).length() > 0) {
            assertTrue("no answer in time", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("the map is slow", server.feedback().get(0).get("content"));
        assertEquals("7", server.feedback().get(0).get("userId"));
    }

    @Test
    public void versionInformationOpensTheAgreementPage() throws Exception {
        VersionInformationActivity screen = Robolectric.buildActivity(VersionInformationActivity.class).setup().get();
        TextView agreement = (TextView) screen.findViewById(R.id.tv_agreement);
        ClickableSpan[] links = ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class);
        // The agreement text must hold exactly two clickable spans. The first is invoked directly,
        // because performClick on the TextView would not reach a single span.
        assertEquals(2, links.length);
        links[0].onClick(agreement);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(LocalDateWebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("User Agreement", intent.getStringExtra("title"));

        // The intent the span started is passed to a new LocalDateWebViewActivity, which must show
        // the title extra and load the English agreement asset.
        LocalDateWebViewActivity page = Robolectric.buildActivity(LocalDateWebViewActivity.class, intent).setup().get();
        assertEquals("User Agreement", ((TextView) page.findViewById(R.id.tvTitle)).getText().toString());
        String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals("file:///android_asset/use_agment_en.html", url);
        // Removing the asset URL prefix opens the same file from the app's assets; the \A
        // delimiter makes Scanner return the whole stream as one token.
        InputStream in = app.getAssets().open(url.substring("file:///android_asset/".length()));
        String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        assertTrue(html.contains("<title>User Agreement</title>"));
        // The loaded page must be the agreement itself and must not mention privacy.
        assertFalse(html.contains("privacy"));
    }
}
