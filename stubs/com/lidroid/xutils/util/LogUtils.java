// Small stand-in for xUtils 2 (com.lidroid.xutils), written for this project.
// It holds only the members the app calls.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

    public static void e(String tag, Throwable tr) {
        Log.e(tag, "", tr);
    }
}
