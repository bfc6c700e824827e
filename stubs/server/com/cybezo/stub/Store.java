package com.cybezo.stub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The server stand-in's data, in memory, seeded from stubs/server/seed.json.
 */
public class Store {
    JsonObject enterprise;
    List<User> users;
    final transient Map<String, User> tokens = new ConcurrentHashMap<>();

    static class User {
        long id;
        String name;
        String login;
        String password;
        long enterprise_id;
    }

    static Store load() throws IOException {
        String seed = new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8);
        return new Gson().fromJson(seed, Store.class);
    }

    /**
     * A new token for the user of that login and password, or null.
     */
    synchronized String signIn(String login, String password) {
        for (User user : users) {
            if (user.login.equalsIgnoreCase(login) && user.password.equals(password)) {
                String token = UUID.randomUUID().toString();
                tokens.put(token, user);
                return token;
            }
        }
        return null;
    }
}
