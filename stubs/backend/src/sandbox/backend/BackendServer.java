// Stand-in for the app's REST backend (and its CRM host, mobile web host, file server and image
// host) on one local port: REST at "/", CRM at "/crm", mobile web at "/sandbox" (serves no pages),
// image host at "/image", file server at /plugins/fileServer/fileservice. In-memory state, seed
// data from stubs/backend/seed.json, XMPP accounts and pushes through the local XMPP server.
package sandbox.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public final class BackendServer {
    private final int requestedPort;
    private final int xmppPort;
    private HttpServer http;
    private Store store;
    private Router router;
    private FileApi files;
    private OrderApi orders;

    /** XMPP port from the system property sandbox.xmpp.port (default 5222). */
    public BackendServer(int port) {
        this(port, Integer.getInteger("sandbox.xmpp.port", 5222));
    }

    public BackendServer(int port, int xmppPort) {
        this.requestedPort = port;
        this.xmppPort = xmppPort;
    }

    /** Starts serving (port 0 = a free port) and returns the port. */
    public int start() throws Exception {
        System.setProperty("java.awt.headless", "true");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        int port = http.getAddress().getPort();
        String runTag = UUID.randomUUID().toString().substring(0, 6);
        Pusher push = new Pusher(System.getProperty("sandbox.xmpp.host", "127.0.0.1"), xmppPort,
                System.getProperty("sandbox.xmpp.domain", "localhost"), runTag);
        store = new Store(seedFile(), "http://127.0.0.1:" + port, push, runTag);
        router = new Router();
        AuthApi.register(router, store);
        PeopleApi.register(router, store);
        CompanyApi.register(router, store);
        FeedApi.register(router, store);
        ChatGroupApi.register(router, store);
        orders = OrderApi.register(router, store);
        AccountApi.register(router, store);
        MiscApi.register(router, store);
        files = FileApi.register(router, store);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-http");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        return port;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
    }

    /** The verify code last sent to this phone number or email (the stand-in sends no SMS or mail). */
    public static String lastCode(String phoneOrEmail) {
        return Store.CODES.get(phoneOrEmail.toLowerCase(Locale.ROOT));
    }

    /** A room order for a seed product, as the website would book it; returns the order id. */
    public int placeOrder(int userId, int productId) {
        synchronized (store) {
            store.user(userId);
            return Store.i(store.newOrder(userId, productId, new HashMap<>()).get("id"));
        }
    }

    /**
     * The website or payment side changed an order's status: stored, and a product_order (shop
     * = false) or shop event is pushed to the owner.
     */
    public void changeOrder(boolean shop, int orderId, String status) {
        synchronized (store) {
            orders.changeOrder(shop, orderId, status);
        }
    }

    /**
     * A new release of the app "xiehe" for the platform, as /apps lists it (url null: served under
     * /downloads); returns the version and url it replaces.
     */
    public String[] publishApp(String platform, String version, String url) {
        synchronized (store) {
            for (Map<String, Object> m : store.seedList("apps")) {
                if ("xiehe".equals(m.get("app")) && platform.equals(m.get("platform"))) {
                    String[] old = {Store.s(m.get("version")), Store.s(m.get("url"))};
                    m.put("version", version);
                    m.put("url", url != null ? url : store.base + "/downloads/xiehe-" + version
                            + ("android".equals(platform) ? ".apk" : ".ipa"));
                    return old;
                }
            }
            throw new IllegalArgumentException("no app for " + platform);
        }
    }

    /**
     * The operator published an announcement (the CRM's part): listed first, and an announcement
     * event is pushed to every user. Returns its id.
     */
    @SuppressWarnings("unchecked")
    public int announce(String title, String description) {
        synchronized (store) {
            List<Object> list = (List<Object>) store.seed.get("announcements");
            int id = list.size() + 1;
            list.add(0, Json.obj("id", id, "title", title, "description", description, "creation_date", Store.now()));
            for (Map<String, Object> u : store.users.all()) {
                store.push.event(Store.s(u.get("xmpp_username")), Json.obj("type", "annoucement", "id", id), null);
            }
            return id;
        }
    }

    /** Waits until the pushes queued so far have reached the XMPP server (or failed). */
    public void awaitPushes() {
        store.push.awaitPushes();
    }

    /** stubs/backend/seed.json from the project root (the working folder) or beside the sources. */
    private static Path seedFile() {
        String prop = System.getProperty("sandbox.backend.seed");
        for (String p : new String[] {prop, "stubs/backend/seed.json", "../seed.json", "seed.json"}) {
            if (p != null && Files.isRegularFile(Paths.get(p))) {
                return Paths.get(p);
            }
        }
        throw new IllegalStateException("seed.json not found (set -Dsandbox.backend.seed=<path>)");
    }

    private void serve(HttpExchange ex) throws IOException {
        Object result;
        Req r = null;
        try {
            Map<String, String> headers = new HashMap<>();
            ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(Locale.ROOT), v.isEmpty() ? "" : v.get(0)));
            String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            String override = headers.get("x-http-method-override");
            if ("POST".equals(method) && override != null) {
                method = override.toUpperCase(Locale.ROOT);
            }
            String path = ex.getRequestURI().getPath();
            r = new Req(method, path, ex.getRequestURI().getRawQuery(), headers, ex.getRequestBody().readAllBytes());
            result = handle(r, path);
        } catch (ApiError e) {
            result = e.body();
            if (r == null) {
                r = new Req("GET", "/", null, Map.of(), new byte[0]);
            }
            r.status = e.status;
            r.contentType = "application/json; charset=utf-8";
        } catch (Exception e) {
            boolean bad = e instanceof IllegalArgumentException || e instanceof ClassCastException;
            if (!bad) {
                e.printStackTrace();
            }
            result = new ApiError(bad ? 400 : 500, bad ? "bad_request" : "server_error", String.valueOf(e.getMessage())).body();
            r = new Req("GET", "/", null, Map.of(), new byte[0]);
            r.status = bad ? 400 : 500;
        }
        byte[] out;
        String type = r.contentType;
        if (result instanceof byte[]) {
            out = (byte[]) result;
        } else if (result instanceof String) {
            out = ((String) result).getBytes(StandardCharsets.UTF_8);
            type = "text/plain; charset=utf-8";
        } else {
            out = Json.write(result).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(r.status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Object handle(Req r, String path) throws Exception {
        if (path.equals("/sandbox") || path.startsWith("/sandbox/")) {
            throw new ApiError(404, "not_found", "the mobile web pages belong to the website and are not served here");
        }
        if (path.startsWith("/image/")) {
            if (!"GET".equals(r.method)) {
                throw new ApiError(405, "method_not_allowed", "the image host only serves GET");
            }
            synchronized (store) {
                return files.image(r, path.substring("/image/".length()));
            }
        }
        Router.Match m = router.find(r.method, path);
        if (m == null) {
            throw ApiError.notFound("endpoint " + r.method + " " + path);
        }
        r.vars = m.vars;
        synchronized (store) {
            String auth = r.header("authorization");
            Integer uid = auth != null && auth.startsWith("Bearer ") ? store.tokens.get(auth.substring(7).trim()) : null;
            r.user = uid == null ? null : store.users.get(uid);
            if (m.auth && r.user == null) {
                throw new ApiError(401, "invalid_token", "missing or bad token");
            }
            return m.handler.handle(r);
        }
    }

    /** Runs the backend: args[0] = port (default 8080), args[1] = XMPP port. Prints the port. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer s = args.length > 1 ? new BackendServer(port, Integer.parseInt(args[1])) : new BackendServer(port);
        System.out.println(s.start());
        System.out.flush();
        Thread.currentThread().join();
    }
}
