/*
 * Converts dp to pixels using the display density read once when an instance is made, and reads
 * the default display's width or height in pixels for a given activity.
 */
package com.jy.heguo.common.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 尺寸换算
 */
public class UnitUtils {

    private float density;

    private UnitUtils(Context ctx) {
        density = ctx.getResources().getDisplayMetrics().density;
    }

    /**
     * Each call builds a new instance, so the density comes from the context passed in.
     */
    public static UnitUtils getInstance(Context ctx) {
        return new UnitUtils(ctx);
    }

    public int dip2px(int dp) {
        // Adding 0.5 before the int cast rounds non-negative results to the nearest pixel; e.g.
        // 3dp at density 1.5 is 4.5, plus 0.5 gives 5.
        return (int) (dp * density + 0.5f);
    }

    public static int getDisplayWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static int getDisplayHeight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }
}
