/*
 * Encrypts strings to Base64 text and decrypts them back with AES, using the bytes of a
 * caller-supplied string directly as the key. The public methods each wrap a private byte-level
 * helper, so text from encrypt decrypts only with the same key string.
 */
package com.welvivik.cigar.ui.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lib.codec.base64.Base64Utils;

public class AesUtil {
    //解密
    public static String decrypt(String jiemiSalt, String content) throws Exception {
        // The key string's default-charset bytes become the key as is, so they must be 16, 24 or
        // 32 bytes long or cipher init throws.
        byte[] src = decryptBytes(jiemiSalt.getBytes(), Base64Utils.decode(content));
        return new String(src);
    }

    //加密
    public static String encrypt(String jiamiSalt, String str) throws Exception {
        byte[] src = encryptBytes(jiamiSalt.getBytes(), str.getBytes());
        return Base64Utils.encode(src);
    }

    private static byte[] encryptBytes(byte[] raw, byte[] clear) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/pkcs5padding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(clear);
        return encrypted;
    }
//解密

    private static byte[] decryptBytes(byte[] raw, byte[] encrypted) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/pkcs5padding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] decrypted = cipher.doFinal(encrypted);
        return decrypted;
    }
}
