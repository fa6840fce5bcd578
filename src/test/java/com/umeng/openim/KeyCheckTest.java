package com.umeng.openim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import com.alibaba.mobileim.channel.ChannelConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The kit's key check: an umeng key set in code (before the manifest's) that is not longer than the
 * app key stops the start with a Toast; the kit is not initialised.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyCheckTest {

    @Test
    public void umengKeyNotLongerThanAppKeyStopsTheStart() {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(ConfigStore.PREFS, Context.MODE_PRIVATE).edit().putString("umeng_key", "short").commit();
        ChannelConfig.setContext(null);

        OpenImInitializer.getInstance(app).startIm();

        assertEquals("请填写正确的友盟key和appkey", ShadowToast.getTextOfLatestToast());
        assertNull(ChannelConfig.getContext());
    }
}
