package com.cybezo.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the file cloud's server, which cannot be had: a JDK HttpServer on 127.0.0.1 that
 * answers the app's calls from the in-memory Store; each *Endpoints class registers one area's calls. Every call but sign-in needs the token that
 * sign-in handed out ("Authorization: Bearer <token>"), else it answers 401. An error answers
 * {"errors":[{"code":"...","msg":"..."}]}, with what the error carries beside it, and a status of
 * 400 or more.
 */
public class StubServer {
    public final Store store;
    private final HttpServer server;
    private final List<Route> routes = new ArrayList<>();
    private final Gson gson = new Gson();

    interface Handler {
        Object handle(Call call) throws ApiError;
    }

    static class ApiError extends Exception {
        final int status;
        final String code;
        final JsonObject answer;

        ApiError(int status, String code, String msg) {
            this(status, code, msg, null);
        }

        /**
         * An error whose answer also carries the fields of answer.
         */
        ApiError(int status, String code, String msg, JsonObject answer) {
            super(msg);
            this.status = status;
            this.code = code;
            this.answer = answer;
        }
    }

    /**
     * One request: its path variables, its parameters (query and JSON body), its headers, its raw
     * body (the bytes of an upload) and its signed-in user.
     */
    static class Call {
        final Map<String, String> vars = new HashMap<>();
        final Map<String, String> query = new HashMap<>();
        JsonObject body = new JsonObject();
        byte[] raw = new byte[0];
        Headers headers = new Headers();
        JsonObject user;

        String header(String name) {
            return headers.getFirst(name);
        }

        String param(String name) {
            if (vars.containsKey(name)) return vars.get(name);
            if (query.containsKey(name)) return query.get(name);
            JsonElement value = body.get(name);
            return value == null || value.isJsonNull() ? null : value.getAsString();
        }
    }

    private static class Route {
        final String method;
        final String[] pattern;
        final boolean open;
        final Handler handler;

        Route(String method, String pattern, boolean open, Handler handler) {
            this.method = method;
            this.pattern = pattern.split("/");
            this.open = open;
            this.handler = handler;
        }

        boolean matches(String method, String[] path, Call call) {
            if (!this.method.equals(method) || path.length != pattern.length) return false;
            for (int i = 0; i < path.length; i++) {
                if (pattern[i].startsWith(":")) call.vars.put(pattern[i].substring(1), path[i]);
                else if (!pattern[i].equals(path[i])) return false;
            }
            return true;
        }
    }

    private StubServer(Store store) throws IOException {
        this.store = store;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        SsoEndpoints.register(this, store);
        FileEndpoints.register(this, store);
        TransferEndpoints.register(this, store);
        PeopleEndpoints.register(this, store);
        MessageEndpoints.register(this, store);
        SearchEndpoints.register(this, store);
        ProcessEndpoints.register(this, store);
        FolderListEndpoints.register(this, store);
    }

    /**
     * A call that needs a signed-in user.
     */
    void route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, false, handler));
    }

    /**
     * A call open without signing in.
     */
    void openRoute(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, true, handler));
    }

    public static StubServer start() throws IOException {
        StubServer stub = new StubServer(Store.load());
        stub.server.start();
        return stub;
    }

    /**
     * The address the app's "server_url" setting takes.
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            answer = dispatch(exchange);
        } catch (ApiError e) {
            status = e.status;
            Map<String, String> error = new HashMap<>();
            error.put("code", e.code);
            error.put("msg", e.getMessage());
            Map<String, Object> errors = new HashMap<>();
            errors.put("errors", new Object[]{error});
            if (e.answer != null) e.answer.entrySet().forEach(field -> errors.put(field.getKey(), field.getValue()));
            answer = errors;
        }
        byte[] bytes = answer instanceof byte[] ? (byte[]) answer : gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? "application/octet-stream" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object dispatch(HttpExchange exchange) throws IOException, ApiError {
        String[] path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (Route route : routes) {
            Call call = new Call();
            if (!route.matches(exchange.getRequestMethod(), path, call)) continue;
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    String[] kv = pair.split("=", 2);
                    call.query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            }
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
                call.raw = bytes.toByteArray();
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                String text = new String(call.raw, StandardCharsets.UTF_8);
                if (!text.isEmpty() && type != null && type.contains("json")) call.body = JsonParser.parseString(text).getAsJsonObject();
            }
            call.headers = exchange.getRequestHeaders();
            String auth = call.header("Authorization");
            call.user = auth != null && auth.startsWith("Bearer ") ? store.userOfToken(auth.substring(7)) : null;
            if (!route.open && call.user == null) throw new ApiError(401, "unauthorized", "Sign in first");
            try {
                return route.handler.handle(call);
            } catch (RuntimeException e) {
                throw new ApiError(500, "unknown", e.toString());
            }
        }
        throw new ApiError(404, "resource_not_found", "No such call");
    }
}
