// Stand-in server for the app's tests and start runner: every host the app names resolves to
// 127.0.0.1 (stubs/hosts); this answers them all on port 80, and over HTTPS on port 443, routing
// by the Host header.
package viva.stubserver;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * One server per JVM. Robolectric loads test classes once per sandbox, so the static methods
 * below always act on the copy of this class that the system class loader holds.
 * <p>
 * An area of the app adds its endpoints in a class of its own in this package that implements
 * {@link Area}: every such class is found and registered at start. State lives for one
 * start..stop: stop() and start() again begin from the data files. -Dstubserver.log=true prints
 * every request.
 */
public class StubServer {
    private static StubServer running;

    private final HttpServer http;
    private final HttpsServer https;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();
    private final Map<String, JsonElement> data = new ConcurrentHashMap<>();
    private final Users users = new Users(this);

    /** Starts the server unless it runs already. */
    public static void start() {
        jvm("startHere");
    }

    /** Stops it, freeing ports 80 and 443 and dropping every change made since start. */
    public static void stop() {
        jvm("stopHere");
    }

    /** How many requests came to path on host since start. */
    public static int hits(String host, String path) {
        return (Integer) jvm("hitsHere", host, path);
    }

    /** The login code last sent to a phone number (the message the user would get), or null. */
    public static String sentCode(String phone) {
        return (String) jvm("codeHere", phone);
    }

    private static Object jvm(String method, String... args) {
        try {
            Class<?> c = ClassLoader.getSystemClassLoader().loadClass(StubServer.class.getName());
            Class<?>[] types = new Class<?>[args.length];
            java.util.Arrays.fill(types, String.class);
            java.lang.reflect.Method m = c.getDeclaredMethod(method, types);
            m.setAccessible(true);
            return m.invoke(null, (Object[]) args);
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized void startHere() throws Exception {
        if (running == null) {
            running = new StubServer();
        }
    }

    private static synchronized void stopHere() {
        if (running != null) {
            running.http.stop(0);
            running.https.stop(0);
            running.pool.shutdownNow();
            running = null;
        }
    }

    private static synchronized Integer hitsHere(String host, String path) {
        AtomicInteger n = running == null ? null : running.hits.get(host + path);
        return n == null ? 0 : n.get();
    }

    private static synchronized String codeHere(String phone) {
        return running == null ? null : running.users.sentCode(phone);
    }

    private StubServer() throws Exception {
        for (String f : new File(StubServer.class.getResource("").toURI()).list()) {
            if (f.endsWith(".class") && !f.contains("$")) {
                Class<?> c = Class.forName("viva.stubserver." + f.substring(0, f.length() - 6));
                if (Area.class.isAssignableFrom(c) && !c.isInterface()) {
                    ((Area) c.getDeclaredConstructor().newInstance()).register(this);
                }
            }
        }
        http = bind(80);
        https = (HttpsServer) bind(443);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        for (HttpServer h : new HttpServer[] {http, https}) {
            h.createContext("/", this::serve);
            h.setExecutor(pool);
            h.start();
        }
    }

    /**
     * The HTTPS key and certificate: the keystore that the build makes (a self-signed certificate
     * for the HTTPS hosts) and that the test JVM trusts as its javax.net.ssl.trustStore.
     */
    private static SSLContext tls() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        return tls;
    }

    /** The port may be held for a while by another test run on this machine: wait for it. */
    private static HttpServer bind(int port) throws IOException, InterruptedException {
        InetSocketAddress address = new InetSocketAddress(System.getProperty("stubserver.ip", "127.0.0.1"), port);
        for (int i = 0; ; i++) {
            try {
                return port == 443 ? HttpsServer.create(address, 50) : HttpServer.create(address, 50);
            } catch (BindException e) {
                if (i == 0) {
                    System.err.println("stub server: port " + port + " is busy (another test run?), waiting");
                } else if (i >= 600) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
    }

    /** Answers path on host; a path ending in "/*" answers everything under it. */
    public void on(String host, String path, Route route) {
        routes.put(host + path, route);
    }

    public Users users() {
        return users;
    }

    /** A data file (stubs/server/data/NAME) as loaded at start; changes to it last until stop. */
    public JsonElement data(String name) {
        return data.computeIfAbsent(name, Json::load);
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req req = new Req(ex);
            hits.computeIfAbsent(req.host + req.path, k -> new AtomicInteger()).incrementAndGet();
            if (Boolean.getBoolean("stubserver.log")) {
                System.err.println("stub server: " + req.method + " " + req.host + ex.getRequestURI());
            }
            Route route = routes.get(req.host + req.path);
            for (String p = req.path; route == null && p.lastIndexOf('/') >= 0; ) {
                p = p.substring(0, p.lastIndexOf('/'));
                route = routes.get(req.host + p + "/*");
            }
            if (route == null) {
                System.err.println("stub server: nothing answers " + req.method + " " + req.host + req.path);
                reply = Reply.status(404);
            } else {
                reply = route.handle(req);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.status(500);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.bytes.length == 0 ? -1 : reply.bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(reply.bytes);
        }
    }
}
