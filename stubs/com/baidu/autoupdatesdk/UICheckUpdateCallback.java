// Small stand-in for the Baidu auto-update SDK (com.baidu.autoupdatesdk), written for this project.
// It holds only the members the app calls; there is never an update.
package com.baidu.autoupdatesdk;

public interface UICheckUpdateCallback {
    void onCheckComplete();
}
