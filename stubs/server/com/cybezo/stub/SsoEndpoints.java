package com.cybezo.stub;

import com.google.gson.JsonObject;

/**
 * Sign-in and the signed-in user, with its enterprise.
 */
class SsoEndpoints {

    static void register(StubServer server, Store store) {
        server.openRoute("POST", "sso/login", call -> {
            String token = store.signIn(call.param("login"), call.param("password"));
            if (token == null) throw new StubServer.ApiError(400, "login_failed", "Wrong account or password");
            JsonObject answer = new JsonObject();
            answer.addProperty("token", token);
            return answer;
        });
        server.route("GET", "users/me", call -> {
            JsonObject user = call.user.deepCopy();
            user.remove("password");
            user.add("enterprise", store.find("enterprises", user.get("enterprise_id").getAsLong()));
            return user;
        });
    }
}
