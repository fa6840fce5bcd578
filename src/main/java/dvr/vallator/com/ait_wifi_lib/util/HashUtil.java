/*
 * Small string helpers: an MD5 digest returned as uppercase hex, and today's date as a compact
 * digit string.
 */
package dvr.vallator.com.ait_wifi_lib.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HashUtil {

    /**
     * MD5加密
     */
    public static String md5(String content) {
        // Null content returns null before any hashing.
        if (content == null) {
            return null;
        }
        try {
            final MessageDigest digester = MessageDigest.getInstance("MD5");
            // The input is upper-cased with the default locale before hashing, so "abc" and "ABC"
            // give the same 32-character digest. getBytes() uses the platform default charset.
            digester.update(content.toUpperCase(Locale.getDefault()).getBytes());
            byte[] bs = digester.digest();
            StringBuffer hexString = new StringBuffer();
            // 把密文转换成十六进制的字符串形式
            for (int i = 0; i < bs.length; i++) {
                // Pads single-digit values with a leading zero so each byte takes exactly two
                // characters. For example, 0x0a becomes "0a", which the final upper-casing turns
                // into "0A".
                if (Integer.toHexString(0xFF & bs[i]).length() == 1) {
                    hexString.append("0");
                }
                hexString.append(Integer.toHexString(0xFF & bs[i]));
            }
            return hexString.toString().toUpperCase(Locale.getDefault());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Formats the current time in the default time zone as yyyyMMdd: eight digits for year, month
     * and day.
     */
    public static String getDateString(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

        return sdf.format(new Date());
    }
}
