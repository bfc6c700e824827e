/*
 * Wraps one shared OkHttpClient that carries a cookie jar and an interceptor. The GET and POST
 * helpers build requests tagged with their URL and add an optional common header plus extra
 * headers. While each Call executes, they register it in the static calls map keyed by URL, so
 * cancelRequest can abort it from another thread. initCookies and clearCookies pass a Context to
 * the cookie jar, and clearCookies also wipes the WebView cookie store.
 */
package com.cybezo.net;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.cybezo.net.cookie.CybezoCookieJar;

import java.io.IOException;
import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CybezoOkHttpClient {
    private static final String TAG = "CybezoOkHttpClient";

    public static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType OCTET_STREAM_TYPE = MediaType.parse("application/octet-stream; charset=utf-8");
    /**
     * Kept free of duplicate entries by addDynamicHeaders.
     */
    static ArrayList<DynamicHeaders> dynamicHeaders = new ArrayList<>();

    /**
     * Keyed by URL, so concurrent requests to the same URL share one entry: a later put replaces
     * the earlier Call, and whichever finishes first removes the entry.
     */
    protected static HashMap<String, Call> calls = new HashMap<>();
    private final static CybezoCookieJar cookieJar = new CybezoCookieJar();
    final static Interceptor cybezoInterceptor = new CybezoInterceptor();

    /**
     * Sets the timeouts to 5 minutes for read, 1 minute for connect and 3 minutes for write;
     * connection retries follow waitForConnection.
     */
    private static OkHttpClient.Builder createClientBuilder(boolean waitForConnection) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder
                .cookieJar(cookieJar)
                .retryOnConnectionFailure(waitForConnection)
                .readTimeout(300_000, TimeUnit.MILLISECONDS)
                .connectTimeout(60_000, TimeUnit.MILLISECONDS)
                .writeTimeout(180_000, TimeUnit.MILLISECONDS);

        return builder;
    }


    /**
     * The client is built the first time getClient reads this field, because Java initializes a
     * nested class only on first use.
     */
    static class OkHttpClientBuilder {
        static OkHttpClient client = createClientBuilder(true)
                .proxySelector(ProxySelector.getDefault())
                .addInterceptor(cybezoInterceptor)
                .build();
    }

    public static OkHttpClient getClient() {
        return OkHttpClientBuilder.client;
    }

    public static Response get2(String url, Header commonHeader, Header... headers) throws IOException {
        // Always drops the call's map entry once the request finishes or fails.
        return getReleasingCall(url, true, commonHeader, headers);
    }

    /**
     * The call is registered under its URL while executing so cancelRequest can abort it; the
     * entry is dropped once the call finishes.
     */
    public static Response post2(String url, RequestBody body, Header commonHeader, Header... headers) throws IOException {
        Request.Builder builder = new Request.Builder()
                .tag(url)
                .url(url)
                .post(body);
        if (commonHeader != null) {
            builder.addHeader(commonHeader.getName(), commonHeader.getValue());
        }
        addHeaders(builder, headers);
        Call call = getClient().newCall(builder.build());
        synchronized (calls) {
            // The call is registered before execute so that a cancelRequest issued during the
            // blocking call can find it.
            calls.put(url, call);
        }
        try {
            return call.execute();
        } finally {
            synchronized (calls) {
                calls.remove(url);
            }
        }
    }

    /**
     * With releaseC false, the entry stays in calls after completion until cancelRequest(url)
     * removes it or another request to the same URL replaces it.
     */
    public static Response getReleasingCall(String url, boolean releaseC, Header commonHeader, Header... headers) throws IOException {
        Request.Builder builder = new Request.Builder()
                .tag(url)
                .url(url).get();
        if (commonHeader != null) {
            builder.addHeader(commonHeader.getName(), commonHeader.getValue());
        }
        addHeaders(builder, headers);
        Call call = getClient().newCall(builder.build());
        synchronized (calls) {
            calls.put(url, call);
        }
        try {
            return call.execute();
        } finally {
            if (releaseC) {
                synchronized (calls) {
                    calls.remove(url);
                }
            }
        }
    }

    public static void initCookies(Context context) {
        cookieJar.init(context);
    }

    public static void clearCookies(Context context) {
        cookieJar.clear(context);
        CookieManager cookieManager = CookieManager.getInstance();
        // API 21 and newer use the asynchronous removal methods with no callback, then flush;
        // older releases use the synchronous calls and a CookieSyncManager sync to persist the
        // removal.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            cookieManager.removeSessionCookies(null);
            cookieManager.removeAllCookies(null);
            cookieManager.flush();
        } else {
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();
            CookieSyncManager.createInstance(context);
            CookieSyncManager.getInstance().sync();
        }
    }

    public static void addDynamicHeaders(DynamicHeaders headers) {
        // Membership uses DynamicHeaders.equals, so registering the same instance twice keeps a
        // single entry.
        if (!dynamicHeaders.contains(headers))
            dynamicHeaders.add(headers);
    }

    public static void cancelRequest(String url) {
        synchronized (calls) {
            Call call = calls.get(url);
            if (call != null && !call.isCanceled()) {
                call.cancel();
            }
            // Removes the entry even when the call was missing or already canceled.
            calls.remove(url);
        }
    }

    private static void addHeaders(Request.Builder builder, Header... headers) {
        if (builder != null && headers != null && headers.length > 0) {
            for (Header header : headers) {
                // Null headers and those whose isValid is false are skipped; the common header
                // above is added without that check.
                if (header != null && header.isValid()) {
                    builder.addHeader(header.getName(), header.getValue());
                }
            }
        }
    }
}
