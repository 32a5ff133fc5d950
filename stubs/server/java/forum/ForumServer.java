// Stand-in for the forum's HTTP server, used by the app's tests and start command.
// It serves the forum API from in-memory state on 127.0.0.1 (JDK HTTP server plus Gson): every answer is
// {"err","_time","data"}, pictures are served under /img/, and the outside sign-in pages under /oauth/.
package forum;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ForumServer {
    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final Api api;

    private ForumServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        store = new Store("http://127.0.0.1:" + http.getAddress().getPort());
        api = new Api(store);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "forum-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a freshly seeded server on 127.0.0.1; port 0 picks a free port. */
    public static ForumServer start(int port) {
        System.setProperty("java.awt.headless", "true");
        try {
            return new ForumServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() { return http.getAddress().getPort(); }

    public String baseUrl() { return store.base; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Port from args[0], else the system property forum.port, else 8765; runs until killed. */
    public static void main(String[] args) throws InterruptedException {
        ForumServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("forum.port", 8765));
        System.out.println(server.baseUrl());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Store.Img img;
            synchronized (store) {
                img = store.image(path);
            }
            if (img != null) {
                send(ex, 200, "image/" + (img.ext().equals("jpg") ? "jpeg" : img.ext()), img.data());
                return;
            }
            Req r = new Req(store);
            r.form(ex.getRequestURI().getRawQuery());
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                r.body(ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody().readAllBytes());
            }
            String err = "hapn.ok";
            Object data;
            synchronized (store) {
                try {
                    data = api.call(path, r);
                } catch (Api.Fail f) {
                    err = f.code;
                    data = new JsonObject();
                }
            }
            if (data instanceof String page) {
                send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            } else {
                int status = data == null ? 404 : 200;
                if (data == null) err = "hapn.u_notFound";
                send(ex, status, "application/json; charset=utf-8", envelope(err, data == null ? new JsonObject() : data));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", envelope("hapn.error", new JsonObject()));
        } finally {
            ex.close();
        }
    }

    private static byte[] envelope(String err, Object data) {
        return Api.GSON.toJson(Api.o("err", err, "_time", "" + Store.now(), "data", data)).getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
