/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the 16-byte digest as 32 lowercase hex
 * characters. If the digest cannot be computed, it returns null.
 */
package com.talviren.httplib.own.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    /**
     * 计算字符串(UTF-8)的MD5值，返回16进制字符串，出错时返回null
     */
    public static String md5(String input) {
        String valueString = null;
        byte[] messageDigest = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            messageDigest = digest.digest(input.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return valueString;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return valueString;
        }
        StringBuilder sb = new StringBuilder(messageDigest.length * 2);
        for (byte b : messageDigest) {
            // Masking with 0xFF turns a negative byte such as -1 into 255, which prints as "ff".
            // Integer.toHexString drops leading zeros, so bytes below 0x10 get a padding zero:
            // 0x0A becomes "0a", not "a".
            if ((b & 0xFF) < 0x10) sb.append("0");
            sb.append(Integer.toHexString(b & 0xFF));
        }
        valueString = sb.toString();
        return valueString;
    }

}
