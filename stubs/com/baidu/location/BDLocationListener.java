// Small stand-in for the Baidu location SDK (com.baidu.location), written for this project.
// It holds only the members the app calls.
package com.baidu.location;

/** Receives the locations a LocationClient reports. */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
