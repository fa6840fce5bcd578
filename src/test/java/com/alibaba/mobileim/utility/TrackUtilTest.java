/*
 * Exercises TrackUtil against an ImHttpStandIn started for each test, with track_app registered
 * under the user id prefix trk. Each call reports through one Results listener, and the test takes
 * one answer from its queue before making the next call, so every outcome is checked in order.
 * init comes before any track call. The second test swaps in a fresh server between init and
 * addTrack, so the server has no record of the user.
 */
package com.alibaba.mobileim.utility;

import static org.junit.Assert.assertEquals;

import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.dramedor.standin.im.ImHttpStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * TrackUtil's usage statistics through ChannelClient reach the IM server's HTTP stand-in under the
 * app's prefix plus the user id; a server that has no record of the user answers an error, which
 * reaches the caller's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackUtilTest {

    /**
     * Replaced by a new instance in the second test, so tearDown always stops whichever server is
     * current.
     */
    private ImHttpStandIn http;

    @Before
    public void setUp() throws Exception {
        http = new ImHttpStandIn().start();
        // With the prefix trk, the user visitor is filed at the server as trkvisitor.
        http.addApp("track_app", "trk", "7");
    }

    @After
    public void tearDown() {
        http.stop();
        // Clears both system properties named by ImHttpStandIn so they do not carry into the next
        // test.
        System.clearProperty(ImHttpStandIn.SETTING);
        System.clearProperty(ImHttpStandIn.PREFIX_SETTING);
    }

    @Test
    public void pagesAndTimeAreReportedForThePrefixedUser() throws Exception {
        Results results = new Results();
        TrackUtil.init("visitor", "track_app", results);
        assertEquals("ok", results.next());
        TrackUtil.addTrack("Chat", "openim://chat", results);
        assertEquals("ok", results.next());
        TrackUtil.reportTrackTime(1500, results);
        assertEquals("ok", results.next());
        TrackUtil.updateExtraInfo("main", "v1", results);
        assertEquals("ok", results.next());
        // One record per call, in call order: the 1500 ms from reportTrackTime is filed under
        // Chat, the page given to addTrack before it.
        assertEquals(Arrays.asList("add Chat openim://chat", "time Chat 1500", "extra main v1"),
                http.getTracks("trkvisitor"));
    }

    @Test
    public void unknownUserIsReportedAsError() throws Exception {
        Results results = new Results();
        TrackUtil.init("guest", "track_app", results);
        assertEquals("ok", results.next());
        // the server restarts and has no record of the user any more
        http.stop();
        // The new server has no registered app or user, so the next call gets error code 1.
        http = new ImHttpStandIn().start();
        TrackUtil.addTrack("Contacts", null, results);
        assertEquals("error 1 uid not initialized", results.next());
    }

    /**
     * Turns each callback into a string: ok for any success regardless of its values, or error
     * with the code and info. Progress is ignored.
     */
    private static final class Results implements CallbackListener {
        private final BlockingQueue<String> queue = new LinkedBlockingQueue<String>();

        @Override
        public void onSuccess(Object... result) {
            queue.add("ok");
        }

        @Override
        public void onError(int code, String info) {
            queue.add("error " + code + " " + info);
        }

        @Override
        public void onProgress(int progress) {
        }

        String next() throws InterruptedException {
            // Returns null after 10 s with no answer, so a missing callback fails the assertion
            // instead of hanging the test.
            return queue.poll(10, TimeUnit.SECONDS);
        }
    }
}
