/*
 * Hashes a byte array with MessageDigest and spells the 16-byte digest as 32 hex characters; WXPay
 * uses it for its nonce and signature.
 */
package com.jaldevo.paotui.utils.wxpay;

import java.security.MessageDigest;

/**
 * MD5 摘要，返回小写十六进制字符串
 */
public class MD5 {

    public static String getMessageDigest(byte[] buffer) {
        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(buffer);
            byte[] digest = md.digest();
            char[] str = new char[digest.length * 2];
            int k = 0;
            for (byte b : digest) {
                // b is sign-extended to an int before the shift, and the mask keeps only the high
                // nibble. For example 0xAB (-85) becomes 0xFFFFFFAB, shifts to 0x0FFFFFFA and
                // masks to 0xA, giving "a", then "b" from the low nibble.
                str[k++] = hexDigits[b >>> 4 & 0xf];
                str[k++] = hexDigits[b & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            // Returns null when no MD5 MessageDigest can be obtained.
            return null;
        }
    }
}
