/*
 * Service started by the PollingUtils alarm; onBind returns null, so it offers no binding.
 */
package com.jy.heguo.common.polling;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 由PollingUtils定时启动的服务。
 */
public class PollingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
