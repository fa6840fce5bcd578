package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.tag.TagManager;

import java.util.UUID;

/**
 * Stand-in for the Umeng push SDK's PushAgent. There is no push server: enable() gives the device a
 * token (made once and kept in the shared preferences "umeng_push_standin") and reports it to the
 * callback on the main thread; a message reaches the handler set with setMessageHandler when a
 * caller (a test, or a local sender) passes it to deliver().
 */
public class PushAgent {
    private static PushAgent instance;
    private final Context context;
    private final TagManager tagManager = new TagManager();
    private UmengMessageHandler messageHandler = new UmengMessageHandler();
    private boolean enabled;
    private boolean appStarted;

    private PushAgent(Context context) {
        this.context = context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // one agent per application (a new application, e.g. in a new test, gets a new agent)
        if (instance == null || instance.context != app) {
            instance = new PushAgent(app);
        }
        return instance;
    }

    public void enable(final IUmengRegisterCallback callback) {
        enabled = true;
        final String token = getRegistrationId();
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onRegistered(token);
                }
            });
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void onAppStart() {
        appStarted = true;
    }

    public String getRegistrationId() {
        SharedPreferences sp = context.getSharedPreferences("umeng_push_standin", Context.MODE_PRIVATE);
        String token = sp.getString("device_token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("device_token", token).apply();
        }
        return token;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        this.messageHandler = handler == null ? new UmengMessageHandler() : handler;
    }

    public TagManager getTagManager() {
        return tagManager;
    }

    /** Hands a received message to the registered handler, as the push channel would; false while push is not enabled. */
    public boolean deliver(com.umeng.message.a.a msg) {
        if (!enabled) {
            return false;
        }
        messageHandler.handleMessage(context, msg);
        return true;
    }
}
