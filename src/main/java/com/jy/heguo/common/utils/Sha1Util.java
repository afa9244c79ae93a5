/*
 * Hashes strings with SHA-1 into 40 lowercase hex characters through CodeUtils.toHex.
 */
package com.jy.heguo.common.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA1摘要，用作缓存键与文件名
 */
public class Sha1Util {

    /** UTF-8字节的SHA1，小写十六进制 */
    public static String SHA1(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            return CodeUtils.toHex(digest.digest(str.getBytes("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
            // SHA-1 and UTF-8 are required on every Java platform, so these checked exceptions are
            // rethrown unchecked.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
