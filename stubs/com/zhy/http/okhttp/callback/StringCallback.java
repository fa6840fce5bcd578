// Stand-in for the okhttp wrapper com.zhy.http.okhttp (no registry serves it): own code written from
// its callers, over the real okhttp3.
package com.zhy.http.okhttp.callback;

import okhttp3.Response;

/** Delivers the reply body as text. */
public abstract class StringCallback extends Callback<String> {

    @Override
    public String parseNetworkResponse(Response response) throws Exception {
        return response.body().string();
    }

    @Override
    public void onResponse(Object response) {
        onResponse((String) response);
    }

    public void onResponse(String response) {
    }
}
