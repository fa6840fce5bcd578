// Stand-in for the okhttp wrapper com.zhy.http.okhttp (no registry serves it): own code written from
// its callers, over the real okhttp3.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Request callback. parseNetworkResponse runs on the network thread; all other methods are called on
 * the main thread. Callers override either onResponse(Object) or the typed onResponse of a subclass.
 */
public abstract class Callback<T> {

    public void onBefore(Request request) {
    }

    public void onAfter() {
    }

    /** Download progress: progress from 0 to 1 of total bytes. */
    public void inProgress(float progress, long total) {
    }

    public abstract T parseNetworkResponse(Response response) throws Exception;

    public abstract void onError(Call call, Exception e);

    /** Gets the parsed reply; the subclasses hand it on to their typed onResponse. */
    public abstract void onResponse(Object response);
}
