/*
 * Wraps javax.crypto AES in one-shot calls: the raw key bytes become an AES SecretKeySpec, the
 * caller's transformation string selects the Cipher, and doFinal processes the whole buffer at
 * once.
 */
package com.alibaba.wxlib.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

class AesCipher {

    public static byte[] aesEncrypt(byte[] vaes, byte[] vdata, String pattern) throws Exception {

        // A null or empty key or null data returns null instead of throwing, while an empty data
        // array still goes through the cipher.
        if(vaes == null || vaes.length ==0 || vdata == null){
            return null;
        }
        SecretKeySpec key = new SecretKeySpec(vaes, "AES");

        Cipher cipher = Cipher.getInstance(pattern);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(vdata);
    }

    public static byte[] aesDecrypt(byte[] vaes, byte[] vdata, String pattern) throws Exception {

        if(vaes == null || vaes.length ==0|| vdata == null){
            return null;
        }

        SecretKeySpec skeySpec = new SecretKeySpec(vaes, "AES");
        Cipher cipher = Cipher.getInstance(pattern);
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        return cipher.doFinal(vdata);
    }

    /**
     * encrypt and decrypt only forward their arguments unchanged to aesEncrypt and aesDecrypt.
     */
    public static byte[] encrypt(byte[] rawKey,byte[] clear,String pattern) throws Exception {
        return aesEncrypt(rawKey,clear,pattern);
    }

    public static byte[] decrypt(byte[] rawKey,byte[] ecrypt,String pattern) throws Exception {
        return aesDecrypt(rawKey,ecrypt,pattern);
    }

}
