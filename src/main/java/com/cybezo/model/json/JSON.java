package com.cybezo.model.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The app's JSON reading and writing, on Gson.
 */
public class JSON {
    private static final Gson gson = defaultGsonBuilder().create();

    public static GsonBuilder defaultGsonBuilder() {
        return new GsonBuilder();
    }

    public static <T> T parseObject(String text, Class<T> clazz) {
        return gson.fromJson(text, clazz);
    }

    public static String toJSONString(Object object) {
        return gson.toJson(object);
    }
}
