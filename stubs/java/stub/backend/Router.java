/* Part of the backend stand-in (see BackendServer): method and path to handler. */
package stub.backend;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class Router {
    public interface Handler {
        Res handle(Req req);
    }

    private final Map<String, Handler> exact = new LinkedHashMap<>();
    private final Map<String, Handler> prefixes = new LinkedHashMap<>();

    /** A path that ends with "/" also takes the paths below it; the rest is {@link Req#tail}. */
    public void add(String method, String path, Handler handler) {
        String key = method.toUpperCase() + " " + path;
        if (exact.putIfAbsent(key, handler) != null) {
            throw new IllegalStateException("route twice: " + key);
        }
        if (path.endsWith("/")) {
            prefixes.put(key, handler);
        }
    }

    Set<String> keys() {
        return exact.keySet();
    }

    Res handle(Req req) {
        Handler handler = exact.get(req.method + " " + req.path);
        if (handler == null) {
            String best = null;
            for (String key : prefixes.keySet()) {
                String prefix = key.substring(key.indexOf(' ') + 1);
                if (key.startsWith(req.method + " ") && req.path.startsWith(prefix)
                        && (best == null || prefix.length() > best.length())) {
                    best = prefix;
                    handler = prefixes.get(key);
                }
            }
            if (best != null) {
                req.tail = req.path.substring(best.length());
            }
        }
        if (handler == null) {
            JsonObject body = new JsonObject();
            body.addProperty("code", 404);
            body.addProperty("msg", "no route " + req.method + " " + req.path);
            return new Res(404, body.toString(), "application/json");
        }
        return handler.handle(req);
    }
}
