/*
 * Stand-in for the app's HTTP JSON servers (the main server, the HZ expert-consultation server and
 * the ZZ referral servers) and for the IM service's storage. One JDK HttpServer on localhost, one
 * in-memory store seeded from stubs/data/*.json. Not the real servers: it answers each endpoint the
 * app calls from what was sent and what the store holds.
 */
package stub.backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class BackendServer {
    /** The one setting that points every server host of the app (and the IM stand-in) at a server. */
    public static final String SERVER_PROPERTY = "doctor.server";

    private static BackendServer running;

    public final Store store;
    private final Router router = new Router();
    private final HttpServer http;

    public BackendServer(int port) throws IOException {
        store = new Store(System.getProperty("doctor.seed", "stubs/data"));
        for (Routes routes : List.of(new AccountRoutes(), new ImRoutes(), new ChatRoutes(), new PrescriptionRoutes(),
                new CaseRoutes(), new HzRoutes(), new ZzRoutes(), new ReplyRoutes())) {
            routes.register(router, store);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", exchange -> {
            Res res;
            try (InputStream in = exchange.getRequestBody()) {
                Req req = new Req(exchange.getRequestMethod(), exchange.getRequestURI(), exchange.getRequestHeaders(),
                        new String(in.readAllBytes(), StandardCharsets.UTF_8));
                synchronized (store) {
                    res = router.handle(req);
                }
            } catch (RuntimeException e) {
                JsonObject body = new JsonObject();
                body.addProperty("code", 500);
                body.addProperty("msg", String.valueOf(e));
                res = new Res(500, body.toString(), "application/json");
            }
            byte[] bytes = res.body;
            exchange.getResponseHeaders().set("Content-Type", res.contentType);
            exchange.sendResponseHeaders(res.status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Starts the server once per JVM on a free port and points the setting at it. */
    public static synchronized BackendServer startOnce() throws IOException {
        if (running == null) {
            running = new BackendServer(0);
            System.setProperty(SERVER_PROPERTY, running.url());
        }
        return running;
    }

    public static void main(String[] args) throws Exception {
        BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("backend stand-in on " + server.url());
    }

    /** The routes added so far, for a reader of the logs. */
    public List<String> routes() {
        return new ArrayList<>(router.keys());
    }
}
