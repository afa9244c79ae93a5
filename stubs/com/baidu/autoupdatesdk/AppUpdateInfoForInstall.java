// Small stand-in for the Baidu auto-update SDK (com.baidu.autoupdatesdk), written for this project.
// It holds only the members the app calls; there is never an update.
package com.baidu.autoupdatesdk;

/** An update that is already downloaded (never produced by this stand-in). */
public class AppUpdateInfoForInstall {
    private String installPath;

    public String getInstallPath() {
        return installPath;
    }
}
