// Small stand-in for the Baidu auto-update SDK (com.baidu.autoupdatesdk), written for this project.
// It holds only the members the app calls; there is never an update.
package com.baidu.autoupdatesdk;

public interface CPUpdateDownloadCallback {
    void onStart();

    void onPercent(int percent, long rcvLen, long fileSize);

    void onDownloadComplete(String apkPath);

    void onFail(Throwable error, String content);

    void onStop();
}
