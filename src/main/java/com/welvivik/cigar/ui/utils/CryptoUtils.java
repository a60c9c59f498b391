package com.welvivik.cigar.ui.utils;

import android.app.Activity;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Keys and ids for the encrypted pay requests and chat messages. A pay request takes the server
 * time and public key from servertime.php, makes a one-off AES key from the time (generateKey),
 * sends that key RSA-encrypted with the server's key as "ekey" (encryptKey) and the data
 * AES-encrypted with it as "edata" (AesUtil), so only the server can read either.
 */
public class CryptoUtils {
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A 16-character AES-128 key: the first half of the MD5 of the time and random text. */
    public static String generateKey(long time) {
        return Md5Utils.md5(time + randomString(16)).substring(0, 16);
    }

    /**
     * RSA/ECB/PKCS1Padding encryption of data with the server's public key, given as Base64 of
     * its X.509 (DER) encoding, as servertime.php sends it.
     */
    public static byte[] encryptKey(Activity activity, byte[] data, String publicKey) throws Exception {
        PublicKey key = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data);
    }

    /** A local message id: the time in seconds followed by 6 random characters. */
    public static String generateId(long time) {
        return time + randomString(6);
    }

    /** length random letters and digits. */
    public static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
