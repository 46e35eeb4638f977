/* Part of the backend stand-in (see BackendServer): one answer. */
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

public class Res {
    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    public final int status;
    public final byte[] body;
    public final String contentType;

    public Res(int status, byte[] body, String contentType) {
        this.status = status;
        this.body = body;
        this.contentType = contentType;
    }

    /** A text body, sent as UTF-8. */
    public Res(int status, String body, String contentType) {
        this(status, body.getBytes(StandardCharsets.UTF_8), contentType + "; charset=utf-8");
    }

    /** {"code": code, "msg": msg, "data": data} with HTTP status 200. */
    public static Res ok(int code, String msg, Object data) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("msg", msg);
        body.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return new Res(200, body.toString(), "application/json");
    }

    public static Res ok(Object data) {
        return ok(200, "success", data);
    }

    public static Res fail(int code, String msg) {
        return ok(code, msg, null);
    }

    public static Res json(int status, JsonElement body) {
        return new Res(status, body.toString(), "application/json");
    }
}
