package com.cybezo.api;

import com.google.gson.Gson;

/**
 * Reads a server answer with a Gson of the caller's own, for answers that need more type adapters
 * than JSON's.
 */
public class GsonConvert {
    private final Gson gson;

    public GsonConvert(Gson gson) {
        this.gson = gson;
    }

    public <T> T convert(String text, Class<T> resultClass) {
        return gson.fromJson(text, resultClass);
    }
}
