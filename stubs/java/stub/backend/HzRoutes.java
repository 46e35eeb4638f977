/*
 * Part of the backend stand-in (see BackendServer): the expert-consultation (HZ) server. Every
 * call is a signed JSON body {paramJsonStr, clientId, timestamp, nonce, sign} with
 * sign = MD5(clientId + timestamp + nonce + paramJsonStr + secret) and, except the token call, the
 * header "Authorization: Bearer <token>" that the token call gave the caller's phone. Replies are
 * {code, message, timestamp, data: {result}} as the HZ beans parse them.
 * Tables (seed stubs/data/hz.json): hz_hospitals, hz_depts, hz_experts (the HZ users, "doctor_<id>"
 * in the IM; onLineStatus "1" puts one in the rapid list), hz_applications (status flow
 * APPConst.HZ_START .. HZ_COMPLETE), hz_attachments (kind "apply" or "report", Base64 images).
 * A submitted application gets an IM group with the applicant and the expert and a rapid
 * consultation card from the applicant; invited experts join that group.
 */
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.qcloud.tuicore.util.APPConst;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import static stub.backend.AccountRoutes.string;

public class HzRoutes implements Routes {
    /** The app's registered client and the secret it shares with this server. */
    private static final String CLIENT_ID = "galvovex_doctor", SECRET = "galvovex-doctor-hz";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Map<String, String> STATUS_NAMES = Map.of(APPConst.HZ_START, "申请中", APPConst.HZ_WAIT, "待接诊",
            APPConst.HZ_CONSULTING, "会诊中", APPConst.HZ_PAUSE_CONSULT, "暂缓会诊", APPConst.HZ_REPORT, "待出报告",
            APPConst.HZ_COMPLETE, "已完成");

    interface Handler {
        /** The result of the call made by me (the caller's expert row, null for the token call). */
        JsonElement answer(JsonObject p, JsonObject me);
    }

    /** A refused call: the envelope's code and message. */
    static class Refused extends RuntimeException {
        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private Store store;

    @Override
    public void register(Router router, Store store) {
        this.store = store;
        add(router, APPConst.URL_HZ_GET_TOKEN, false, (p, me) -> {
            JsonObject user = store.find("hz_experts", "phone", string(p, "phone"));
            if (user == null) {
                throw new Refused(404, "该手机号未开通极速会诊");
            }
            user.addProperty("token", "hz-" + string(user, "userLid") + "-" + UUID.randomUUID().toString().replace("-", ""));
            JsonObject result = new JsonObject();
            result.add("token", user.get("token"));
            result.addProperty("tokenPrefix", "Bearer");
            return result;
        });
        add(router, APPConst.URL_HZ_GET_AUTH, true, (p, me) -> {
            JsonObject result = new JsonObject();
            result.add("userLid", me.get("userLid"));
            result.addProperty("appNum", String.valueOf(apps("appUserLid", me, APPConst.HZ_START + "," + APPConst.HZ_WAIT
                    + "," + APPConst.HZ_CONSULTING + "," + APPConst.HZ_PAUSE_CONSULT).size()));
            result.addProperty("conNum", String.valueOf(apps("conUserLid", me, APPConst.HZ_WAIT + ","
                    + APPConst.HZ_CONSULTING + "," + APPConst.HZ_PAUSE_CONSULT).size()));
            return result;
        });
        add(router, APPConst.URL_HZ_GET_HOSPITAL_LIST, true, (p, me) -> {
            List<JsonObject> rows = store.all("hz_hospitals", h -> !"con".equals(string(p, "type"))
                    || !store.all("hz_experts", e -> string(e, "hospitalLid").equals(string(h, "hospitalLid"))).isEmpty());
            return page(rows, p).get("rows");
        });
        add(router, APPConst.URL_HZ_GET_DEPT_LIST, true, (p, me) -> {
            JsonArray list = new JsonArray();
            store.all("hz_depts", d -> string(d, "hospitalLid").equals(string(p, "hospitalLid"))).forEach(list::add);
            return list;
        });
        add(router, APPConst.URL_HZ_GET_EXPERT_LIST, true, (p, me) -> page(experts(e ->
                string(e, "hospitalLid").equals(string(p, "hospitalLid")) && string(e, "deptLid").equals(string(p, "deptLid"))), p));
        add(router, APPConst.URL_HZ_GET_VIDEO_EXPERT_LIST, true, (p, me) -> page(experts(e -> "1".equals(string(e, "onLineStatus"))
                && !e.equals(me) && string(e, "userName").contains(string(p, "searchVal"))), p));
        add(router, APPConst.URL_HZ_GET_EXPERT_INFO, true, (p, me) -> {
            JsonObject expert = store.find("hz_experts", "userLid", string(p, "userLid"));
            if (expert == null) {
                throw new Refused(404, "专家不存在");
            }
            JsonObject result = expert(expert);
            result.add("userJobexper", expert.get("userJobexper"));
            return result;
        });
        add(router, APPConst.URL_HZ_SAVE_APPLY_INFO, true, this::saveApply);
        add(router, APPConst.URL_HZ_GET_APPLY_LIST, true, (p, me) -> page(rows(apps("appUserLid", me, string(p, "appStatus"))), p));
        add(router, APPConst.URL_HZ_GET_CONSULT_LIST, true, (p, me) -> page(rows(apps("conUserLid", me, string(p, "appStatus"))), p));
        add(router, APPConst.URL_HZ_GET_CONSULT_DETAIL, true, (p, me) -> {
            JsonObject app = app(p);
            if (!party(app, me) && member(app, me) == null) {
                throw new Refused(403, "无权查看该会诊");
            }
            JsonObject result = row(app);
            result.add("attachments", attachments(app, "apply"));
            result.add("reportAttachments", attachments(app, "report"));
            return result;
        });
        add(router, APPConst.URL_HZ_RECALL_APPLY, true, (p, me) -> {
            JsonObject app = own(p, me, "appUserLid", APPConst.HZ_WAIT, "当前状态不能撤回");
            app.addProperty("appStatus", APPConst.HZ_START);
            return result("0", "撤回成功");
        });
        add(router, APPConst.URL_HZ_DELETE_APPLY, true, (p, me) -> {
            JsonObject app = own(p, me, "appUserLid", APPConst.HZ_START, "当前状态不能删除");
            store.remove("hz_applications", app);
            store.all("hz_attachments", a -> string(a, "appLid").equals(string(app, "appLid"))).forEach(a -> store.remove("hz_attachments", a));
            return result("0", "删除成功");
        });
        add(router, APPConst.URL_HZ_UPDATE_RAPID_STATUS, true, (p, me) -> {
            boolean on = "1".equals(string(p, "onLineStatus"));
            me.addProperty("onLineStatus", on ? "1" : "0");
            return result("0", on ? "已开启极速会诊" : "已关闭极速会诊");
        });
        add(router, APPConst.URL_HZ_UPDATE_RAPID_APP_STATUS, true, this::updateStatus);
        add(router, APPConst.URL_HZ_UPLOAD_ATTACHMENT_FILE, true, (p, me) -> upload(p, me, "apply"));
        add(router, APPConst.URL_HZ_UPLOAD_REPORT_ATTACHMENT_FILE, true, (p, me) -> upload(p, me, "report"));
        add(router, APPConst.URL_HZ_LOOK_ATTACHMENT_FILE, true, (p, me) -> {
            JsonObject att = store.find("hz_attachments", "attachmentLid", string(p, "attachmentLid"));
            JsonObject app = att == null ? null : store.find("hz_applications", "appLid", string(att, "appLid"));
            if (att == null || (app == null ? !mine(att, me) : !party(app, me) && member(app, me) == null)) {
                throw new Refused(404, "附件不存在");
            }
            JsonObject result = new JsonObject();
            result.add("appLid", att.get("appLid"));
            result.add("groupId", app == null ? null : app.get("groupId"));
            result.add("attachmentType", att.get("attachmentType"));
            result.add("imageBase64", att.get("imageBase64"));
            return result;
        });
        add(router, APPConst.URL_HZ_DELETE_ATTACHMENT_FILE, true, (p, me) -> {
            int removed = 0;
            for (String lid : string(p, "attachmentLids").split(",")) {
                JsonObject att = store.find("hz_attachments", "attachmentLid", lid.trim());
                if (att != null && mine(att, me) && store.remove("hz_attachments", att)) {
                    removed++;
                }
            }
            return removed > 0 ? result("0", "删除成功") : result("1", "附件不存在");
        });
        add(router, APPConst.URL_HZ_SAVE_REPORT, true, (p, me) -> report(p, me, false));
        add(router, APPConst.URL_HZ_FINISH_REPORT, true, (p, me) -> report(p, me, true));
        add(router, APPConst.URL_HZ_ADD_GROUP_MEMBER, true, (p, me) -> {
            JsonObject app = app(p);
            String groupId = string(app, "groupId");
            if (groupId.isEmpty() || !groupId.equals(string(p, "groupId")) || member(app, me) == null) {
                throw new Refused(403, "无权邀请");
            }
            int added = 0;
            for (String im : string(p, "userIm").split(",")) {
                JsonObject expert = store.find("hz_experts", "userIm", im.trim());
                if (expert != null) {
                    ImRoutes.addMember(store, groupId, im.trim(), string(expert, "userName"));
                    added++;
                }
            }
            return added > 0 ? result("0", "邀请成功") : result("1", "未找到被邀请的专家");
        });
        add(router, APPConst.URL_HZ_SEND_MESSAGE, true, (p, me) -> {
            JsonObject app = app(p);
            if (string(app, "groupId").isEmpty() || member(app, me) == null) {
                throw new Refused(403, "无权发送");
            }
            ImRoutes.postMessage(store, string(app, "groupId"), string(me, "userIm"), string(p, "message"), null);
            return result("0", "发送成功");
        });
    }

    /** Checks clientId, signature and (when asked) the Bearer token, then answers in the HZ envelope. */
    private void add(Router router, String path, boolean token, Handler handler) {
        router.add("POST", path, req -> {
            String paramJsonStr = req.param("paramJsonStr") == null ? "" : req.param("paramJsonStr");
            JsonObject body = new JsonObject();
            try {
                if (!CLIENT_ID.equals(req.param("clientId"))
                        || !md5(CLIENT_ID + req.param("timestamp") + req.param("nonce") + paramJsonStr + SECRET).equals(req.param("sign"))) {
                    throw new Refused(402, "签名错误");
                }
                JsonObject me = null;
                if (token) {
                    String auth = req.header("Authorization");
                    me = auth == null || !auth.startsWith("Bearer ") ? null : store.find("hz_experts", "token", auth.substring(7));
                    if (me == null) {
                        throw new Refused(401, "token无效，请重新登录");
                    }
                }
                JsonObject p = paramJsonStr.isEmpty() ? new JsonObject() : JsonParser.parseString(paramJsonStr).getAsJsonObject();
                JsonElement result = handler.answer(p, me);
                JsonObject data = new JsonObject();
                data.add("result", result);
                body.addProperty("code", 200);
                // An operation's own message (shown by the app as its toast), else "Success".
                body.addProperty("message", result.isJsonObject() && result.getAsJsonObject().has("resMsg")
                        ? result.getAsJsonObject().get("resMsg").getAsString() : "Success");
                body.add("data", data);
            } catch (Refused e) {
                body.addProperty("code", e.code);
                body.addProperty("message", e.getMessage());
            }
            body.addProperty("timestamp", String.valueOf(System.currentTimeMillis()));
            return Res.json(200, body);
        });
    }

    private JsonElement saveApply(JsonObject p, JsonObject me) {
        String operate = string(p, "operate");
        JsonObject expert = store.find("hz_experts", "userLid", string(p, "conUserLid"));
        if (expert == null || expert.equals(me)) {
            throw new Refused(400, "请选择会诊专家");
        }
        String[][] required = {{"consultationPurpose", "会诊目的"}, {"patientName", "患者姓名"}, {"patientAge", "患者年龄"}};
        for (String[] field : required) {
            if (string(p, field[0]).isEmpty()) {
                throw new Refused(400, "请填写" + field[1]);
            }
        }
        JsonObject app;
        if (p.has("appLid")) {
            app = own(p, me, "appUserLid", APPConst.HZ_START, "当前状态不能修改");
        } else {
            app = new JsonObject();
            app.addProperty("appLid", "APP" + store.newId());
            app.add("appUserLid", me.get("userLid"));
            app.add("appUserIm", me.get("userIm"));
            store.insert("hz_applications", app);
            store.all("hz_attachments", a -> "apply".equals(string(a, "kind")) && string(a, "appLid").isEmpty()
                    && string(a, "fileTempUid").equals(string(p, "fileTempUid"))).forEach(a -> a.add("appLid", app.get("appLid")));
        }
        for (String field : new String[]{"consultationPurpose", "emergencyLevel", "patientName", "patientSex", "patientMobileTel",
                "idCardNo", "medicalInfoContent", "patientAge", "patientAddress"}) {
            app.addProperty(field, string(p, field));
        }
        app.add("conUserLid", expert.get("userLid"));
        app.add("conUserIm", expert.get("userIm"));
        app.add("conHospitalLid", expert.get("hospitalLid"));
        app.addProperty("conDeptLid", string(expert, "deptLid"));
        app.addProperty("appTime", LocalDateTime.now().format(TIME));
        app.addProperty("appStatus", "submit".equals(operate) ? APPConst.HZ_WAIT : APPConst.HZ_START);
        if ("submit".equals(operate)) {
            if (string(app, "groupId").isEmpty()) {
                app.addProperty("groupId", "TUIGroup" + UUID.randomUUID().toString().replace("-", ""));
            }
            ImRoutes.createGroup(store, string(app, "groupId"), "极速会诊-" + string(app, "patientName"), null)
                    .add("owner", me.get("userIm"));
            ImRoutes.addMember(store, string(app, "groupId"), string(me, "userIm"), string(me, "userName"));
            ImRoutes.addMember(store, string(app, "groupId"), string(expert, "userIm"), string(expert, "userName"));
            JsonObject card = new JsonObject();
            card.addProperty("businessID", "rapid_consultation");
            card.add("purpose", app.get("consultationPurpose"));
            card.add("summary", app.get("medicalInfoContent"));
            card.add("patient_name", app.get("patientName"));
            card.addProperty("sex", "1".equals(string(app, "patientSex")) ? "男" : "2".equals(string(app, "patientSex")) ? "女" : "未知");
            card.add("age", app.get("patientAge"));
            card.add("appLid", app.get("appLid"));
            ImRoutes.postMessage(store, string(app, "groupId"), string(me, "userIm"), card.toString(), "极速会诊");
        }
        JsonObject result = new JsonObject();
        result.add("appLid", app.get("appLid"));
        result.add("groupId", app.get("groupId"));
        return result;
    }

    /** The consulted expert moves an application along: accept, pause, or straight to the report. */
    private JsonElement updateStatus(JsonObject p, JsonObject me) {
        JsonObject app = app(p);
        if (!string(app, "conUserLid").equals(string(me, "userLid"))) {
            throw new Refused(403, "无权操作该会诊");
        }
        String from = string(app, "appStatus"), to = string(p, "appStatus");
        boolean open = Arrays.asList(APPConst.HZ_WAIT, APPConst.HZ_CONSULTING, APPConst.HZ_PAUSE_CONSULT).contains(from);
        boolean allowed = APPConst.HZ_CONSULTING.equals(to) ? open && !to.equals(from)
                : APPConst.HZ_PAUSE_CONSULT.equals(to) ? APPConst.HZ_CONSULTING.equals(from)
                : APPConst.HZ_REPORT.equals(to) && open;
        if (!allowed) {
            return result("1", "会诊当前为" + STATUS_NAMES.get(from) + "，不能改为" + STATUS_NAMES.getOrDefault(to, to));
        }
        if (string(app, "conTime").isEmpty() && APPConst.HZ_CONSULTING.equals(to)) {
            app.addProperty("conTime", LocalDateTime.now().format(TIME));
        }
        app.addProperty("appStatus", to);
        return result("0", "已" + STATUS_NAMES.get(to));
    }

    private JsonElement upload(JsonObject p, JsonObject me, String kind) {
        String file = string(p, "file");
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(file);
        } catch (IllegalArgumentException e) {
            bytes = new byte[0];
        }
        if (bytes.length == 0) {
            throw new Refused(400, "文件为空");
        }
        String appLid = string(p, "appLid");
        if ("report".equals(kind) || !appLid.isEmpty()) {
            JsonObject app = app(p);
            if (!string(app, "report".equals(kind) ? "conUserLid" : "appUserLid").equals(string(me, "userLid"))) {
                throw new Refused(403, "无权上传");
            }
        }
        JsonObject att = new JsonObject();
        att.addProperty("attachmentLid", "ATT" + store.newId());
        att.addProperty("appLid", appLid.isEmpty() ? null : appLid);
        att.addProperty("fileTempUid", string(p, "fileTempUid"));
        att.addProperty("kind", kind);
        att.add("owner", me.get("userLid"));
        att.addProperty("attachmentType", string(p, "attachmentType"));
        att.addProperty("attachmentName", att.get("attachmentLid").getAsString() + ".jpg");
        att.addProperty("attachmentSize", String.valueOf(bytes.length));
        att.addProperty("uploadDate", LocalDateTime.now().format(TIME));
        att.addProperty("imageBase64", file);
        store.insert("hz_attachments", att);
        // Every attachment of the application (or of the unsaved form) in upload order: the app
        // picks the row of a photo by its place on the screen.
        List<JsonObject> all = store.all("hz_attachments", a -> kind.equals(string(a, "kind")) && (appLid.isEmpty()
                ? string(a, "appLid").isEmpty() && string(a, "fileTempUid").equals(string(p, "fileTempUid"))
                : appLid.equals(string(a, "appLid"))));
        JsonArray rows = new JsonArray();
        for (JsonObject a : all) {
            JsonObject row = a.deepCopy();
            row.remove("imageBase64");
            rows.add(row);
        }
        JsonObject result = new JsonObject();
        result.add("rows", rows);
        return result;
    }

    private JsonElement report(JsonObject p, JsonObject me, boolean finish) {
        JsonObject app = app(p);
        if (!string(app, "conUserLid").equals(string(me, "userLid"))) {
            throw new Refused(403, "无权填写会诊意见");
        }
        if (!Arrays.asList(APPConst.HZ_CONSULTING, APPConst.HZ_PAUSE_CONSULT, APPConst.HZ_REPORT).contains(string(app, "appStatus"))) {
            return result("1", "会诊当前为" + STATUS_NAMES.get(string(app, "appStatus")) + "，不能填写会诊意见");
        }
        if (string(p, "consultationOpinions").isEmpty()) {
            return result("1", "会诊意见不能为空");
        }
        app.addProperty("consultationOpinions", string(p, "consultationOpinions"));
        app.addProperty("consultationRemarks", string(p, "consultationRemarks"));
        app.addProperty("appStatus", finish ? APPConst.HZ_COMPLETE : APPConst.HZ_REPORT);
        return result("0", finish ? "会诊意见已提交，会诊完成" : "会诊意见已保存");
    }

    /** The application named by appLid; refused when there is none. */
    private JsonObject app(JsonObject p) {
        JsonObject app = store.find("hz_applications", "appLid", string(p, "appLid"));
        if (app == null) {
            throw new Refused(404, "会诊申请不存在");
        }
        return app;
    }

    /** The application when me is its party named by field and it is in status; refused otherwise. */
    private JsonObject own(JsonObject p, JsonObject me, String field, String status, String wrongStatus) {
        JsonObject app = app(p);
        if (!string(app, field).equals(string(me, "userLid"))) {
            throw new Refused(403, "无权操作该会诊");
        }
        if (!status.equals(string(app, "appStatus"))) {
            throw new Refused(400, wrongStatus);
        }
        return app;
    }

    /** Whether me uploaded the attachment: the applicant of its application (the expert for a report), else its uploader. */
    private boolean mine(JsonObject att, JsonObject me) {
        JsonObject app = store.find("hz_applications", "appLid", string(att, "appLid"));
        String by = app == null ? string(att, "owner") : string(app, "report".equals(string(att, "kind")) ? "conUserLid" : "appUserLid");
        return by.equals(string(me, "userLid"));
    }

    private static boolean party(JsonObject app, JsonObject me) {
        String lid = string(me, "userLid");
        return lid.equals(string(app, "appUserLid")) || lid.equals(string(app, "conUserLid"));
    }

    /** me's membership of the application's IM group (an invited expert), or null. */
    private JsonObject member(JsonObject app, JsonObject me) {
        String groupId = string(app, "groupId");
        List<JsonObject> rows = store.all("im_members", m -> !groupId.isEmpty() && groupId.equals(string(m, "group_id"))
                && string(me, "userIm").equals(string(m, "user_id")));
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The applications where me is the party named by field, in one of the comma-joined statuses, newest first. */
    private List<JsonObject> apps(String field, JsonObject me, String statuses) {
        List<String> wanted = Arrays.asList(statuses.split(","));
        List<JsonObject> rows = store.all("hz_applications", a -> string(a, field).equals(string(me, "userLid"))
                && wanted.contains(string(a, "appStatus")));
        rows.sort(Comparator.comparing((JsonObject a) -> string(a, "appTime")).reversed());
        return rows;
    }

    /** An application as the list and detail beans read it, with the names of both parties. */
    private JsonObject row(JsonObject app) {
        JsonObject row = app.deepCopy();
        row.remove("fileTempUid");
        for (String side : new String[]{"app", "con"}) {
            JsonObject user = store.find("hz_experts", "userLid", string(app, side + "UserLid"));
            JsonObject e = user == null ? new JsonObject() : expert(user);
            row.add(side + "UserName", e.get("userName"));
            row.add(side + "HospitalLid", e.get("hospitalLid"));
            row.add(side + "HospitalName", e.get("hospitalName"));
            row.add(side + "DeptLid", e.get("deptLid"));
            row.add(side + "DeptName", e.get("deptName"));
        }
        row.addProperty("appStatusName", STATUS_NAMES.get(string(app, "appStatus")));
        LocalDateTime time = LocalDateTime.parse(string(app, "appTime"), TIME);
        row.addProperty("waitTime", String.valueOf(Math.max(0, Duration.between(time, LocalDateTime.now()).toMinutes())));
        return row;
    }

    private List<JsonObject> rows(List<JsonObject> apps) {
        List<JsonObject> rows = new ArrayList<>();
        apps.forEach(a -> rows.add(row(a)));
        return rows;
    }

    private JsonArray attachments(JsonObject app, String kind) {
        JsonArray list = new JsonArray();
        for (JsonObject a : store.all("hz_attachments", a -> kind.equals(string(a, "kind")) && string(a, "appLid").equals(string(app, "appLid")))) {
            JsonObject item = new JsonObject();
            for (String field : new String[]{"attachmentLid", "attachmentName", "attachmentSize", "attachmentType", "uploadDate"}) {
                item.add(field, a.get(field));
            }
            list.add(item);
        }
        return list;
    }

    /** The experts matching, as list rows with hospital and department names and the count waiting for each. */
    private List<JsonObject> experts(Predicate<JsonObject> filter) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject e : store.all("hz_experts", filter)) {
            JsonObject row = expert(e);
            row.add("userIm", e.get("userIm"));
            row.add("userDes", e.get("userDes"));
            row.add("userTitlesText", e.get("userTitlesText"));
            row.addProperty("waitNum", String.valueOf(apps("conUserLid", e, APPConst.HZ_WAIT).size()));
            list.add(row);
        }
        return list;
    }

    private JsonObject expert(JsonObject e) {
        JsonObject row = new JsonObject();
        for (String field : new String[]{"userLid", "userName", "userPhoto", "hospitalLid"}) {
            row.add(field, e.get(field));
        }
        row.addProperty("deptLid", string(e, "deptLid"));
        JsonObject hospital = store.find("hz_hospitals", "hospitalLid", string(e, "hospitalLid"));
        JsonObject dept = store.find("hz_depts", "deptLid", string(e, "deptLid"));
        row.add("hospitalName", hospital == null ? null : hospital.get("hospitalName"));
        row.add("deptName", dept == null ? null : dept.get("deptName"));
        return row;
    }

    /** {total (a string), rows} of page pageNum (from 1) of pageSize. */
    private static JsonObject page(List<JsonObject> rows, JsonObject p) {
        JsonObject page = AccountRoutes.page(rows, number(p, "pageNum", 1), number(p, "pageSize", 20));
        JsonObject result = new JsonObject();
        result.addProperty("total", String.valueOf(rows.size()));
        result.add("rows", page.get("result"));
        return result;
    }

    private static int number(JsonObject p, String field, int fallback) {
        try {
            return Integer.parseInt(string(p, field));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static JsonObject result(String resCode, String resMsg) {
        JsonObject result = new JsonObject();
        result.addProperty("resCode", resCode);
        result.addProperty("resMsg", resMsg);
        return result;
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
