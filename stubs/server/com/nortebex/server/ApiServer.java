/*
 * Stand-in for the app's API server, which can't be had: a small working replacement on the JDK's
 * com.sun.net.httpserver, data kept in memory (Store), only the endpoints the app calls. It answers in the
 * envelope the app reads: {status, message, data} (the message also as "msg", which many screens read), status 2000000 when the call went well, else one of the
 * error codes ToastTool maps. Each area registers its endpoints from its own *Api class.
 * Run: java -cp target/test-classes:<gson.jar> com.nortebex.server.ApiServer [port]
 */
package com.nortebex.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class ApiServer {
    public static final int OK = 2000000;
    static final Gson GSON = new GsonBuilder().serializeNulls().setObjectToNumberStrategy(com.google.gson.ToNumberPolicy.LONG_OR_DOUBLE).create();

    /** An endpoint: returns the envelope's data, or throws ApiError. */
    public interface Route {
        Object handle(Req req) throws ApiError;
    }

    public static class ApiError extends Exception {
        final int status;

        public ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public final Store store = new Store();
    private final Map<String, Route> routes = new HashMap<String, Route>();
    private HttpServer http;

    /** Sets the endpoint's route; returns the one it had. */
    public Route route(String path, Route route) {
        return routes.put(path, route);
    }

    public ApiServer() {
        store.loadSeed(ApiServer.class.getResourceAsStream("/seed.json"));
        FileApi.register(this);
        AuthApi.register(this);
        ChatApi.register(this);
        ProfileApi.register(this);
        ActivityApi.register(this);
        WorkApi.register(this);
        ShakeApi.register(this);
        MineApi.register(this);
    }

    public ApiServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::serve);
        http.start();
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/res/")) {
                byte[] file = store.file(path.substring(5));
                send(ex, file == null ? 404 : 200, file == null ? new byte[0] : file, "application/octet-stream");
                return;
            }
            Route route = routes.get(path);
            if (route == null) {
                send(ex, 404, ("no endpoint " + path).getBytes("UTF-8"), "text/plain");
                return;
            }
            Map<String, Object> env = new LinkedHashMap<String, Object>();
            try {
                Object data;
                synchronized (store) {
                    data = route.handle(new Req(ex, store));
                }
                env.put("status", OK);
                env.put("message", "ok");
                env.put("data", data);
            } catch (ApiError e) {
                env.put("status", e.status);
                env.put("message", e.getMessage());
            }
            env.put("msg", env.get("message"));
            send(ex, 200, GSON.toJson(env).getBytes("UTF-8"), "application/json; charset=UTF-8");
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, String.valueOf(e).getBytes("UTF-8"), "text/plain");
        }
    }

    private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; )
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 9000);
        System.out.println("API server replacement on " + server.url());
    }
}
