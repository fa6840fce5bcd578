package com.dramedor.auto.misc;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.dramedor.auto.dao.PushMessageDao;
import com.dramedor.auto.dao.ReceiveMessageDao;
import com.dramedor.auto.model.PushMessage;
import com.dramedor.auto.model.ReceiveMessageBean;
import com.dramedor.auto.utils.PreferenceUtils;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Takes a custom push message, keeps it when the notification settings allow it, stores it for the
 * inboxes and shows it in the status bar.
 * <p>
 * The message's custom text is JSON. "type" 1 (a comment) and 2 (a praise) carry the fields of
 * {@link ReceiveMessageBean} (headpic, userId, nickName, publishTime, articleTitle, articleId) and go
 * to t_receive_message; any other type is an app message with the fields of {@link PushMessage}
 * (title, summary, time, targetId, url) and goes to t_receive_app_message. A message without custom
 * text is an app message made of its title and text.
 * <p>
 * Settings: set_receive_all off drops everything; set_receive_at_day on drops messages from 22:00
 * to 07:59; set_receive_comment / set_receive_praise off drop that kind.
 */
public class PushNotifier {

    public static final int TYPE_COMMENT = 1;
    public static final int TYPE_PRAISE = 2;

    private static final String CHANNEL_ID = "push_messages";
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static PushNotifier instance;

    private final Context context;
    private int notificationId;

    private PushNotifier(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushNotifier getInstance(Context context) {
        if (instance == null) {
            instance = new PushNotifier(context);
        }
        return instance;
    }

    public void handleMessage(com.umeng.message.a.a msg) {
        handleMessage(msg, Calendar.getInstance());
    }

    /**
     * Returns true when the message passed the settings and was stored.
     */
    boolean handleMessage(com.umeng.message.a.a msg, Calendar now) {
        if (msg == null) {
            return false;
        }
        JSONObject json = null;
        if (!TextUtils.isEmpty(msg.custom)) {
            try {
                json = new JSONObject(msg.custom);
            } catch (Exception e) {
                json = null;
            }
        }
        int type = json == null ? 0 : json.optInt("type", 0);
        if (!isAllowed(type, now)) {
            return false;
        }
        String time = new SimpleDateFormat(TIME_FORMAT, Locale.getDefault()).format(now.getTime());
        Gson gson = new Gson();
        if (type == TYPE_COMMENT || type == TYPE_PRAISE) {
            ReceiveMessageBean bean = gson.fromJson(json.toString(), ReceiveMessageBean.class);
            bean.setType(type);
            bean.setIsRead(0);
            if (TextUtils.isEmpty(bean.getPublishTime())) {
                bean.setPublishTime(time);
            }
            if (!ReceiveMessageDao.getInstance().insert(bean, context)) {
                return false;
            }
            notify(bean.getNickName(), bean.getArticleTitle(), type);
        } else {
            PushMessage message;
            if (json != null) {
                message = gson.fromJson(json.toString(), PushMessage.class);
            } else {
                message = new PushMessage();
                message.setTitle(msg.title);
                message.setSummary(TextUtils.isEmpty(msg.custom) ? msg.text : msg.custom);
            }
            if (TextUtils.isEmpty(message.getTime())) {
                message.setTime(time);
            }
            if (!PushMessageDao.getInstance().insertPushMessage(message, context)) {
                return false;
            }
            notify(message.getTitle(), message.getSummary(), type);
        }
        return true;
    }

    private boolean isAllowed(int type, Calendar now) {
        if (!(Boolean) PreferenceUtils.getValue(context, "set_receive_all", true)) {
            return false;
        }
        if ((Boolean) PreferenceUtils.getValue(context, "set_receive_at_day", true)) {
            int hour = now.get(Calendar.HOUR_OF_DAY);
            if (hour >= 22 || hour < 8) {
                return false;
            }
        }
        if (type == TYPE_COMMENT) {
            return (Boolean) PreferenceUtils.getValue(context, "set_receive_comment", true);
        }
        if (type == TYPE_PRAISE) {
            return (Boolean) PreferenceUtils.getValue(context, "set_receive_praise", true);
        }
        return true;
    }

    /**
     * A status-bar entry that opens the inbox of the message's kind.
     */
    private void notify(String title, String text, int type) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        String inbox = type == TYPE_COMMENT ? "CommentReceiveActivity"
                : type == TYPE_PRAISE ? "PraiseReceiveActivity" : "AppMessageReceiveActivity";
        Intent intent = new Intent();
        intent.setClassName(context, "com.dramedor.auto.ui.activity." + inbox);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pending = PendingIntent.getActivity(context, type, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        int icon = context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon
                : android.R.drawable.stat_notify_chat;
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Messages",
                        NotificationManager.IMPORTANCE_DEFAULT));
            }
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(icon)
                .setContentTitle(title == null ? "" : title)
                .setContentText(text == null ? "" : text)
                .setWhen(new Date().getTime())
                .setAutoCancel(true)
                .setContentIntent(pending);
        manager.notify(++notificationId, builder.build());
    }
}
