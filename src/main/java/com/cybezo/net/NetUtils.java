/*
 * Manages two app-wide header sets, kept as DynamicHeaders objects and registered with
 * CybezoOkHttpClient by init. The common set carries the product id, the User-Agent and a JSON
 * client-info header; the share-link set carries a token and a verification code. init builds
 * userAgent and the client info, registers both sets and then refreshes the common headers.
 * requestString and postString run a GET or POST through BaseHttpCall and return the body text.
 */
package com.cybezo.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.json.JSON;
import com.cybezo.net.base.BaseHttpCall;
import com.cybezo.net.serverconfig.ServiceConfig;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public class NetUtils extends BaseHttpCall {

    public static String userAgent = "OS:Android;";
    public static DynamicHeaders shareLinkHeaders = new DynamicHeaders();
    public static DynamicHeaders commonHeaders = new DynamicHeaders();
    public static String clientInfo;
    public static String deviceId;


    public static String requestString(String url, Set<Header> basicHeaders) throws IOException {
        ResponseBody response = null;
        String serverConfig = null;
        try {
            // basicHeaders must be non-null; it is turned into the varargs array. The result stays
            // null when executeGet returns null.
            response = executeGet(url, basicHeaders.toArray(new Header[0]));
            if (response != null) serverConfig = response.string();
        } catch (IOException e) {
            throw e;
        } finally {
            // Closing in finally releases the body whether reading succeeded or threw; the catch
            // rethrows unchanged.
            if (response != null) response.close();
        }
        return serverConfig;
    }

    public static String postString(String url, RequestBody body, Set<Header> basicHeaders) throws IOException {
        ResponseBody response = null;
        String serverConfig = null;
        try {
            response = executePost(url, body, basicHeaders.toArray(new Header[0]));
            if (response != null) serverConfig = response.string();
        } catch (IOException e) {
            throw e;
        } finally {
            if (response != null) response.close();
        }
        return serverConfig;
    }

    public static void updateCommonHeaders() {
        // Remove-then-add keeps one header per name across repeated calls; the product id header
        // is left out when ServiceConfig returns a null or empty id.
        commonHeaders.removeAll("X-Custom-ProductId");
        if (!TextUtils.isEmpty(ServiceConfig.getProductId())) {
            commonHeaders.add("X-Custom-ProductId", ServiceConfig.getProductId());
        }
        commonHeaders.removeAll("User-Agent");
        commonHeaders.add("User-Agent", userAgent);
    }

    public static void init(Context context) {
        // The result has the form "OS:Android;VERSION:<version name>;VERSION.SDK_INT:<sdk
        // level>;ID:<build id>;".
        userAgent = "OS:Android;" +
                "VERSION:" + SystemHelper.getVersionName(context) + ";" +
                "VERSION.SDK_INT:" + Build.VERSION.SDK_INT + ';' +
                "ID:" + Build.ID + ';';
        CybezoOkHttpClient.initCookies(context);
        updateClientInfo(context);
        // The same DynamicHeaders objects are registered, so later edits through this class reach
        // the client's header list.
        CybezoOkHttpClient.addDynamicHeaders(commonHeaders);
        CybezoOkHttpClient.addDynamicHeaders(shareLinkHeaders);
        updateCommonHeaders();
    }

    public static void removeDynamicHeader(String key) {
        // Touches only the share-link set; a common header with this key is left in place.
        shareLinkHeaders.remove(key);
    }

    public static void setShareLinkHeaders(String shareToken, String passwordHint) {
        // Clearing first means a second call replaces the token and code instead of adding a
        // second pair.
        removeShareLinkHeaders();
        shareLinkHeaders.add("Share-Link-Token", shareToken);
        shareLinkHeaders.add("Share-Link-Verification-Code", passwordHint);
    }

    public static void removeShareLinkHeaders() {
        shareLinkHeaders.removeAll("Share-Link-Token");
        shareLinkHeaders.removeAll("Share-Link-Verification-Code");
    }

    public static void updateClientInfo(Context context) {
        Map<String, Object> params = new HashMap<>();
        params.put("versionNumber", SystemHelper.getVersionName(context));
        params.put("deviceType", "Android");
        params.put("systemVersion", "Android " + Build.VERSION.RELEASE);

        // density is the display scale factor; for example, a 320 dpi screen gives 2.0.
        float scale = context.getResources().getDisplayMetrics().density;
        params.put("scale", scale);
        try {
            // Percent-encodes the app and device names into ASCII for the header value; if
            // encoding throws, both keys are missing and the client info is still built.
            params.put("appName", URLEncoder.encode(SystemHelper.getAppName(context), "utf-8"));
            params.put("deviceName", URLEncoder.encode(Build.MODEL, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        //用于禁止版本信息检查
        params.put("version_check_enabled", false);

        params.put("language", SettingProvider.localeToString(AppDataCache.getLocale()));
        // A null device id leaves the Device-ID key out of the JSON.
        deviceId    =SystemHelper.getDeviceId(context);

        if (deviceId != null) {
            params.put("Device-ID", deviceId);
        }

        clientInfo = JSON.toJSONString(params);
        // Removing first keeps a single cybezo-client-info header when this is called again after a
        // locale or version change.
        if (clientInfo != null) {
            commonHeaders.removeAll("cybezo-client-info");
            commonHeaders.add("cybezo-client-info", clientInfo);
        }
    }

    public static boolean hasShareLinkHeaders() {
        // True when either header is present, so a token without a verification code still counts.
        return shareLinkHeaders.contains("Share-Link-Token") || shareLinkHeaders.contains("Share-Link-Verification-Code");
    }


    public static List<Header> getShareLinkHeaders() {
        // Returns the set's own list rather than a copy, so changes made through it reach the
        // registered share-link headers.
        return shareLinkHeaders.headers;
    }

    public static void clearShareLinkHeaders() {
        shareLinkHeaders.clear();
    }

}
