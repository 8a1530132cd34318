/*
 * Stand-in for the app's backend, which is not available here. A small HTTP server on 127.0.0.1
 * (the JDK's com.sun.net.httpserver) that answers every request the app makes, computing each reply
 * from the request and from its state in memory (Store), which is seeded from stubs/seed.json or
 * the file named by the system property "stub.seed". It runs in-process: in tests and in the start
 * command, never in the app.
 *
 * Paths are the app's AppConfig paths (two of them start with "/", so requests may arrive as
 * "//waka/..."; repeated slashes are collapsed). Encrypted bodies (release mode) are decrypted with
 * the key that the app derives from the deviceId in its X-UserAgent header. Replies use the app's
 * envelope: code (0 = OK), message, displayType, timestamp, plus the payload's fields.
 */
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class StubServer {
    private static StubServer instance;

    private final Store store;
    private final List<Api> apis = new ArrayList<>();
    private final List<JsonObject> requestLog = new ArrayList<>();
    private HttpServer http;
    private int port;

    private StubServer(Store store) {
        this.store = store;
        apis.add(new AccountApi(store));
        apis.add(new HomeApi(store));
        apis.add(new CalendarApi(store));
        apis.add(new ActApi(store));
        apis.add(new BankApi(store));
        apis.add(new MarketApi(store));
    }

    /**
     * The server of this process, started on a free port the first time.
     */
    public static synchronized StubServer get() {
        if (instance == null) {
            instance = new StubServer(Store.fromSeed());
            instance.start(0);
        }
        return instance;
    }

    public Store store() {
        return store;
    }

    public int port() {
        return port;
    }

    /**
     * host:port, as AppConfig.setApiHost takes it
     */
    public String host() {
        return "127.0.0.1:" + port;
    }

    public String baseUrl() {
        return "http://" + host();
    }

    public synchronized boolean isRunning() {
        return http != null;
    }

    /**
     * Stops answering: connections to the port are refused until start().
     */
    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    /**
     * Starts again on the same port.
     */
    public synchronized void start() {
        if (http == null) {
            start(port);
        }
    }

    private void start(int wantedPort) {
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", wantedPort), 0);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server cannot listen on " + wantedPort, e);
        }
        port = http.getAddress().getPort();
        store.setBaseUrl(baseUrl());
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    /**
     * Each request answered since the last reset, oldest first: {method, path, query, body}, the
     * body decrypted
     */
    public synchronized List<JsonObject> requests() {
        return new ArrayList<>(requestLog);
    }

    /**
     * The requests answered on the path, oldest first
     */
    public synchronized List<JsonObject> requests(String path) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject request : requestLog) {
            if (request.get("path").getAsString().equals(path)) {
                found.add(request);
            }
        }
        return found;
    }

    /**
     * The last request answered on the path, or null
     */
    public JsonObject lastRequest(String path) {
        List<JsonObject> found = requests(path);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    /**
     * Back to the seed state, with no requests logged
     */
    public synchronized void reset() {
        store.reset();
        requestLog.clear();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Request request = Request.parse(exchange, readAll(exchange.getRequestBody()));
            synchronized (this) {
                requestLog.add(request.toJson());
            }
            Reply reply = null;
            for (Api api : apis) {
                reply = api.handle(request);
                if (reply != null) {
                    break;
                }
            }
            if (reply == null) {
                reply = Reply.json(404, Reply.error(404, "no such path: " + request.path));
            }
            send(exchange, reply);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, Reply.json(500, Reply.error(500, String.valueOf(e))));
        }
    }

    private static void send(HttpExchange exchange, Reply reply) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * One area of the API: answers the requests it knows, null for the others.
     */
    interface Api {
        Reply handle(Request request);
    }

    static class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(int status, JsonObject body) {
            return new Reply(status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
        }

        /**
         * code 0 with the payload's fields beside the envelope's
         */
        static Reply ok(JsonObject payload) {
            JsonObject body = envelope(0, "");
            for (String key : payload.keySet()) {
                body.add(key, payload.get(key));
            }
            return json(200, body);
        }

        /**
         * code 0 with the data under "obj", where the app's responses read it
         */
        static Reply obj(JsonElement obj) {
            JsonObject payload = new JsonObject();
            payload.add("obj", obj);
            return ok(payload);
        }

        static Reply ok() {
            return json(200, envelope(0, ""));
        }

        /**
         * A refusal the app shows as a toast (displayType 1).
         */
        static Reply fail(int code, String message) {
            return json(200, error(code, message));
        }

        static JsonObject error(int code, String message) {
            JsonObject body = envelope(code, message);
            body.addProperty("displayType", 1);
            return body;
        }

        static JsonObject envelope(int code, String message) {
            JsonObject body = new JsonObject();
            body.addProperty("code", code);
            body.addProperty("message", message);
            body.addProperty("displayType", -1);
            body.addProperty("timestamp", System.currentTimeMillis());
            return body;
        }
    }
}
