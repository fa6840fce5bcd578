/*
 * RSA key generation, SHA1WithRSA signing and verification, and PKCS#1 encryption and decryption,
 * where every key, signature and ciphertext travels as a lowercase hex string. bytesToHex and
 * hexToBytes bridge between those strings and the byte arrays the JCA classes use. generateKeyPair
 * emits the public key in X.509 encoding and the private key in PKCS#8, which are the formats that
 * verify/encrypt and sign/decrypt parse back. Each crypto method catches every exception, prints
 * its stack trace and returns null (or false for verify), so callers must check the result.
 */
package com.vallator.tdraccount.sdk.security;

import com.vallator.tdraccount.sdk.util.Logger;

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

public class RsaUtil {

    /**
     * 生成密钥对<br>
     * 密钥长度：2048bit
     *
     * @return Map<String, String> map.get("publicKey") map.get("privateKey");
     */
    public static Map<String, String> generateKeyPair() {
        try {
            Map<String, String> keyMap = new HashMap<String, String>();
            KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance("RSA");
            // With a 2048-bit modulus, each signature or ciphertext is 256 bytes, which is 512 hex
            // characters.
            keyPairGen.initialize(2048);
            KeyPair keyPair = keyPairGen.generateKeyPair();
            String publicKeyString = bytesToHex(keyPair.getPublic()
                    .getEncoded());
            String privateKeyString = bytesToHex(keyPair.getPrivate()
                    .getEncoded());
            keyMap.put("publicKey", publicKeyString);
            keyMap.put("privateKey", privateKeyString);
            return keyMap;
        } catch (Exception e) {
            e.printStackTrace();
            // A failure here yields null rather than an exception, so callers must check the
            // result before reading keys.
            return null;
        }
    }

    /**
     * 签名
     *
     * @param content    要签名的内容
     * @param privateKey 私钥（生成密钥对的时候形成的私钥）
     * @return 签名
     */
    public static String sign(String content, String privateKey) {
        try {
            PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(
                    hexToBytes(privateKey));
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PrivateKey key = keyFactory.generatePrivate(priPKCS8);
            java.security.Signature signature = java.security.Signature
                    .getInstance("SHA1WithRSA");
            signature.initSign(key);
            // The text is signed as UTF-8 bytes, and verify encodes srcData the same way, so both
            // sides hash identical bytes.
            signature.update(content.getBytes("UTF-8"));
            byte[] signed = signature.sign();
            return bytesToHex(signed);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 验签
     *
     * @param srcData         原始字符串
     * @param signStringIndex 签名
     * @param publicKey       公钥
     * @return 是否验签通过
     */
    public static boolean verify(String srcData, String signStringIndex,
                                 String publicKey) {
        try {
            java.security.Signature signature = java.security.Signature
                    .getInstance("SHA1WithRSA");
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey key = keyFactory
                    .generatePublic(new X509EncodedKeySpec(hexToBytes(publicKey)));
            signature.initVerify(key);
            signature.update(srcData.getBytes("UTF-8"));
            // A malformed signature hex becomes an empty array; the Signature either returns false
            // or throws, and a throw also ends in false here.
            return signature.verify(hexToBytes(signStringIndex));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 公钥加密
     *
     * @param srcData   原文字符串
     * @param publicKey 公钥
     * @return 加密后的字符串
     */
    public static String encrypt(String srcData, String publicKey) {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey key = keyFactory
                    .generatePublic(new X509EncodedKeySpec(hexToBytes(publicKey)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // PKCS#1 v1.5 padding uses 11 bytes, so a 2048-bit key takes at most 245 bytes of
            // UTF-8 input. Longer text throws and returns null.
            byte[] enBytes = cipher.doFinal(srcData.getBytes("UTF-8"));
            return bytesToHex(enBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 私钥解密
     *
     * @param enStringIndex 要解密数据
     * @param privateKey    私钥（生成密钥对的时候形成的私钥）
     * @return 解密后的字符串
     */
    public static String decrypt(String enStringIndex, String privateKey) {
        try {
            PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(
                    hexToBytes(privateKey));
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PrivateKey key = keyFactory.generatePrivate(priPKCS8);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] deBytes = cipher.doFinal(hexToBytes(enStringIndex));
            // The bytes are decoded as UTF-8 to mirror the encoding in encrypt.
            return new String(deBytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 字节数组转十六进制字符串
     *
     * @param bts 字节数组
     * @return 十六进制字符串
     */
    public static String bytesToHex(byte[] bts) {
        if (bts == null) {
            // This returns the four-character text "null", not a null reference. Passing it back
            // to hexToBytes throws NumberFormatException on the non-hex pair.
            return "null";
        }
        String tmp = null;
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < bts.length; i++) {
            // Masking turns the signed byte into 0–255. For example, byte -1 becomes 255 ("ff"),
            // and byte 10 becomes "a", which is padded to "0a" so every byte takes two characters.
            tmp = (Integer.toHexString(bts[i] & 0xFF));
            if (tmp.length() == 1) {
                stringBuffer.append('0');
            }
            stringBuffer.append(tmp);
        }
        return stringBuffer.toString();

    }

    /**
     * 十六进制字符串转字节数组
     *
     * @param hexString 十六进制字符串
     * @return 字节数组
     */
    public static byte[] hexToBytes(String hexString) {
        // Null or odd-length input yields an empty array instead of an error. A pair with non-hex
        // characters throws NumberFormatException.
        if (hexString == null || hexString.length() % 2 != 0) {
            return new byte[0];
        }
        byte[] bytes = new byte[hexString.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            String item = hexString.substring(i * 2, i * 2 + 2);
            // parseInt accepts either case and gives 0–255, and the cast wraps values above 127.
            // For example, "ff" becomes 255 and then byte -1.
            bytes[i] = (byte) Integer.parseInt(item, 16);
        }
        return bytes;
    }

    public static void main(String[] args) {
        // Prints a fresh key pair as hex strings that can be passed straight to the other methods.
        Map<String, String> keyMap = generateKeyPair();

        Logger.d(keyMap.get("publicKey"));
        Logger.d(keyMap.get("privateKey"));
    }
}
