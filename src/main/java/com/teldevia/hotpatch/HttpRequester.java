/*
 * Fetches raw bytes for a URL; null or empty means no data.
 */
package com.teldevia.hotpatch;

import java.util.Map;

public interface HttpRequester {
    public byte[] fetch(String patchUrl, Map<String, String> params);
}
