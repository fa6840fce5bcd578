/*
 * Signs and checks maps of request fields. buildSignContent turns a map into a canonical
 * "key=value&..." string, and sign and verifySign pass that string through RsaCrypto, storing the
 * "sign" entry in the same map or taking it out.
 */
package dvr.vallator.com.ait_wifi_lib.security;

import android.text.TextUtils;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class SignUtil {

    /**
     * Removes the "sign" entry from reqMsg before rebuilding the content, so the signature is not
     * part of what it checks. The caller's map stays without that entry afterward.
     */
    public static boolean verifySign(Map<String, Object> reqMsg, String publicKey) {
        boolean result = false;
        String signStr = (String) reqMsg.get("sign");

        reqMsg.remove("sign");
        String sign = buildSignContent(reqMsg);

        result = RsaCrypto.verify(sign, signStr, publicKey);

        return result;
    }

    /**
     * Keys are sorted by TreeMap's natural order, so {b=2, a=1} gives "a=1&b=2" whatever order the
     * input map uses. A String[] value contributes only its first element, and a null value prints
     * as "null".
     */
    public static String buildSignContent(Map<String, Object> reqMsg) {
        String reqContent = null;
        
        TreeMap<String, Object> tm = new TreeMap<>(reqMsg);
        Set<Map.Entry<String, Object>> mset = tm.entrySet();

        StringBuilder str = new StringBuilder();
        for (Map.Entry<String, Object> item : mset) {
            Object key = item.getKey();
            Object value = item.getValue();

            if (value instanceof String[]) {
                String[] values = (String[]) value;
                value = values[0];

            }
            if (TextUtils.isEmpty(str.toString())) {
                str.append(key + "=" + value);
            } else {
                str.append("&" + key + "=" + value);
            }

        }

        reqContent = str.toString();
        return reqContent;
    }

    /**
     * Builds the content from the map as given, so the map must not already hold a "sign" entry,
     * which verifySign would strip before checking. If RsaCrypto.sign fails, null is stored under
     * "sign".
     */
    public static void sign(Map<String, Object> reqMsg, String privateKey) {
        String sign = buildSignContent(reqMsg);
        String signStr = RsaCrypto.sign(sign, privateKey);
        reqMsg.put("sign", signStr);
    }
}
