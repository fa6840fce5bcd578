// Stand-in for the okhttp wrapper com.zhy.http.okhttp (no registry serves it): own code written from
// its callers, over the real okhttp3.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A built request. execute(cb) sends it asynchronously: onBefore, then onResponse or onError, then
 * onAfter, all on the main thread. A reply outside 2xx, a failed parse and a cancel are errors.
 */
public class RequestCall {

    private final Request request;
    private long readTimeOut;

    public RequestCall(Request request) {
        this.request = request;
    }

    /** Read timeout of this request in milliseconds. */
    public RequestCall readTimeOut(long readTimeOut) {
        this.readTimeOut = readTimeOut;
        return this;
    }

    public <T> void execute(Callback<T> cb) {
        // a null callback means "no callback": the reply is read and dropped
        @SuppressWarnings("unchecked")
        final Callback<T> callback = cb != null ? cb : (Callback<T>) (Callback<?>) new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
            }

            @Override
            public void onResponse(String response) {
            }
        };
        final OkHttpUtils utils = OkHttpUtils.getInstance();
        OkHttpClient client = utils.getOkHttpClient();
        if (readTimeOut > 0) {
            client = client.newBuilder().readTimeout(readTimeOut, TimeUnit.MILLISECONDS).build();
        }
        final Call call = client.newCall(request);
        utils.runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onBefore(request);
            }
        });
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                deliverError(utils, callback, c, e);
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    if (c.isCanceled()) {
                        deliverError(utils, callback, c, new IOException("Canceled"));
                        return;
                    }
                    if (!response.isSuccessful()) {
                        deliverError(utils, callback, c,
                                new IOException("request failed, response code is " + response.code()));
                        return;
                    }
                    final T result = callback.parseNetworkResponse(response);
                    utils.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                callback.onResponse(result);
                            } finally {
                                callback.onAfter();
                            }
                        }
                    });
                } catch (Exception e) {
                    deliverError(utils, callback, c, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void deliverError(OkHttpUtils utils, final Callback<?> callback, final Call call,
                                     final Exception e) {
        utils.runOnMain(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.onError(call, e);
                } finally {
                    callback.onAfter();
                }
            }
        });
    }
}
