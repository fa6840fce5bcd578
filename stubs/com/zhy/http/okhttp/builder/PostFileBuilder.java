// Stand-in for the okhttp wrapper com.zhy.http.okhttp (no registry serves it): own code written from
// its callers, over the real okhttp3.
package com.zhy.http.okhttp.builder;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/** POST with the file's bytes as the whole body. */
public class PostFileBuilder extends OkHttpRequestBuilder<PostFileBuilder> {

    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    private File file;

    public PostFileBuilder file(File file) {
        this.file = file;
        return this;
    }

    @Override
    protected Request buildRequest(Request.Builder builder) {
        if (file == null) {
            throw new IllegalArgumentException("file can not be null");
        }
        return builder.url(url).post(RequestBody.create(OCTET_STREAM, file)).build();
    }
}
