package com.cybezo.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The server stand-in's data, in memory: named collections of JSON objects, each seeded from
 * stubs/server/seed/NAME.json (an array), with the field names the app reads. Objects are
 * changed in place; callers synchronize on the store for changes that span objects.
 */
public class Store {
    private final Map<String, List<JsonObject>> collections = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> tokens = new ConcurrentHashMap<>();

    static Store load() throws IOException {
        Store store = new Store();
        File[] files = new File("stubs/server/seed").listFiles();
        for (File file : files) {
            String name = file.getName().replaceFirst("\\.json$", "");
            JsonArray array = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
            for (JsonElement element : array) {
                store.list(name).add(element.getAsJsonObject());
            }
        }
        return store;
    }

    /**
     * The live list of a collection, created empty on first use.
     */
    public List<JsonObject> list(String collection) {
        return collections.computeIfAbsent(collection, name -> new ArrayList<>());
    }

    public JsonObject find(String collection, long id) {
        for (JsonObject object : list(collection)) {
            if (object.has("id") && object.get("id").getAsLong() == id) return object;
        }
        return null;
    }

    /**
     * Adds the object under the next free id of its collection, and returns it.
     */
    public synchronized JsonObject add(String collection, JsonObject object) {
        long id = 0;
        for (JsonObject one : list(collection)) {
            if (one.has("id")) id = Math.max(id, one.get("id").getAsLong());
        }
        object.addProperty("id", id + 1);
        list(collection).add(object);
        return object;
    }

    /**
     * A new token for the user of that login and password, or null.
     */
    synchronized String signIn(String login, String password) {
        for (JsonObject user : list("users")) {
            if (user.get("login").getAsString().equalsIgnoreCase(login) && user.get("password").getAsString().equals(password)) {
                String token = UUID.randomUUID().toString();
                tokens.put(token, user);
                return token;
            }
        }
        return null;
    }

    JsonObject userOfToken(String token) {
        return tokens.get(token);
    }
}
