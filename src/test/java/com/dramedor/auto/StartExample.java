/*
 * Runs the app's start sequence end to end as a printed walkthrough, with no assertions. It starts
 * the account, community and camera servers, publishes two articles to the community server over
 * HTTP, stores the camera host as the Wi-Fi gateway preference and grants the runtime permissions.
 * It then launches the app twice. Each launch builds the manifest's launcher activity, advances
 * three seconds of looper time, accepts the agreement dialog if one is showing, and builds
 * MainActivity from the splash's next intent. It then waits about two seconds of real time and
 * prints the stored user, the tab labels and the chosen tab's article lists. The finally block
 * stops the servers and clears the base URL property even if a run fails.
 */
package com.dramedor.auto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dramedor.auto.adapter.BaseListAdapter;
import com.dramedor.auto.adapter.HeaderFooterAdapter;
import com.dramedor.auto.model.Article;
import com.dramedor.auto.ui.fragment.ArticleBaseFragment;
import com.dramedor.auto.ui.fragment.BaseChosenFragment;
import com.dramedor.standin.account.AccountServerStandIn;
import com.dramedor.standin.camera.CameraStandIn;
import com.dramedor.standin.community.CommunityServerStandIn;
import com.vallator.tdraccount.sdk.ApiUrls;
import com.vallator.tdraccount.sdk.database2.CurrentUserDao;
import com.vallator.tdraccount.sdk.entity.CurrentLoginUser;

import dvr.vallator.com.ait_wifi_lib.util.Preferences;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start example: starts the stand-ins, points the app's settings at them, launches the
 * manifest's launcher activity, lets the splash run (the agreement on the first run, accepted) and
 * prints the main screen's tabs and what the chosen tab lists; a second run starts without the
 * agreement. Run: mvn -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void run() throws Exception {
        AccountServerStandIn account = new AccountServerStandIn().start();
        // Set before anything issues an account request, so the SDK resolves the local server's
        // URL.
        System.setProperty(ApiUrls.BASE_URL_PROPERTY, account.getBaseUrl());
        CommunityServerStandIn community = new CommunityServerStandIn().start();
        CameraStandIn camera = new CameraStandIn(Files.createTempDirectory("camera").toFile());
        camera.start();
        try {
            System.out.println("account server   " + account.getBaseUrl());
            System.out.println("community server " + community.getBaseUrl());
            System.out.println("camera           " + camera.getHost());
            // Published before the first launch so the chosen tab has articles to list.
            publish(community.getBaseUrl(), "First trip with the camera");
            publish(community.getBaseUrl(), "Night drive");

            Context context = RuntimeEnvironment.getApplication();
            // Written before launch so the app finds the camera's host already stored under the
            // "wifi_gateway" preference.
            Preferences.putString(context, "wifi_gateway", camera.getHost());
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    android.Manifest.permission.READ_PHONE_STATE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION);
            // Both runs share the same application, preferences and databases; only the activities
            // are built anew.
            for (int run = 1; run <= 2; run++) {
                System.out.println("== run " + run);
                MainActivity main = launch(context);
                // Read from the database after the main screen has waited. Null prints as "none",
                // and type 1 gets the anonymous device login label.
                CurrentLoginUser user = CurrentUserDao.getInstance().getCurrentUser(main);
                System.out.println("stored user: " + (user == null ? "none"
                        : "id " + user.userId + (user.type == 1 ? " (anonymous device login)" : "")));
                printMain(main);
                // Finishes this main screen before the second run builds a new one.
                main.finish();
            }
        } finally {
            camera.stop();
            community.stop();
            account.stop();
            System.clearProperty(ApiUrls.BASE_URL_PROPERTY);
        }
    }

    /** Launches the launcher activity of the manifest and follows the splash to the main screen. */
    private static MainActivity launch(Context context) throws Exception {
        // getLaunchIntentForPackage resolves the launcher activity declared in the manifest, so
        // the splash class is never named in the code.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcherClass =
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("launcher: " + launcherClass.getSimpleName());
        // The launcher intent is passed in so the activity starts with the same component and
        // action as a launcher start.
        Activity splash = Robolectric.buildActivity(launcherClass, launcher).setup().get();
        // Three seconds of looper time let the splash's delayed work run, which either shows the
        // agreement or starts the next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // getLatestDialog can return a dialog from an earlier launch, so isShowing is checked as
        // well.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            TextView text = (TextView) dialog.findViewById(R.id.supperTextView);
            System.out.println("agreement shown: " + text.getText());
            dialog.findViewById(R.id.tv_agree).performClick();
            System.out.println("agreement accepted");
        } else {
            System.out.println("no agreement");
        }
        // The intent the splash started, after any agreement click, becomes the main screen's
        // start intent.
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitFor(main);
        return main;
    }

    private static void printMain(MainActivity main) {
        // The label views of the four tabs, printed in bar order.
        int[] labels = {R.id.id_chats_tv, R.id.id_contacts_tv, R.id.id_discover_tv, R.id.id_about_me_tv};
        StringBuilder tabs = new StringBuilder("tabs:");
        for (int id : labels) {
            tabs.append(" [").append(((TextView) main.findViewById(id)).getText()).append("]");
        }
        System.out.println(tabs);
        BaseChosenFragment chosen = (BaseChosenFragment) main.getSupportFragmentManager().findFragmentByTag("chosen");
        System.out.println("shown tab: chosen=" + chosen.isVisible());
        // Pages 0 and 1 of the chosen tab are printed under these two names.
        String[] names = {"well chosen", "latest"};
        for (int i = 0; i < 2; i++) {
            ArticleBaseFragment page = chosen.getPage(i);
            System.out.println(names[i] + ":");
            // A page the pager has not created yet, or one whose RecyclerView is not set, is
            // reported instead of failing the run.
            if (page == null || page.mRecView == null) {
                System.out.println("  (not created)");
                continue;
            }
            // What the list shows: the data of the article adapter inside the header/footer wrapper.
            BaseListAdapter<?> adapter = (BaseListAdapter<?>)
                    ((HeaderFooterAdapter<?>) page.mRecView.getAdapter()).getInnerAdapter();
            for (Object item : adapter.getData()) {
                Article article = (Article) item;
                System.out.println("  - " + article.getTitle() + " (id " + article.getId() + ")");
            }
        }
    }

    /** Lets the main looper run the replies of the stand-ins for a short while. */
    private static void waitFor(Activity activity) throws InterruptedException {
        // Runs 40 rounds of 100 ms looper time plus a 50 ms real sleep, about 4 s of looper time
        // and 2 s of real time. No condition is checked along the way.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** Posts an article to the community server as the app's upload callback does. */
    private static void publish(String baseUrl, String title) throws Exception {
        // The title is spliced into the JSON as written, so it must contain no quote or backslash
        // for the body to stay valid. The other fields are fixed: channel 1, fileType 2 and an
        // empty attachment list.
        String json = "{\"token\":\"example\",\"userId\":\"example\",\"title\":\"" + title
                + "\",\"channelId\":\"1\",\"fileType\":2,\"attachList\":[]}";
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + "uploadArticleCallbackOss.do").openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            // Sent as a single form field named Json, URL-encoded in UTF-8.
            out.write(("Json=" + URLEncoder.encode(json, "UTF-8")).getBytes("UTF-8"));
        }
        // getResponseCode sends the request if it has not been sent yet and waits for the status.
        // The status is printed but not checked.
        System.out.println("published \"" + title + "\": HTTP " + connection.getResponseCode());
        connection.disconnect();
    }
}
