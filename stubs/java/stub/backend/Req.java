/* Part of the backend stand-in (see BackendServer): one request, its query, form or JSON body. */
package stub.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Req {
    public final String method;
    public final String path;
    public final Map<String, String> query;
    public final Map<String, String> form;
    /** The body when it is a JSON object, else an empty object. */
    public final JsonObject json;
    public final String body;
    public final Headers headers;
    /** What follows a prefix route's path, such as the id in "/doctor/" + id. */
    public String tail = "";

    Req(String method, URI uri, Headers headers, String body) {
        this.method = method.toUpperCase();
        this.path = uri.getRawPath();
        this.headers = headers;
        this.body = body;
        this.query = parse(uri.getRawQuery());
        JsonObject parsed = null;
        String type = headers.getFirst("Content-Type");
        if (body.trim().startsWith("{")) {
            try {
                JsonElement element = JsonParser.parseString(body);
                parsed = element.isJsonObject() ? element.getAsJsonObject() : null;
            } catch (RuntimeException ignored) {
                parsed = null;
            }
        }
        this.json = parsed == null ? new JsonObject() : parsed;
        this.form = parsed == null && (type == null || type.contains("form")) ? parse(body) : new LinkedHashMap<>();
    }

    private static Map<String, String> parse(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    /** A value from the query, the form or the JSON body, in that order; null when absent. */
    public String param(String name) {
        if (query.containsKey(name)) {
            return query.get(name);
        }
        if (form.containsKey(name)) {
            return form.get(name);
        }
        JsonElement element = json.get(name);
        if (element == null || element.isJsonNull()) {
            return null;
        }
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    public int intParam(String name, int fallback) {
        String value = param(name);
        try {
            return value == null || value.isEmpty() ? fallback : (int) Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public String header(String name) {
        return headers.getFirst(name);
    }
}
