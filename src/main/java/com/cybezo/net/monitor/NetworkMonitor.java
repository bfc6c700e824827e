/*
 * Keeps tagged listeners and a connectivity receiver that the first addListener registers; each
 * broadcast becomes an available and a mobile flag, passed to every listener only when
 * availability has changed.
 */
package com.cybezo.net.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cybezo.CybezoApplication;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Watches the platform's ConnectivityManager and tells its listeners, by tag, when the network
 * comes or goes. It starts watching when the first listener is added.
 */
public class NetworkMonitor {

    public static final NetworkMonitor instance = new NetworkMonitor();

    /**
     * Insertion order is the order of notice; adding under a tag already present replaces its
     * listener.
     */
    private final Map<String, NetworkChangeListener> listeners = new LinkedHashMap<>();
    private boolean watching;
    private Boolean lastAvailable;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            boolean available = info != null && info.isConnected();
            boolean isMobile = available && info.getType() == ConnectivityManager.TYPE_MOBILE;
            // The first broadcast always passes since lastAvailable is null; a switch between
            // networks that stays connected is not reported.
            if (lastAvailable != null && lastAvailable == available) {
                return;
            }
            lastAvailable = available;
            // Iterating a copy lets a listener call addListener without disturbing this loop.
            for (NetworkChangeListener listener : new ArrayList<>(listeners.values())) {
                listener.onNetworkChanged(available, isMobile);
            }
        }
    };

    private NetworkMonitor() {
    }

    public void addListener(String tag, NetworkChangeListener listener) {
        listeners.put(tag, listener);
        Context context = CybezoApplication.getInstance();
        // With no application instance yet, nothing is registered and watching stays false, so a
        // later add tries again.
        if (!watching && context != null) {
            watching = true;
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }
}
