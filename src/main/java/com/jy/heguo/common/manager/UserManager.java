/*
 * Stores the signed-in user's id, nickname, token, avatar and sex in the private "heguo_user"
 * preferences file. Each getter reads the file again on every call, and each setter writes
 * synchronously with commit. Login state comes from the member id alone, and toLogout clears the
 * whole file, after which getMemberId falls back to -1000.
 */
package com.jy.heguo.common.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 登录用户信息，保存在SharedPreferences中。memberId小于等于0表示未登录，-1000为退出登录后的值。
 */
public class UserManager {

    private static final String PREF_NAME = "heguo_user";
    private static final String KEY_MEMBER_ID = "memberId";
    private static final String KEY_NICK_NAME = "nickName";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_HEAD_PHOTO = "headPhoto";
    private static final String KEY_SEX = "sex";

    private static SharedPreferences getPreferences(Context ctx) {
        return ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * All five values go into one edit, so they are written together.
     */
    public static void setUserInfo(Context ctx, int memberId, String nickName, String token, String headPhoto, int sex) {
        getPreferences(ctx).edit()
                .putInt(KEY_MEMBER_ID, memberId)
                .putString(KEY_NICK_NAME, nickName)
                .putString(KEY_TOKEN, token)
                .putString(KEY_HEAD_PHOTO, headPhoto)
                .putInt(KEY_SEX, sex)
                .commit();
    }

    public static void setUserId(Context ctx, int memberId) {
        getPreferences(ctx).edit().putInt(KEY_MEMBER_ID, memberId).commit();
    }

    public static int getMemberId(Context ctx) {
        // -1000 is returned when no id is stored, as after toLogout, so isNotLogined is true then.
        return getPreferences(ctx).getInt(KEY_MEMBER_ID, -1000);
    }

    public static boolean isNotLogined(Context ctx) {
        // Zero and negative ids count as logged out, so setUserId(ctx, 0) makes isNotLogined true
        // while the nickname and token stay stored.
        return getMemberId(ctx) <= 0;
    }

    public static boolean isLogined(Context ctx) {
        return !isNotLogined(ctx);
    }

    public static String getNickName(Context ctx) {
        // A missing nickname comes back as the default rather than null; getHeadPhoto and getToken
        // behave the same way.
        return getPreferences(ctx).getString(KEY_NICK_NAME, "");
    }

    public static void setUserNickName(Context ctx, String nickName) {
        getPreferences(ctx).edit().putString(KEY_NICK_NAME, nickName).commit();
    }

    public static String getHeadPhoto(Context ctx) {
        return getPreferences(ctx).getString(KEY_HEAD_PHOTO, "");
    }

    public static void setHeadPhoto(Context ctx, String headPhoto) {
        getPreferences(ctx).edit().putString(KEY_HEAD_PHOTO, headPhoto).commit();
    }

    public static String getToken(Context ctx) {
        return getPreferences(ctx).getString(KEY_TOKEN, "");
    }

    public static int getSex(Context ctx) {
        // With no stored sex, the default is 1.
        return getPreferences(ctx).getInt(KEY_SEX, 1);
    }

    /** 清除所有登录信息 */
    public static void toLogout(Context ctx) {
        // clear() removes every key in this file, including sex, which then reads as 1 again.
        getPreferences(ctx).edit().clear().commit();
    }

    /** Stand-in for the third-party community sign-in service: does nothing. */
    public static void wsqLogin(Context ctx, boolean login) {
    }

    /** Stand-in for the third-party community service's avatar sync: does nothing. */
    public static void toModifyAvatar(Context ctx) {
    }

    /** Stand-in for the third-party community service's profile sync: does nothing. */
    public static void toModifyInfo(Context ctx) {
    }
}
