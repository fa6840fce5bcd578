/*
 * Public crypto entry points: RSA encryption with a public key given as Base64 X.509 text, plus
 * AES wrappers around AesCipher that turn every exception into a null result. Callers therefore
 * get null both for bad input, such as an empty key, and for cipher failures. The AES encrypt
 * wrapper drops the exception silently, while the decrypt wrapper and rsaEncrypt print its stack
 * trace.
 */
package com.alibaba.wxlib.crypto;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

public final class CryptoUtil {

    public static PublicKey parsePublicKey(String key) throws Exception {
        byte[] keyBytes;
        keyBytes = Base64.decode(key, Base64.DEFAULT);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePublic(keySpec);
    }

    public static byte[] rsaEncrypt(byte[] binaryData, String rsaKey) {
        byte[] binaryRet = null;
        try {
            Cipher cipher = Cipher.getInstance("RSA/NONE/PKCS1Padding");
            PublicKey pubKey = parsePublicKey(rsaKey);
            cipher.init(Cipher.ENCRYPT_MODE, pubKey);
            // PKCS#1 padding limits input to the key length minus 11 bytes, for example 245 bytes
            // with a 2048-bit key; longer data throws, which is caught, and null is returned.
            binaryRet = cipher.doFinal(binaryData);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return binaryRet;
    }

    public static byte[] encryptAesSafely(byte[] vaes, byte[] vdata, String pattern) {
        try {
            return AesCipher.encrypt(vaes, vdata, pattern);
        } catch (Exception e) {
        }
        return null;
    }

    public static byte[] decryptAesSafely(byte[] vaes, byte[] vdata, String pattern) {
        try {
            return AesCipher.decrypt(vaes, vdata, pattern);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
