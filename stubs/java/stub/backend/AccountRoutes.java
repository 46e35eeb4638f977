/*
 * Part of the backend stand-in (see BackendServer): login, agreements, the doctor's account and profile, app config.
 * Tables (seed stubs/data/account.json) besides doctors: captchas {captcha_key, code} (the picture codes shown),
 * sms_codes {sms_id, phone, sysid, code} (the SMS codes "sent"), evaluations {_id, doctor_id, patient_name, score,
 * content, createdAt "yyyy-MM-dd HH:mm:ss", is_show}, ywx_doctors {uid, open_id, process, phone, ...} (the doctors
 * synced to the CA platform), qrcodes {orgName, eventKey, ticket} (the personal QR codes asked for).
 */
package stub.backend;

import com.galvovex.doctor.utils.Const;
import com.google.gson.JsonObject;
import com.tencent.qcloud.tuicore.util.APPConst;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Registers the backend's account, agreement, config and evaluation routes on the router. Each
 * handler reads or changes rows of the shared Store and answers with Res.ok or a Res.fail code.
 * Login writes a fresh token on the doctor row, and later routes find the caller through the token
 * header (doctor), so login must come first. The SMS flows run in order: a picture captcha row,
 * then an SMS code row checked against it, then the reset or phone change that uses up the SMS
 * row. Login and reset take the phone and password Base64 encoded through decode.
 */
public class AccountRoutes implements Routes {
    @Override
    public void register(Router router, Store store) {
        router.add("GET", Const.URL_GET_AGREEMENT, req -> {
            // An unknown agreement name answers 404 with the name echoed in the message; a found
            // row goes back as stored.
            JsonObject article = store.find("agreements", "name", req.param("name"));
            return article == null ? Res.fail(404, "未找到协议：" + req.param("name")) : Res.ok(article);
        });
        router.add("POST", Const.URL_LOGIN, req -> {
            // Phone and password are compared only after decode. A wrong phone and a wrong
            // password give the same 2001 answer.
            JsonObject doctor = store.find("doctors", "phone", decode(req.param("phone")));
            if (doctor == null || !doctor.get("password").getAsString().equals(decode(req.param("password")))) {
                return Res.fail(2001, "手机号或密码错误");
            }
            // Each login builds the token from the doctor id plus a fresh store id, for example
            // token-12- followed by that id for doctor 12. Writing it over the old token ends any
            // earlier session, since doctor() finds rows only by the current token.
            String token = "token-" + doctor.get("doctor_id").getAsString() + "-" + store.newId();
            doctor.addProperty("token", token);
            doctor.addProperty("device_no", req.param("device_no"));
            JsonObject data = new JsonObject();
            // Only these four fields go back, so the password stays on the row; a field missing
            // from the row is sent as JSON null by JsonObject.add.
            for (String field : new String[]{"org_code", "idCard", "doctor_id", "token"}) {
                data.add(field, doctor.get(field));
            }
            return Res.ok(data);
        });
        router.add("GET", APPConst.URL_GET_IM_USER_SIGIN, req -> {
            JsonObject doctor = doctor(store, req);
            String userId = req.param("user_id");
            // A signature is given only for the caller's own IM id, which is doctor_ followed by
            // the doctor_id. Any other user_id, or a missing or stale token, answers 401.
            if (doctor == null || !("doctor_" + doctor.get("doctor_id").getAsString()).equals(userId)) {
                return Res.fail(401, "登录已失效");
            }
            JsonObject data = new JsonObject();
            // The app id is a fixed number. The userSig is built from the user id and the current
            // token, so it changes with every login.
            data.addProperty("sdkappid", 1400000001);
            data.addProperty("userSig", "sig-" + userId + "-" + doctor.get("token").getAsString());
            return Res.ok(data);
        });
        router.add("GET", Const.URL_QUERY_DOCTOR_INFO, req -> {
            // The doctor id is the rest of the path after the route (req.tail), and no token is
            // needed. The reply is a deep copy, so removing password and token leaves the stored
            // row intact.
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
            // Every config_dictionaries row whose code equals the code param goes back in one
            // array, which may be empty.
            store.all("config_dictionaries", row -> row.get("code").getAsString().equals(req.param("code"))).forEach(groups::add);
            return Res.ok(groups);
        });
        router.add("POST", APPConst.URL_GET_CONSULT_COUNT, req -> {
            String doctorId = req.param("doctor_id");
            // Today's epoch milliseconds and each order's createdAt go through ChatRoutes.time
            // with the same pattern, so both sides are compared as formatted day strings.
            String today = ChatRoutes.time(String.valueOf(System.currentTimeMillis()), "yyyy-MM-dd");
            // A missing doctor_id matches no order, so both counts are 0.
            java.util.List<JsonObject> orders = store.all("orders", row -> doctorId != null && doctorId.equals(string(row, "doctor_id")));
            JsonObject data = new JsonObject();
            data.addProperty("today_nums", orders.stream().filter(row -> today.equals(ChatRoutes.time(string(row, "createdAt"), "yyyy-MM-dd"))).count());
            data.addProperty("service_total", orders.size());
            return Res.ok(data);
        });
        router.add("GET", APPConst.URL_GET_UPDATE_INFO, req -> {
            JsonObject version = store.find("app_versions", "type", req.param("type"));
            return version == null ? Res.fail(404, "无版本信息") : Res.ok(version);
        });
        registerAccount(router, store);
        registerEvaluations(router, store);
    }

    private static final String CAPTCHA_CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ";
    /**
     * One SecureRandom serves both the captcha symbols and the SMS codes of every handler
     * registered by this object.
     */
    private final java.util.Random random = new java.security.SecureRandom();

    /** The picture code, the SMS codes and the account changes they allow. */
    private void registerAccount(Router router, Store store) {
        router.add("GET", APPConst.URL_GET_PIC_CAPTCHA, req -> {
            StringBuilder code = new StringBuilder();
            // Four symbols drawn from the 32, for example 7KQ3. The row keeps them under a new
            // captcha_key so the send-code route can check them.
            for (int i = 0; i < 4; i++) {
                code.append(CAPTCHA_CHARS.charAt(random.nextInt(CAPTCHA_CHARS.length())));
            }
            JsonObject captcha = new JsonObject();
            captcha.addProperty("captcha_key", "captcha-" + store.newId());
            captcha.addProperty("code", code.toString());
            store.insert("captchas", captcha);
            JsonObject data = new JsonObject();
            // The picture is an SVG whose only text is the code itself. The client receives it
            // under data, next to captcha_key.
            data.addProperty("data", "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"100\" height=\"40\">"
                    + "<text x=\"12\" y=\"30\" font-size=\"26\" fill=\"#3366CC\">" + code + "</text></svg>");
            data.add("captcha_key", captcha.get("captcha_key"));
            return Res.ok(data);
        });
        router.add("POST", APPConst.URL_SEND_CODE, req -> {
            JsonObject captcha = store.find("captchas", "captcha_key", req.param("captcha_key"));
            String sysid = req.param("sysid");
            // The captcha match ignores case. The captcha row is not removed here, so the same key
            // and code can request further SMS codes.
            if (captcha == null || !string(captcha, "code").equalsIgnoreCase(req.param("captcha"))) {
                return Res.fail(4001, "图片验证码错误");
            }
            // Only the forget-password and modify-phone kinds pass. The phone must belong to a
            // doctor, so for a phone change the code goes to the current number.
            if (!APPConst.TYPE_SMS_CODE_FOR_FORGET_PSW.equals(sysid) && !APPConst.TYPE_SMS_CODE_FOR_MODIFY_PHONE.equals(sysid)) {
                return Res.fail(4002, "短信类型错误");
            }
            if (store.find("doctors", "phone", req.param("phone")) == null) {
                return Res.fail(4003, "该手机号未注册");
            }
            JsonObject sms = new JsonObject();
            sms.addProperty("sms_id", store.newId());
            sms.addProperty("phone", req.param("phone"));
            sms.addProperty("sysid", sysid);
            // %04d keeps leading zeros: a draw of 42 becomes 0042. The code is only stored; the
            // reply carries just the sms_id.
            sms.addProperty("code", String.format("%04d", random.nextInt(10000)));
            store.insert("sms_codes", sms);
            return Res.ok(sms.get("sms_id"));
        });
        // A matching pair passes without removing the row, so the same sms_id and sms_code still
        // serve the reset or phone change that follows.
        router.add("GET", APPConst.URL_VERIFY_CODE, req -> sms(store, req) == null ? Res.fail(4004, "验证码错误") : Res.ok(null));
        router.add("POST", APPConst.URL_RESET_PSW, req -> {
            JsonObject sms = sms(store, req);
            String phone = decode(req.param("phone"));
            JsonObject doctor = store.find("doctors", "phone", phone);
            // The SMS row must belong to this same decoded phone and be of the forget-password
            // kind. Any mismatch gives the same 4004 as a wrong code.
            if (sms == null || doctor == null || !phone.equals(string(sms, "phone"))
                    || !APPConst.TYPE_SMS_CODE_FOR_FORGET_PSW.equals(string(sms, "sysid"))) {
                return Res.fail(4004, "验证码错误");
            }
            doctor.addProperty("password", decode(req.param("password")));
            // The SMS row is removed after use, so one code resets the password only once.
            store.remove("sms_codes", sms);
            return Res.ok(null);
        });
        router.add("POST", APPConst.URL_MODIFY_PSW, req -> {
            JsonObject doctor = doctor(store, req);
            if (doctor == null) {
                return Res.fail(401, "登录已失效");
            }
            if (!string(doctor, "password").equals(req.param("old_pwd"))) {
                return Res.fail(4006, "原密码错误");
            }
            doctor.addProperty("password", req.param("new_pwd"));
            return Res.ok(null);
        });
        // Answers true when any doctor already has the phone, the caller included; a caller
        // without a valid token gets 401 instead.
        router.add("GET", APPConst.URL_GET_PHONE_REGISTER_STATE, req -> doctor(store, req) == null
                ? Res.fail(401, "登录已失效") : Res.ok(store.find("doctors", "phone", req.param("phone")) != null));
        router.add("POST", APPConst.URL_MODIFY_PHONE_NUM, req -> {
            JsonObject doctor = doctor(store, req);
            JsonObject sms = sms(store, req);
            if (doctor == null) {
                return Res.fail(401, "登录已失效");
            }
            // The code must have been sent to the doctor's current phone as a modify-phone code;
            // the new number arrives separately in phone.
            if (sms == null || !string(doctor, "phone").equals(string(sms, "phone"))
                    || !APPConst.TYPE_SMS_CODE_FOR_MODIFY_PHONE.equals(string(sms, "sysid"))) {
                return Res.fail(4004, "验证码错误");
            }
            String phone = req.param("phone");
            // The new number must belong to no doctor, the caller included, so changing to one's
            // own number answers 4008.
            if (store.find("doctors", "phone", phone) != null) {
                return Res.fail(4008, "该手机号已被注册");
            }
            doctor.addProperty("phone", phone);
            // The SMS row is used up only when the change succeeds, so after a 4004 or 4008 it
            // stays for another try.
            store.remove("sms_codes", sms);
            return Res.ok(null);
        });
        router.add("POST", APPConst.URL_SYCN_DOCTOR, req -> {
            if (doctor(store, req) == null) {
                return Res.fail(401, "登录已失效");
            }
            String uid = req.param("uid");
            // A uid seen before reuses its row and keeps its open_id and process; a new uid gets a
            // fresh open_id and process 0.
            JsonObject synced = store.find("ywx_doctors", "uid", uid);
            if (synced == null) {
                synced = store.insert("ywx_doctors", new JsonObject());
                synced.addProperty("uid", uid);
                synced.addProperty("open_id", "ywx-" + store.newId());
                synced.addProperty("process", "0");
            }
            // These six fields are overwritten from the request on every call, and a missing param
            // stores JSON null.
            for (String field : new String[]{"org_code", "phone", "doctor_name", "dept_name", "uid_card_type", "doctor_id_type"}) {
                synced.addProperty(field, req.param(field));
            }
            JsonObject data = new JsonObject();
            for (String field : new String[]{"open_id", "process", "phone"}) {
                data.add(field, synced.get(field));
            }
            return Res.ok(data);
        });
        // Specialty and introduction wait for review (an empty one is left as it is), the online flag, the push device.
        router.add("PUT", APPConst.URL_DOCTOR_MODIFY_SPECIALTY, req -> {
            JsonObject doctor = doctor(store, req);
            // The path must name the caller's own doctor_id; another id answers 401, the same as a
            // bad token.
            if (doctor == null || !string(doctor, "doctor_id").equals(req.tail)) {
                return Res.fail(401, "登录已失效");
            }
            for (String field : new String[]{"specialty", "introduce"}) {
                String value = req.param(field);
                // A non-empty value lands only in verify_specialty or verify_introduce with
                // verify_state 1, leaving specialty and introduce unchanged. For example, sending
                // only specialty sets verify_specialty and the state.
                if (value != null && !value.isEmpty()) {
                    doctor.addProperty("verify_" + field, value);
                    doctor.addProperty("verify_state", 1);
                }
            }
            if (req.param("is_online") != null) {
                // Boolean.parseBoolean ignores case, so any text other than true is stored as
                // false.
                doctor.addProperty("is_online", Boolean.parseBoolean(req.param("is_online")));
            }
            if (req.param("device_no") != null) {
                doctor.addProperty("device_no", req.param("device_no"));
            }
            return Res.ok(null);
        });
    }

    /** The doctor's evaluations and the personal QR code. */
    private void registerEvaluations(Router router, Store store) {
        router.add("POST", APPConst.URL_GET_EVALUATE_LIST, req -> {
            if (doctor(store, req) == null) {
                return Res.fail(401, "登录已失效");
            }
            // Dates are compared as strings against createdAt in yyyy-MM-dd HH:mm:ss. A missing
            // start matches every row. The end gets a ~ appended, which sorts after digits, space
            // and colon, so an end_date naming a day still includes every time within that day; a
            // missing end becomes 9999~.
            String from = req.param("start_date") == null ? "" : req.param("start_date");
            String to = (req.param("end_date") == null ? "9999" : req.param("end_date")) + "~";
            // is_show filters only when given, comparing text. A stored JSON boolean reads as true
            // or false through string(), so is_show=true matches rows that the PUT route below
            // set.
            java.util.List<JsonObject> rows = store.all("evaluations", row -> string(row, "doctor_id").equals(req.param("doctor_id"))
                    && string(row, "createdAt").compareTo(from) >= 0 && string(row, "createdAt").compareTo(to) <= 0
                    && (req.param("is_show") == null || string(row, "is_show").equals(req.param("is_show"))));
            // Newest first: createdAt strings in this fixed format sort the same way as the times.
            rows.sort((a, b) -> string(b, "createdAt").compareTo(string(a, "createdAt")));
            // pageCur defaults to 1 and pageSize to 20.
            return Res.ok(page(rows, req.intParam("pageCur", 1), req.intParam("pageSize", 20)));
        });
        router.add("PUT", APPConst.URL_MODIFY_ONE_EVALUATE, req -> {
            JsonObject doctor = doctor(store, req);
            // The evaluation id is the rest of the path. An evaluation owned by another doctor
            // answers 404, just like a missing one.
            JsonObject evaluation = store.find("evaluations", "_id", req.tail);
            if (doctor == null) {
                return Res.fail(401, "登录已失效");
            }
            if (evaluation == null || !string(evaluation, "doctor_id").equals(string(doctor, "doctor_id"))) {
                return Res.fail(404, "评价不存在");
            }
            // Any value other than true, ignoring case, hides the evaluation.
            evaluation.addProperty("is_show", Boolean.parseBoolean(req.param("is_show")));
            return Res.ok(null);
        });
        router.add("GET", Const.URL_DOCTOR_QRCODE, req -> {
            String eventKey = req.param("eventKey");
            if (eventKey == null || eventKey.isEmpty()) {
                return Res.fail(400, "eventKey不能为空");
            }
            // No token is needed. Each request adds a new qrcodes row with a fresh ticket, even
            // for an eventKey asked for before.
            JsonObject qrcode = store.insert("qrcodes", new JsonObject());
            qrcode.addProperty("orgName", req.param("orgName"));
            qrcode.addProperty("eventKey", eventKey);
            qrcode.addProperty("ticket", "qr-" + store.newId());
            return Res.ok(qrcode);
        });
    }

    /** The SMS code row that the request's sms_id and sms_code name, or null. */
    private static JsonObject sms(Store store, Req req) {
        // Both sms_id and sms_code must match one row. Checking the row's phone and kind is left
        // to the calling route.
        JsonObject sms = store.find("sms_codes", "sms_id", req.param("sms_id"));
        return sms != null && string(sms, "code").equals(req.param("sms_code")) ? sms : null;
    }

    /** {"total": n, "result": rows of the page} for pageCur (from 1) and pageSize. */
    public static JsonObject page(java.util.List<JsonObject> rows, int pageCur, int pageSize) {
        com.google.gson.JsonArray result = new com.google.gson.JsonArray();
        // Pages count from 1: pageCur 3 with pageSize 20 takes rows 40 to 59. A pageCur of 0 or
        // less starts at row 0. A page past the end gives an empty result while total still counts
        // every row.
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
        // An absent or empty token header gives null without a lookup.
        return token == null || token.isEmpty() ? null : store.find("doctors", "token", token);
    }

    /** The field as a string, "" when absent or null. */
    public static String string(JsonObject row, String field) {
        // JSON numbers and booleans come back as their text, so a stored 12 reads as 12 and a
        // stored true as true.
        return row.has(field) && !row.get(field).isJsonNull() ? row.get(field).getAsString() : "";
    }

    /**
     * Malformed Base64 yields "" instead of an exception, and null is decoded as empty input, so
     * callers never get null back.
     */
    static String decode(String base64) {
        try {
            return new String(Base64.getDecoder().decode(base64 == null ? "" : base64), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}
