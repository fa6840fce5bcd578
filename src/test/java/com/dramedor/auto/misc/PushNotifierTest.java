/*
 * Checks PushNotifier.handleMessage against the notification preferences and the hour passed in as
 * a Calendar, then reads what was stored through PushMessageDao and ReceiveMessageDao. Each push
 * is built from a JSON object whose display_type is custom and whose body.custom holds the payload
 * as a string. A payload without a type lands in PushMessageDao, while payloads with type 1 or 2
 * land in ReceiveMessageDao under that type. After each test the singleton is cleared, so the next
 * getInstance builds a new notifier.
 */
package com.dramedor.auto.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dramedor.auto.dao.PushMessageDao;
import com.dramedor.auto.dao.ReceiveMessageDao;
import com.dramedor.auto.model.ReceiveMessageBean;
import com.dramedor.auto.utils.PreferenceUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

/**
 * Push messages from the Umeng handler: the notification settings and quiet hours decide what is
 * kept, and what is kept lands in the inboxes' tables.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotifierTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void resetSingleton() throws Exception {
        // Sets the private static field instance back to null by reflection; without this, the
        // notifier from one test would carry into the next.
        Field field = PushNotifier.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    private static com.umeng.message.a.a push(String custom) throws Exception {
        return new com.umeng.message.a.a(new JSONObject()
                .put("display_type", "custom")
                .put("body", new JSONObject().put("custom", custom)));
    }

    /**
     * Half past the given hour on a fixed day, so only the hour changes between calls.
     */
    private static Calendar at(int hour) {
        Calendar cal = Calendar.getInstance();
        cal.set(2026, Calendar.MARCH, 2, hour, 30, 0);
        return cal;
    }

    @Test
    public void settingsAndQuietHoursDecideWhatIsStored() throws Exception {
        PushNotifier notifier = PushNotifier.getInstance(context);
        String app = "{\"title\":\"Update\",\"summary\":\"New version\",\"url\":\"http://127.0.0.1/x\"}";

        PreferenceUtils.putValue(context, "set_receive_all", false);
        // With set_receive_all off, even a message at 12:30 is refused.
        assertFalse(notifier.handleMessage(push(app), at(12)));
        PreferenceUtils.putValue(context, "set_receive_all", true);

        // set_receive_at_day (default on) keeps quiet from 22:00 to 07:59
        assertFalse(notifier.handleMessage(push(app), at(23)));
        assertFalse(notifier.handleMessage(push(app), at(7)));
        // So 23:30 and 07:30 are refused, and 08:30 is the first tested time that is kept.
        assertTrue(notifier.handleMessage(push(app), at(8)));
        PreferenceUtils.putValue(context, "set_receive_at_day", false);
        assertTrue(notifier.handleMessage(push(app), at(23)));

        // Only the two accepted messages are stored, both unread: the one at 08:30 and the one at
        // 23:30 sent after quiet hours were switched off.
        assertEquals(2, PushMessageDao.getInstance().getUnreadPushMessages(context).size());
        assertEquals("New version", PushMessageDao.getInstance().getAllPushMessages(context).get(0).getSummary());
    }

    @Test
    public void commentsAndPraisesGoToTheirInboxUnlessSwitchedOff() throws Exception {
        PushNotifier notifier = PushNotifier.getInstance(context);
        String comment = "{\"type\":1,\"userId\":\"u7\",\"nickName\":\"Ann\",\"articleId\":\"a1\",\"articleTitle\":\"Trip\"}";
        String praise = "{\"type\":2,\"userId\":\"u8\",\"nickName\":\"Bob\",\"articleId\":\"a1\",\"articleTitle\":\"Trip\"}";

        assertTrue(notifier.handleMessage(push(comment), at(10)));
        assertTrue(notifier.handleMessage(push(praise), at(10)));
        // Switching praise off refuses the next praise, but the earlier praise stays stored, hence
        // one type-2 row below.
        PreferenceUtils.putValue(context, "set_receive_praise", false);
        assertFalse(notifier.handleMessage(push(praise), at(10)));

        List<ReceiveMessageBean> comments = ReceiveMessageDao.getInstance().queryByType(context, 1);
        assertEquals(1, comments.size());
        assertEquals("Ann", comments.get(0).getNickName());
        assertEquals(0, comments.get(0).getIsRead());
        assertEquals(1, ReceiveMessageDao.getInstance().queryByType(context, 2).size());
        // None of these comment or praise pushes reached PushMessageDao.
        assertEquals(0, PushMessageDao.getInstance().getAllPushMessages(context).size());
    }
}
