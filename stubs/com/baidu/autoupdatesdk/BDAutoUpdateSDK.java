// Small stand-in for the Baidu auto-update SDK (com.baidu.autoupdatesdk), written for this project.
// It holds only the members the app calls; there is never an update.
package com.baidu.autoupdatesdk;

import android.content.Context;

public class BDAutoUpdateSDK {

    /** Checks with the SDK's own dialogs; there is no update, so the check completes at once. */
    public static void uiUpdateAction(Context context, UICheckUpdateCallback callback) {
        callback.onCheckComplete();
    }

    /** Checks for an update; there is none, so both infos are null. */
    public static void cpUpdateCheck(Context context, CPCheckUpdateCallback callback) {
        callback.onCheckUpdateCallback(null, null);
    }

    /** There is nothing to download, so the download fails at once. */
    public static void cpUpdateDownload(Context context, AppUpdateInfo info, CPUpdateDownloadCallback callback) {
        callback.onFail(new IllegalStateException("no update"), "no update");
    }

    /** There is no installer; nothing happens. */
    public static void cpUpdateInstall(Context context, String apkPath) {
    }
}
