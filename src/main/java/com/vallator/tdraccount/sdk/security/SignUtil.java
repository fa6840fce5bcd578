/*
 * Signs and checks parameter maps by flattening them into a sorted key=value string joined by '&'
 * and passing it to RsaUtil, with the signature stored under the "sign" key.
 */
package com.vallator.tdraccount.sdk.security;

import android.text.TextUtils;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class SignUtil {

    public static boolean verifySign(Map<String, Object> paramsMap, String publicKey) {
        String sign = (String) paramsMap.get("sign");
        // Removes sign from the caller's own map before building the content, so the map stays
        // changed after the call.
        paramsMap.remove("sign");
        final String signContent = buildSignContent(paramsMap);
        return RsaUtil.verify(signContent, sign, publicKey);
    }

    public static String buildSignContent(Map<String, Object> paramsMap) {
        // A TreeMap orders keys in natural string order, so {b=2, a=1} yields a=1&b=2 whatever the
        // input order; a String array contributes only its first element.
        Map<String, Object> map = new TreeMap<String, Object>(paramsMap);
        Set<Map.Entry<String, Object>> set = map.entrySet();
        StringBuilder stringBuilder = new StringBuilder();
        for (Map.Entry<String, Object> entry : set) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof String[]) {
                value = ((String[]) value)[0];
            }
            if (TextUtils.isEmpty(stringBuilder.toString())) {
                stringBuilder.append(key + "=" + value);
            } else {
                stringBuilder.append("&" + key + "=" + value);
            }
        }
        return stringBuilder.toString();
    }

    public static void addSign(Map<String, Object> paramsMap, String privateKey) {
        final String content = buildSignContent(paramsMap);
        final String sign = RsaUtil.sign(content, privateKey);
        // An existing sign entry would have been part of the signed content, and a failed
        // RsaUtil.sign stores null here.
        paramsMap.put("sign", sign);
    }
}
