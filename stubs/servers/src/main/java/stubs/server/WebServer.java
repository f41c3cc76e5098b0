/*
 * Stand-in for the game's web servers (games.example, news.example, newsfeed.example, rules.example,
 * sketchgame.example, gs1.gameserver.example), which cannot be had here. HTTP on 127.0.0.1:80 and
 * HTTPS on 127.0.0.1:443 with a self-signed certificate for those names; the run's hosts file maps
 * the names to 127.0.0.1 and its trust store trusts the certificate.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * One instance per JVM ({@link #startOnce()}). A request is answered by the path handler routed
 * for its host and path ({@link #route}), else by the page put for its URL ({@link #put}), else
 * 404. Pages answer every method (the app fetches some with POST). The {@link WebModule}s listed in
 * {@link Modules#WEB} put the default pages and routes.
 */
public final class WebServer {
    /** Key store with the certificate and key; system property stubs.keystore overrides the path. */
    public static final String KEYSTORE = "stubs/servers/tls/keystore.p12";
    public static final String KEYSTORE_PASSWORD = "standin";

    private static WebServer instance;

    private static final class Page {
        final String contentType;
        final byte[] body;

        Page(String contentType, byte[] body) {
            this.contentType = contentType;
            this.body = body;
        }
    }

    private final Map<String, Page> pages = new HashMap<>();
    private final Map<String, HttpHandler> routes = new HashMap<>();
    private final List<String> requests = new ArrayList<>();

    private WebServer() {
    }

    /** Starts both listeners the first time it is called; later calls return the running server. */
    public static synchronized WebServer startOnce() throws Exception {
        if (instance == null) {
            WebServer server = new WebServer();
            server.install();
            server.start();
            instance = server;
        }
        return instance;
    }

    /** Sets (or replaces) the page for a URL such as "https://games.example/sketchit_version"; the query is ignored. */
    public void put(String url, String contentType, String body) {
        put(url, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    public synchronized void put(String url, String contentType, byte[] body) {
        pages.put(key(url), new Page(contentType, body));
    }

    /** The page is gone: 404. */
    public synchronized void remove(String url) {
        pages.remove(key(url));
    }

    /**
     * A path handler for one host and path, e.g. ("gs1.gameserver.example", "/avatar.php"); it reads the query itself.
     * A path ending in "/" takes the files directly in that directory that have no route of their own.
     */
    public synchronized void route(String host, String path, HttpHandler handler) {
        routes.put(host.toLowerCase(Locale.ROOT) + path, handler);
    }

    /** "METHOD scheme://host/path?query" of every request so far, oldest first. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** For tests: forgets the requests and every change; the modules put their defaults again. */
    public synchronized void reset() {
        requests.clear();
        pages.clear();
        routes.clear();
        install();
    }

    private void install() {
        for (WebModule module : Modules.WEB) {
            module.install(this);
        }
    }

    private static String key(String url) {
        URI uri = URI.create(url);
        String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
        return uri.getHost().toLowerCase(Locale.ROOT) + path;
    }

    private void start() throws Exception {
        ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "web-stand-in");
                thread.setDaemon(true);
                return thread;
            }
        });
        HttpHandler dispatcher = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                dispatch(exchange);
            }
        };

        HttpServer http = HttpServer.create(new InetSocketAddress(StandIns.address(), 80), 50);
        http.createContext("/", dispatcher);
        http.setExecutor(executor);

        HttpsServer https = HttpsServer.create(new InetSocketAddress(StandIns.address(), 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", dispatcher);
        https.setExecutor(executor);

        http.start();
        https.start();
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = KEYSTORE_PASSWORD.toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stubs.keystore", KEYSTORE))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            if (host == null) {
                host = "";
            }
            int colon = host.lastIndexOf(':');
            if (colon > 0) {
                host = host.substring(0, colon);
            }
            host = host.toLowerCase(Locale.ROOT);
            URI uri = exchange.getRequestURI();
            String path = uri.getRawPath();
            String scheme = exchange instanceof HttpsExchange ? "https" : "http";

            HttpHandler handler;
            Page page;
            synchronized (this) {
                requests.add(exchange.getRequestMethod() + " " + scheme + "://" + host + path
                        + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : ""));
                handler = routes.get(host + path);
                if (handler == null) {
                    handler = routes.get(host + path.substring(0, path.lastIndexOf('/') + 1));
                }
                page = pages.get(host + path);
            }
            if (handler != null) {
                handler.handle(exchange);
                return;
            }
            drain(exchange);
            if (page == null) {
                send(exchange, 404, "text/plain; charset=utf-8", ("no page " + host + path).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, page.contentType, page.body);
            }
        } finally {
            exchange.close();
        }
    }

    /** Reads what the client posted (some clients wait until the body is taken). */
    public static byte[] drain(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    /** Answers with a status, a content type and a body (no body for HEAD). */
    public static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
