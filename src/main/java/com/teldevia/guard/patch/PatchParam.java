package com.teldevia.guard.patch;

import android.content.Context;

import java.util.Map;

/** What a patch class is given: the app's context and the loader's content (may be null). */
public class PatchParam {

    public final Context context;
    public final Map<String, Object> contentMap;

    PatchParam(Context context, Map<String, Object> contentMap) {
        this.context = context;
        this.contentMap = contentMap;
    }
}
