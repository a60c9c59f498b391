/*
 * Computes the MD5 digest of a string's UTF-8 bytes as lowercase hex; md5 returns the empty string
 * if MD5 or UTF-8 is unavailable.
 */
package com.welvivik.cigar.ui.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    public static String md5(String data) {
        String enStr = "";
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            instance.update(data.getBytes("UTF-8"));
            byte[] md5Byte = instance.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < md5Byte.length; i++) {
                // The 0xFF mask drops sign extension, and single-digit values get a leading zero:
                // byte 0x0A becomes "0a". The 16-byte digest therefore yields 32 characters.
                if (Integer.toHexString(0xFF & md5Byte[i]).length() == 1) {
                    sb.append("0").append(Integer.toHexString(0xFF & md5Byte[i]));
                } else {
                    sb.append(Integer.toHexString(0xFF & md5Byte[i]));
                }
            }
            enStr = sb.toString();
        } catch (NoSuchAlgorithmException e) {

        } catch (UnsupportedEncodingException e) {
        }
        return enStr;
    }

    /**
     * Appends each byte as a signed decimal with no separator, so {1, -2} gives "1-2".
     */
    private static String bytesToString(byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            sb.append(bytes[i]);
        }
        return sb.toString();
    }
}
