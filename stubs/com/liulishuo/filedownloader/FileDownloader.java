package com.liulishuo.filedownloader;

import android.content.Context;

import com.liulishuo.filedownloader.util.FileDownloadHelper;

import okhttp3.OkHttpClient;

/**
 * Stand-in for FileDownloader's FileDownloader (its OkHttp-based 0.3 line; the served 1.x lacks
 * init(Context, OkHttpClientCustomMaker)). init keeps the application context and the OkHttpClient
 * the maker builds (the app calls nothing else of it).
 */
public class FileDownloader {
    private static Context appContext;
    private static OkHttpClient client;

    public static void init(Context context, FileDownloadHelper.OkHttpClientCustomMaker maker) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        OkHttpClient made = maker == null ? null : maker.customMake();
        client = made != null ? made : new OkHttpClient();
    }

    public static Context getAppContext() {
        return appContext;
    }

}
