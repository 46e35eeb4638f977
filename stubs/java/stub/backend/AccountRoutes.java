/* Part of the backend stand-in (see BackendServer): login, agreements, the doctor's account and profile, app config. */
package stub.backend;

import com.galvovex.doctor.utils.Const;
import com.google.gson.JsonObject;
import com.tencent.qcloud.tuicore.util.APPConst;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class AccountRoutes implements Routes {
    @Override
    public void register(Router router, Store store) {
        router.add("GET", Const.URL_GET_AGREEMENT, req -> {
            JsonObject article = store.find("agreements", "name", req.param("name"));
            return article == null ? Res.fail(404, "未找到协议：" + req.param("name")) : Res.ok(article);
        });
        router.add("POST", Const.URL_LOGIN, req -> {
            JsonObject doctor = store.find("doctors", "phone", decode(req.param("phone")));
            if (doctor == null || !doctor.get("password").getAsString().equals(decode(req.param("password")))) {
                return Res.fail(2001, "手机号或密码错误");
            }
            String token = "token-" + doctor.get("doctor_id").getAsString() + "-" + store.newId();
            doctor.addProperty("token", token);
            doctor.addProperty("device_no", req.param("device_no"));
            JsonObject data = new JsonObject();
            for (String field : new String[]{"org_code", "idCard", "doctor_id", "token"}) {
                data.add(field, doctor.get(field));
            }
            return Res.ok(data);
        });
        router.add("GET", APPConst.URL_GET_IM_USER_SIGIN, req -> {
            JsonObject doctor = doctor(store, req);
            String userId = req.param("user_id");
            if (doctor == null || !("doctor_" + doctor.get("doctor_id").getAsString()).equals(userId)) {
                return Res.fail(401, "登录已失效");
            }
            JsonObject data = new JsonObject();
            data.addProperty("sdkappid", 1400000001);
            data.addProperty("userSig", "sig-" + userId + "-" + doctor.get("token").getAsString());
            return Res.ok(data);
        });
        router.add("GET", Const.URL_QUERY_DOCTOR_INFO, req -> {
            JsonObject doctor = store.find("doctors", "doctor_id", req.tail);
            if (doctor == null) {
                return Res.fail(2002, "医生不存在");
            }
            JsonObject data = doctor.deepCopy();
            data.remove("password");
            data.remove("token");
            return Res.ok(data);
        });
        router.add("GET", APPConst.URL_GET_CONFIG_INFO, req -> {
            JsonObject config = store.find("org_config", "org_code", req.param("org_code"));
            return config == null ? Res.fail(404, "机构不存在") : Res.ok(config);
        });
        router.add("GET", APPConst.URL_GET_COMMON_CONFIG_DATA_CONST, req -> {
            com.google.gson.JsonArray groups = new com.google.gson.JsonArray();
            store.all("config_dictionaries", row -> row.get("code").getAsString().equals(req.param("code"))).forEach(groups::add);
            return Res.ok(groups);
        });
        router.add("POST", APPConst.URL_GET_CONSULT_COUNT, req -> {
            String doctorId = req.param("doctor_id");
            String today = java.time.LocalDate.now().toString();
            java.util.List<JsonObject> orders = store.all("orders", row -> doctorId != null && doctorId.equals(string(row, "doctor_id")));
            JsonObject data = new JsonObject();
            data.addProperty("today_nums", orders.stream().filter(row -> string(row, "createdAt").startsWith(today)).count());
            data.addProperty("service_total", orders.size());
            return Res.ok(data);
        });
        router.add("GET", APPConst.URL_GET_UPDATE_INFO, req -> {
            JsonObject version = store.find("app_versions", "type", req.param("type"));
            return version == null ? Res.fail(404, "无版本信息") : Res.ok(version);
        });
    }

    /** {"total": n, "result": rows of the page} for pageCur (from 1) and pageSize. */
    public static JsonObject page(java.util.List<JsonObject> rows, int pageCur, int pageSize) {
        com.google.gson.JsonArray result = new com.google.gson.JsonArray();
        int from = Math.max(0, (pageCur - 1) * pageSize);
        for (int i = from; i < Math.min(rows.size(), from + pageSize); i++) {
            result.add(rows.get(i));
        }
        JsonObject data = new JsonObject();
        data.addProperty("total", rows.size());
        data.add("result", result);
        return data;
    }

    /** The doctor whose login token the request carries, or null. */
    public static JsonObject doctor(Store store, Req req) {
        String token = req.header("token");
        return token == null || token.isEmpty() ? null : store.find("doctors", "token", token);
    }

    /** The field as a string, "" when absent or null. */
    public static String string(JsonObject row, String field) {
        return row.has(field) && !row.get(field).isJsonNull() ? row.get(field).getAsString() : "";
    }

    static String decode(String base64) {
        try {
            return new String(Base64.getDecoder().decode(base64 == null ? "" : base64), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}
