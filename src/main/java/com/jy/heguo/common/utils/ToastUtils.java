/*
 * Static helpers that build a Toast and show it at once; showNormalToast picks long or short
 * duration from its flag, while showDataErrorToast is always short.
 */
package com.jy.heguo.common.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示
 */
public class ToastUtils {

    /** flag为true时长时间显示 */
    public static void showNormalToast(Context ctx, String msg, boolean flag) {
        Toast.makeText(ctx, msg, flag ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void showDataErrorToast(Context ctx, String msg) {
        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
    }
}
