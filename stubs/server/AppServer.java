// The replacement of the app's HTTP server, written for this project.
// JDK com.sun.net.httpserver on 127.0.0.1, an in-memory Store seeded from stubs/server/seed.json,
// and one dispatcher: /files/<key>, /Pages/<name>.html, the Qiniu form upload (POST /) and the
// API paths registered in the Router ("Controller/Action" = envelope A, "Common/x" = envelope B).
// Run alone: java -cp <classes>:<gson> server.AppServer [port]   (default 8056, from the repo root)
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class AppServer {

    public static final int DEFAULT_PORT = 8056;

    private static boolean started;

    private final Store store = new Store();
    private final Router router = new Router();
    private final UploadApi uploads;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private HttpServer http;

    private AppServer() throws IOException {
        store.loadSeed();
        uploads = new UploadApi(store);
        uploads.register(router);
        new MemberApi(store).register(router);
        new HomeApi(store).register(router);
        new PageApi(store).register(router);
        new ForumApi(store).register(router);
        new HomeAreaApi(store).register(router);
        new MineApi(store).register(router);
        new ShopApi(store).register(router);
        new UsmApi(store).register(router);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        new AppServer().start(port, false);
        System.out.println("AppServer listening on http://127.0.0.1:" + port + "/");
    }

    /**
     * For tests: starts the server on 127.0.0.1 at the given port once per JVM, with daemon threads. When the
     * port already answers (e.g. started from another class loader), that server is used.
     */
    public static synchronized void ensureStarted(int port) {
        if (started) {
            return;
        }
        if (!answers(port)) {
            try {
                new AppServer().start(port, true);
            } catch (BindException e) {
                // bound meanwhile by a server started from another class loader
            } catch (Exception e) {
                throw new IllegalStateException("cannot start the server", e);
            }
        }
        started = true;
    }

    private static boolean answers(int port) {
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress("127.0.0.1", port), 1000);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void start(int port, final boolean daemon) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        ExecutorService pool = Executors.newFixedThreadPool(8, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "app-server");
                t.setDaemon(daemon);
                return t;
            }
        });
        http.setExecutor(pool);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                dispatch(ex);
            }
        });
        // The dispatcher thread takes its daemon flag from the thread that starts it.
        final Exception[] failure = new Exception[1];
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    http.start();
                } catch (Exception e) {
                    failure[0] = e;
                }
            }
        });
        starter.setDaemon(daemon);
        starter.start();
        starter.join();
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    private void dispatch(HttpExchange ex) throws IOException {
        try {
            Request req = new Request(ex);
            String path = req.path;
            if (path.startsWith("files/")) {
                Store.StoredFile f = store.file(path.substring("files/".length()));
                if (f == null) {
                    send(ex, 404, "text/plain; charset=utf-8", "no such file".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, f.contentType, f.data);
                }
            } else if (path.startsWith("Pages/") && path.endsWith(".html")) {
                String name = path.substring("Pages/".length(), path.length() - ".html".length());
                Router.Page page = router.page(name);
                String html = page == null ? null : page.render(req);
                if (html == null) {
                    send(ex, 404, "text/html; charset=utf-8", PageApi.html("404", "没有这个页面").getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.isEmpty() && "POST".equals(req.method)) {
                Map<String, Object> answer = uploads.formUpload(req);
                int status = answer.containsKey("error") ? uploads.errorStatus(answer) : 200;
                ex.getResponseHeaders().set("X-Reqid", Long.toHexString(System.nanoTime()));
                sendJson(ex, status, answer);
            } else {
                Router.Endpoint endpoint = router.endpoint(path);
                if (endpoint == null) {
                    sendJson(ex, 404, error(path, "没有这个接口: " + path));
                } else {
                    sendJson(ex, 200, endpoint.handle(req));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendJson(ex, 500, error(ex.getRequestURI().getPath(), "服务器错误: " + e));
        } finally {
            ex.close();
        }
    }

    private static Map<String, Object> error(String path, String message) {
        if (path.startsWith("Common/") || path.startsWith("/Common/")) {
            return Envelope.b(-1, message, null);
        }
        return Envelope.a(-1, message);
    }

    private void sendJson(HttpExchange ex, int status, Map<String, Object> body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
