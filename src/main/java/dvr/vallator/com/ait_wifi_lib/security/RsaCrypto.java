/*
 * Generates RSA key pairs and uses them to sign, verify, encrypt and decrypt text, passing keys,
 * signatures and ciphertext around as lowercase hex strings. bytesToHex and hexToBytes are the
 * codec between those strings and the byte arrays the JCA classes need. Public keys travel in
 * X.509 encoding and private keys in PKCS#8 encoding. Each crypto method catches every exception,
 * prints it and returns null or false instead of throwing. main simply creates one pair and logs
 * it.
 */
package dvr.vallator.com.ait_wifi_lib.security;

import dvr.vallator.com.ait_wifi_lib.util.Logger;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

public class RsaCrypto {

    /**
     * Creates a fresh 1024-bit pair per call. It returns a map whose "publicKey" entry holds the
     * hex of the X.509 encoding and whose "privateKey" entry holds the hex of the PKCS#8 encoding,
     * the forms the other methods decode. Any failure yields null rather than a partial map.
     */
    public static Map<String, String> generateKeyPair() {
        Map<String, String> keyMap = null;
        try {
            keyMap = new HashMap<>();

            KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance("RSA");
            keyPairGen.initialize(1024);
            KeyPair keyPair = keyPairGen.generateKeyPair();

            PublicKey publicKey = keyPair.getPublic();
            PrivateKey privateKey = keyPair.getPrivate();

            String publicKeyStr = bytesToHex(publicKey.getEncoded());
            String privateKeyStr = bytesToHex(privateKey.getEncoded());

            keyMap.put("publicKey", publicKeyStr);
            keyMap.put("privateKey", privateKeyStr);

        } catch (Exception e) {
            e.printStackTrace();
            keyMap = null;
        }
        return keyMap;
    }

    /**
     * Hex-decodes a PKCS#8 private key, signs the UTF-8 bytes of content with SHA1withRSA and
     * returns the signature as hex. With a 1024-bit key the signature is 128 bytes, so 256 hex
     * characters. Returns null when anything throws, including a null content or a malformed key.
     */
    public static String sign(String content, String privateKey) {
        String sign = null;
        try {
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(hexToBytes(privateKey));
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PrivateKey key = keyFactory.generatePrivate(keySpec);

            Signature privateSignature = Signature.getInstance("SHA1WithRSA");
            privateSignature.initSign(key);
            privateSignature.update(content.getBytes("UTF-8"));

            byte[] signByte = privateSignature.sign();
            sign = bytesToHex(signByte);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return sign;
    }

    /**
     * Mirror of sign: it decodes an X.509 public key and the hex signature, then reports whether
     * they match the UTF-8 bytes of content. Any exception, such as an undecodable key, also gives
     * false, so false does not tell bad input apart from a wrong signature.
     */
    public static boolean verify(String content, String sign, String publicKeyStr) {
        boolean bverify = false;
        try {
            Signature publicSignature = Signature.getInstance("SHA1WithRSA");
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");

            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(hexToBytes(publicKeyStr));
            PublicKey publicKey = keyFactory.generatePublic(keySpec);

            publicSignature.initVerify(publicKey);
            publicSignature.update(content.getBytes("UTF-8"));

            byte[] signByte = hexToBytes(sign);

            bverify = publicSignature.verify(signByte);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bverify;
    }

    /**
     * PKCS#1 v1.5 padding costs 11 bytes, so with a 1024-bit key content may be at most 128 - 11 =
     * 117 UTF-8 bytes. Longer input makes doFinal throw, and the method returns null. The output
     * is hex, 256 characters for a 1024-bit key.
     */
    public static String encrypt(String content, String publicKey) {
        String enStr = null;
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(hexToBytes(publicKey));
            PublicKey pubKey = keyFactory.generatePublic(keySpec);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, pubKey);

            byte[] enByte = cipher.doFinal(content.getBytes("UTF-8"));
            enStr = bytesToHex(enByte);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return enStr;
    }

    /**
     * Reverses encrypt: content must be hex ciphertext, and the decrypted bytes are read back as
     * UTF-8. Returns null on any failure.
     */
    public static String decrypt(String content, String privateKeystr) {
        String destr = null;
        try {
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(hexToBytes(privateKeystr));
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PrivateKey priKey = keyFactory.generatePrivate(keySpec);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, priKey);

            byte[] decode = hexToBytes(content);

            byte[] byteString = cipher.doFinal(decode);

            destr = new String(byteString, "UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return destr;
    }

    /**
     * Writes two lowercase hex digits per byte, so {5, -1} gives "05ff"; masking with 0xFF first
     * turns -1 into 255. Null input yields the text "null", not a Java null.
     */
    public static String bytesToHex(byte[] b) {
        if (b == null) return "null";
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            //需要与运算0xFF，负数则超过ff做与运算变成正数，小于ff的做与运算不变
            if ((b[i] & 0xFF) < 0x10) { //正数但是转成HexString如果只有1位，需要前面加0，否则无法分割byte
                buffer.append("0");
            }
            buffer.append(Integer.toString(b[i] & 0xFF, 16));//转为16进制
        }

        return buffer.toString();
    }

    /**
     * Inverse of bytesToHex: "05ff" becomes {5, -1}. Null or odd-length input gives an empty array
     * instead of an exception, while a non-hex pair makes Integer.parseInt throw
     * NumberFormatException.
     */
    public static byte[] hexToBytes(String hexString) {
        if (hexString == null || hexString.length() % 2 != 0) {
            return new byte[0];
        }
        byte[] bytes = new byte[hexString.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            String subStr = hexString.substring(2 * i, 2 * i + 2);//每两位分割
            bytes[i] = (byte) Integer.parseInt(subStr, 16); //两位表示一个byte
        }

        return bytes;
    }

    /**
     * Generates one pair and logs the public key, then the private key, through Logger.d.
     */
    public static void main(String[] args) {
        Map<String, String> keyMap = RsaCrypto.generateKeyPair();

        Logger.d(keyMap.get("publicKey"));
        Logger.d(keyMap.get("privateKey"));

    }
}
