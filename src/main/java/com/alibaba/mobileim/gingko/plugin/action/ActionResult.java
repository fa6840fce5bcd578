/*
 * Result a plugin method may return to ActionRouter. It holds finished and handled flags that
 * start false, an intent and context for a component to start, and a map of extra values. The
 * router returns a new default instance whenever no call happens or the method returns something
 * else.
 */
package com.alibaba.mobileim.gingko.plugin.action;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class ActionResult {

    private boolean finished = false;
    private boolean handled = false;
    private Map<String, Object> extras = new HashMap<String, Object>();

    /** 启动组件的intent */
    private Intent intent;
    /** 启动组件的context */
    private Context context;

    public void setHandled(boolean handled) {
        this.handled = handled;
    }

    public boolean isHandled() {
        return handled;
    }

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    /**
     * A null key or value is skipped silently, so this method never puts nulls in the map; a
     * repeated key replaces the old value.
     */
    public void putExtra(String key, Object value) {
        if (key == null || value == null) {
            return;
        }
        extras.put(key, value);
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    /**
     * Returns the field's own map, so changes made through it show up in this result.
     */
    public Map<String, Object> getExtras() {
        return extras;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

}
