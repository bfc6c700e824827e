package com.cybezo.net;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the registered dynamic headers and, once signed in, the sign-in token to each request. A
 * header that the request already carries is left as it is.
 */
public class CybezoInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        for (DynamicHeaders dynamicHeaders : CybezoOkHttpClient.dynamicHeaders) {
            for (Header header : dynamicHeaders.headers) {
                if (header.isValid() && request.header(header.getName()) == null) {
                    builder.header(header.getName(), header.getValue());
                }
            }
        }
        String token = NetworkManager.getToken();
        if (token != null && request.header(NetworkManager.TOKEN_HEADER) == null) {
            builder.header(NetworkManager.TOKEN_HEADER, "Bearer " + token);
        }
        return chain.proceed(builder.build());
    }
}
