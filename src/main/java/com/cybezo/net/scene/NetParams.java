package com.cybezo.net.scene;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;

/**
 * One server call: a path relative to the server's address, where each ":name" segment is filled
 * from the parameter of that name, GET or POST, the parameters (the query of a GET, the JSON body
 * of a POST) and the class the answer is read into.
 */
public class NetParams<T> {
    private final String path;
    private final boolean post;
    private final Map<String, Object> params;
    private final Class<T> resultClass;

    private NetParams(Builder<T> builder) {
        path = builder.path;
        post = builder.post;
        params = builder.params;
        resultClass = builder.resultClass;
    }

    public static Builder<Object> builder() {
        return new Builder<>();
    }

    public boolean isPost() {
        return post;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public Class<T> getResultClass() {
        return resultClass;
    }

    /**
     * The full address under the given server address; a GET carries its parameters in the
     * query, each element of an array or collection under the same name.
     */
    public String getUrl(String serverUrl) {
        StringBuilder filled = new StringBuilder();
        for (String segment : path.split("/")) {
            if (filled.length() > 0) {
                filled.append('/');
            }
            filled.append(segment.startsWith(":") ? String.valueOf(params.get(segment.substring(1))) : segment);
        }
        HttpUrl.Builder url = HttpUrl.get(serverUrl).newBuilder(filled.toString());
        if (!post) {
            for (Map.Entry<String, Object> param : params.entrySet()) {
                Object value = param.getValue();
                if (value instanceof Collection) {
                    value = ((Collection<?>) value).toArray();
                }
                if (value != null && value.getClass().isArray()) {
                    for (int i = 0; i < Array.getLength(value); i++) {
                        url.addQueryParameter(param.getKey(), String.valueOf(Array.get(value, i)));
                    }
                } else if (value != null) {
                    url.addQueryParameter(param.getKey(), String.valueOf(value));
                }
            }
        }
        return url.build().toString();
    }

    public static class Builder<T> {
        private String path;
        private boolean post;
        private final Map<String, Object> params = new LinkedHashMap<>();
        private Class<T> resultClass;

        public Builder<T> url(String path) {
            this.path = path;
            return this;
        }

        public Builder<T> get() {
            post = false;
            return this;
        }

        public Builder<T> post() {
            post = true;
            return this;
        }

        public Builder<T> param(String name, Object value) {
            params.put(name, value);
            return this;
        }

        @SuppressWarnings("unchecked")
        public <R> Builder<R> result(Class<R> resultClass) {
            Builder<R> typed = (Builder<R>) this;
            typed.resultClass = resultClass;
            return typed;
        }

        public NetParams<T> build() {
            return new NetParams<>(this);
        }
    }
}
