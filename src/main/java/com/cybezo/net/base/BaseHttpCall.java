package com.cybezo.net.base;

import com.cybezo.net.CybezoOkHttpClient;
import com.cybezo.net.Header;
import com.cybezo.net.NetworkException;

import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Plain GET and POST through the shared client. A status of 400 or more is thrown as the
 * NetworkException that the error body names.
 */
public class BaseHttpCall {

    public static ResponseBody executeGet(String url, Header... headers) throws IOException {
        return bodyOf(CybezoOkHttpClient.get2(url, null, headers));
    }

    public static ResponseBody executePost(String url, RequestBody body, Header... headers) throws IOException {
        return bodyOf(CybezoOkHttpClient.post2(url, body, null, headers));
    }

    private static ResponseBody bodyOf(Response response) throws IOException {
        if (response.code() < 400) {
            return response.body();
        }
        try {
            throw NetworkException.fromErrorBody(response.code(), response.body() != null ? response.body().string() : "");
        } finally {
            response.close();
        }
    }
}
