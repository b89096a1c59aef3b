/*
 * Starts GET downloads through one shared AsyncHttpClient; the given handler decides where the
 * file goes and receives the result.
 */
package com.belralio.mechatlibrary.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

/**
 * 文件下载，所有下载共用一个 AsyncHttpClient。
 */
public class DownloadUtils {
    /**
     * Created at class load with the library defaults, unlike ChatManager's client with no retries
     * and a one-second timeout.
     */
    private static final AsyncHttpClient client = new AsyncHttpClient();

    public static void download(String url, FileAsyncHttpResponseHandler handler) {
        client.get(url, handler);
    }
}
