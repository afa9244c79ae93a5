/*
 * Detects repeated clicks across the whole app with one shared timestamp.
 */
package com.jy.heguo.common.utils;

/**
 * 通用工具
 */
public class CommonUtils {

    private static long lastClickTime;

    /** 500毫秒内的第二次点击视为重复点击 */
    public static synchronized boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        // A rejected click does not update lastClickTime, so the window counts from the last
        // accepted click.
        if (time - lastClickTime < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
