/*
 * String checks for blank input and form fields; each validator returns false for null.
 */
package com.jy.heguo.common.utils;

/**
 * 字符串校验
 */
public class StringUtils {

    public static boolean isBlank(String str) {
        // trim() strips spaces and control characters, so "   " counts as blank.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    /** 11位数字，以1开头 */
    public static boolean isMobile(String str) {
        return str != null && str.matches("1\\d{10}");
    }

    public static boolean isEmail(String str) {
        return str != null && str.matches("[\\w.%+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    /** 密码为6到15个字符 */
    public static boolean isCorrectPwd(String str) {
        return str != null && str.length() >= 6 && str.length() <= 15;
    }
}
