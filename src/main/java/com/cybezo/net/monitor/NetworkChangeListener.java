package com.cybezo.net.monitor;

/**
 * Told on the main thread when the device's network comes or goes.
 */
public interface NetworkChangeListener {

    /**
     * @param isMobile whether the network now in use is a mobile one
     */
    void onNetworkChanged(boolean networkAvailable, boolean isMobile);
}
