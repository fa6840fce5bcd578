/*
 * Process-wide table that maps plugin names to plugin objects; ActionRouter looks up its call
 * target here by the URL host. The single instance is created lazily under the class lock on first
 * getInstance.
 */
package com.alibaba.mobileim.gingko.plugin.action;

import java.util.HashMap;
import java.util.Map;

public class ActionRegistry {
    private static ActionRegistry instance;

    public static synchronized ActionRegistry getInstance() {
        if (instance == null) {
            instance = new ActionRegistry();
        }
        return instance;
    }

    /**
     * Registering a name again replaces the earlier object. getObject returns null for names never
     * registered or already removed.
     */
    private Map<String, Object> objects = new HashMap<String, Object>();

    /**
     * 注册插件对象（已废弃）。
     */
    @Deprecated
    public void putObjectLegacy(String name, Object obj) {
        // Stores the object exactly as putObject does.
        objects.put(name, obj);
    }

    /**
     * 注册插件对象。
     */
    public void putObject(String name, Object obj) {
        objects.put(name, obj);
    }

    /**
     * 去掉已注册的插件对象。
     */
    public void removeObject(String name) {
        objects.remove(name);
    }

    /**
     * 获取已注册的插件对象。
     */
    public Object getObject(String name) {
        return objects.get(name);
    }

    public class Flags {
        public static final int FLAG_0 = 0;
        public static final int FLAG_1 = 1;
        public static final int FLAG_2 = 2;
        public static final int FLAG_3 = 3;
        public static final int FLAG_4 = 4;
    }
}
