package com.cybezo.net.serverconfig;

import android.preference.PreferenceManager;

import com.cybezo.CybezoApplication;

/**
 * Where the server is: the "server_url" setting (for example "http://127.0.0.1:8080/"), and the
 * optional "product_id" setting that is sent with each request. No address is built in.
 */
public class ServiceConfig {

    public static String getServerUrl() {
        return PreferenceManager.getDefaultSharedPreferences(CybezoApplication.getInstance()).getString("server_url", null);
    }

    public static String getProductId() {
        return PreferenceManager.getDefaultSharedPreferences(CybezoApplication.getInstance()).getString("product_id", null);
    }
}
