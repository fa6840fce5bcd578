/*
 * Keeps a per-web-view registry of plugin objects keyed by name. Lookups fill the registry lazily
 * through PluginFactory, and Android lifecycle events are fanned out to the registered plugins.
 * Only entries that are WVApiPlugin instances receive pause, resume, destroy and activity results.
 * Other objects are stored and returned but get no callbacks.
 */
package com.alibaba.mobileim.extra.xblink.plugin;

import android.content.Context;
import android.content.Intent;

import com.alibaba.mobileim.extra.xblink.webview.XBHybridWebView;

import java.util.HashMap;
import java.util.Map;

public class PluginManager {

    private Context context = null;
    /**
     * A later registerPlugin under an existing name replaces the earlier instance.
     */
    private Map<String, Object> plugins = null;
    private XBHybridWebView webView = null;

    public PluginManager(Context context, XBHybridWebView webView) {
        this.context = context;
        this.webView = webView;
        this.plugins = new HashMap<String, Object>();
    }

    /**
     * add plugin with class name/instance mapping
     */
    public synchronized void registerPlugin(String className, Object plugin) {
        this.plugins.put(className, plugin);
    }

    /**
     * retrieve plugin use class name
     */
    public synchronized Object getPlugin(String handleName) {
        // On a cache hit the stored instance is returned. On a miss the factory builds one with
        // this manager's context and web view, and it is cached for later calls.
        Object plugin = this.plugins.get(handleName);
        if (plugin == null) {
            plugin = PluginFactory.createPlugin(handleName, context, webView);
            // A null from the factory is not cached, so null is returned and the factory is tried
            // again on the next lookup.
            if (plugin != null) {
                this.plugins.put(handleName, plugin);
                return plugin;
            }
        }
        return plugin;
    }

    public void onDestroy() {
        Object plugin = null;
        // Entries stay in the map after destroy, so a later getPlugin returns the same destroyed
        // instance.
        for (Object entry : this.plugins.values()) {
            plugin = entry;
            if (plugin instanceof WVApiPlugin) {
                ((WVApiPlugin) plugin).destroy();
            }
        }
    }

    public void onPause() {
        Object plugin = null;

        for (Object entry : this.plugins.values()) {

            plugin = entry;

            if (plugin instanceof WVApiPlugin) {
                ((WVApiPlugin) plugin).pause();
            }
        }
    }

    public void onResume() {
        Object plugin = null;

        for (Object entry : this.plugins.values()) {

            plugin = entry;

            if (plugin instanceof WVApiPlugin) {
                ((WVApiPlugin) plugin).resume();
            }
        }
    }

    /**
     * Each WVApiPlugin receives every result, so each plugin must check requestCode itself, for
     * example against 4001.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Object plugin = null;

        for (Object entry : this.plugins.values()) {

            plugin = entry;

            if (plugin instanceof WVApiPlugin) {
                ((WVApiPlugin) plugin).onActivityResult(requestCode, resultCode, intent);
            }
        }
    }
}
