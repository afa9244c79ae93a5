/*
 * Keeps a login flag as a boolean under a single key in a private SharedPreferences file whose
 * name is built from the application's package name.
 */
package com.jy.heguo.activity;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class AbsLoginImpl {
    private static final String FILE_STUFF = ".comm.login";
    private static final String LOGIN_KEY = "key_umeng_comm_login";
    private static String FILE_NAME = "";

    private void saveLoginStatus(Context context, boolean login) {
        SharedPreferences preferences = getSharedPreference(context);
        preferences.edit().putBoolean(LOGIN_KEY, login).commit();
    }

    private SharedPreferences getSharedPreference(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Builds the name as a dot, the package name, then ".comm.login", so package a.b gives
     * ".a.b.comm.login". FILE_NAME is static and read by getSharedPreference, so this must run
     * first for the flag to land in that file.
     */
    private void initPreferenceFileName(Context context) {
        FILE_NAME = "." + context.getApplicationContext().getPackageName() + FILE_STUFF;
    }
}
