// Small stand-in for the Baidu location SDK (com.baidu.location), written for this project.
// It holds only the members the app calls. There is no positioning device: a started client
// reports no place until setFakeLocation(BDLocation) gives one (tests use this).
package com.baidu.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static final List<LocationClient> started = new ArrayList<LocationClient>();
    private static BDLocation fakeLocation;

    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    /** Starts reporting; a place set earlier by setFakeLocation is reported at once. */
    public void start() {
        synchronized (started) {
            if (!started.contains(this)) {
                started.add(this);
            }
        }
        if (fakeLocation != null) {
            report(fakeLocation);
        }
    }

    public void stop() {
        synchronized (started) {
            started.remove(this);
        }
    }

    /**
     * Sets the current place and reports it to every started client, on the calling thread.
     * null clears it and reports nothing.
     */
    public static void setFakeLocation(BDLocation location) {
        fakeLocation = location;
        if (location == null) {
            return;
        }
        List<LocationClient> clients;
        synchronized (started) {
            clients = new ArrayList<LocationClient>(started);
        }
        for (LocationClient client : clients) {
            client.report(location);
        }
    }

    private void report(BDLocation location) {
        for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }
}
