/*
 * Hashes a string with SHA-512 after prepending a fixed prefix, and returns the digest as
 * lowercase hex, or null when the algorithm is unavailable.
 */
package com.jalvavia.rsi.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryptionSHA512 {

    public String encrypt(String msg) {
        String digest = "";

        try {
            MessageDigest sh = MessageDigest.getInstance("SHA-512");

            sh.reset();  //초기화
            sh.update( ("SALT_PLACEHOLDER" + msg).getBytes());

            byte byteData[] = sh.digest();

            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < byteData.length; i++) {
                // Bytes below 0x10 give a single digit, since no zero-padding is done.
                sb.append(Integer.toHexString(0xff & byteData[i]));
            }

            digest = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            digest = null;
        }


        return digest;
    }
}
