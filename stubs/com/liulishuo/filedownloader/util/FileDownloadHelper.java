package com.liulishuo.filedownloader.util;

import okhttp3.OkHttpClient;

/**
 * Stand-in for FileDownloader's FileDownloadHelper (its OkHttp-based 0.3 line): the hook through
 * which the app hands in its own OkHttpClient.
 */
public class FileDownloadHelper {
    public interface OkHttpClientCustomMaker {
        OkHttpClient customMake();
    }
}
