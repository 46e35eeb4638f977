/*
 * Part of the backend stand-in (see BackendServer): the consultations (orders) of the consultation
 * room and its chat. Table (seed stubs/data/chat.json):
 *   orders  the fields of tuichat.bean.OrderDetailBean.DataBean; status "03" waiting for the doctor's
 *           first reply (ImRoutes' send moves it to "04"), "04" in progress, "05" finished, "06"
 *           refunded; createdAt is epoch milliseconds as a string; image_list and pre_summary.pic_url
 *           hold paths on this server ("/files/images/…", see ReplyRoutes). Each order's IM group
 *           (im_groups, see ImRoutes) carries its consultation_no.
 */
package stub.backend;

import com.galvovex.doctor.utils.Const;
import com.google.gson.JsonObject;
import com.tencent.qcloud.tuicore.util.APPConst;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public class ChatRoutes implements Routes {
    private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    private static final Set<String> FINISHED = Set.of("05", "06");

    @Override
    public void register(Router router, Store store) {
        router.add("GET", APPConst.URL_GET_ORDER_DETAIL, req -> {
            if (AccountRoutes.doctor(store, req) == null) {
                return Res.fail(401, "登录已失效");
            }
            JsonObject order = order(store, req.param("consultation_no"));
            return order == null ? Res.fail(404, "咨询订单不存在") : Res.ok(withHost(order, "http://" + req.header("Host")));
        });

        // The doctor's consultations, newest first: status "1" in progress, "2" finished; a row's
        // conversation_no is the consultation's IM group.
        router.add("POST", APPConst.URL_GET_CONVERSATION_LIST, req -> {
            JsonObject doctor = AccountRoutes.doctor(store, req);
            if (doctor == null) {
                return Res.fail(401, "登录已失效");
            }
            String doctorId = AccountRoutes.string(doctor, "doctor_id");
            boolean finished = "2".equals(req.param("status"));
            List<JsonObject> orders = store.all("orders", row -> doctorId.equals(AccountRoutes.string(row, "doctor_id"))
                    && FINISHED.contains(AccountRoutes.string(row, "status")) == finished);
            orders.sort(Comparator.comparingLong((JsonObject row) -> Long.parseLong(AccountRoutes.string(row, "createdAt"))).reversed());
            JsonObject page = AccountRoutes.page(orders, req.intParam("pageCur", 1), req.intParam("pageSize", 20));
            com.google.gson.JsonArray rows = new com.google.gson.JsonArray();
            for (com.google.gson.JsonElement element : page.getAsJsonArray("result")) {
                JsonObject order = element.getAsJsonObject();
                JsonObject patient = order.getAsJsonObject("patient_info");
                JsonObject row = new JsonObject();
                row.addProperty("consultation_no", AccountRoutes.string(order, "consultation_no"));
                JsonObject group = store.find("im_groups", "consultation_no", AccountRoutes.string(order, "consultation_no"));
                row.addProperty("conversation_no", AccountRoutes.string(group != null ? group : order, group != null ? "group_id" : "consultation_no"));
                row.add("patient_name", patient.get("name"));
                row.add("patient_sex", patient.get("sex"));
                row.add("patient_age", patient.get("age"));
                row.addProperty("order_time", time(AccountRoutes.string(order, "createdAt"), "yyyy-MM-dd HH:mm"));
                row.add("business_type", order.get("business_type"));
                row.add("content", order.get("content"));
                row.add("status", order.get("status"));
                row.addProperty("isGroup", true);
                row.add("is_prescription", order.get("is_prescription"));
                row.add("is_notice_ih_receive", order.get("is_notice_ih_receive"));
                rows.add(row);
            }
            page.add("result", rows);
            return Res.ok(page);
        });

        // The hospital system (IH) takes the finished follow-up visit in, so a case can be written.
        router.add("POST", APPConst.URL_IH_SCHEDULE_RECEIVE, req -> {
            if (AccountRoutes.doctor(store, req) == null) {
                return Res.fail(401, "登录已失效");
            }
            JsonObject order = store.find("orders", "_id", req.param("consultation_id"));
            if (order == null) {
                return Res.fail(404, "咨询订单不存在");
            }
            if (!AccountRoutes.string(order, "visit_id").equals(req.param("visit_id"))
                    || !AccountRoutes.string(order, "schedule_id").equals(req.param("schedule_id"))) {
                return Res.fail(400, "就诊信息不一致，IH接诊失败");
            }
            order.addProperty("is_notice_ih_receive", true);
            return Res.ok(200, "IH接诊成功", null);
        });

        // The doctor refunds a live consultation: the order is refunded, the group gets the refund
        // message and the doctor leaves the group.
        router.add("POST", APPConst.URL_DOCTOR_WITHDRAWAL, req -> {
            JsonObject doctor = AccountRoutes.doctor(store, req);
            if (doctor == null) {
                return Res.fail(401, "登录已失效");
            }
            JsonObject order = order(store, req.param("consultation_no"));
            String reason = req.param("refund_reason");
            if (order == null || !AccountRoutes.string(doctor, "doctor_id").equals(AccountRoutes.string(order, "doctor_id"))) {
                return Res.fail(404, "咨询订单不存在");
            }
            if (reason == null || reason.trim().isEmpty()) {
                return Res.fail(400, "请选择退款原因");
            }
            if (FINISHED.contains(AccountRoutes.string(order, "status"))) {
                return Res.fail(400, "该咨询已结束，不能退款");
            }
            String now = String.valueOf(System.currentTimeMillis());
            order.addProperty("status", "06");
            order.addProperty("refund_reason", reason);
            order.addProperty("refund_time", time(now, "yyyy-MM-dd HH:mm:ss"));
            order.addProperty("updatedAt", now);
            JsonObject group = store.find("im_groups", "consultation_no", AccountRoutes.string(order, "consultation_no"));
            if (group != null) {
                String groupId = AccountRoutes.string(group, "group_id");
                String doctorUser = "doctor_" + AccountRoutes.string(doctor, "doctor_id");
                JsonObject payload = new JsonObject();
                payload.addProperty("businessID", Const.CUSTOM_TYPE_TUIKUAN);
                payload.addProperty("content", "医生已发起退款，退款金额￥" + AccountRoutes.string(order, "fee"));
                payload.addProperty("operation_time", time(now, "MM月dd日 HH:mm"));
                payload.addProperty("refund_time", time(now, "yyyy-MM-dd HH:mm:ss"));
                payload.addProperty("remarks", reason);
                ImRoutes.postMessage(store, groupId, doctorUser, payload.toString(), Const.CUSTOM_TYPE_TUIKUAN);
                store.all("im_members", row -> groupId.equals(AccountRoutes.string(row, "group_id"))
                        && doctorUser.equals(AccountRoutes.string(row, "user_id"))).forEach(row -> store.remove("im_members", row));
            }
            return Res.ok(200, "退款成功", null);
        });

        // Takes over the prescriptions IH holds for the visit; only a visit IH has received has any.
        router.add("POST", APPConst.URL_SYNC_PRESCRIPTION_FROM_IH, req -> {
            if (AccountRoutes.doctor(store, req) == null) {
                return Res.fail(401, "登录已失效");
            }
            JsonObject order = store.find("orders", "_id", req.param("consultation_id"));
            if (order == null) {
                return Res.fail(404, "咨询订单不存在");
            }
            if (!AccountRoutes.string(order, "org_code").equals(req.param("org_code"))) {
                return Res.fail(400, "机构编码不一致");
            }
            JsonObject data = new JsonObject();
            if (order.get("is_notice_ih_receive").getAsBoolean()) {
                order.addProperty("ih_synced_at", String.valueOf(System.currentTimeMillis()));
                data.addProperty("error_msg", "");
            } else {
                data.addProperty("error_msg", "IH尚未接诊该咨询，没有可同步的处方");
            }
            return Res.ok(data);
        });
    }

    /** The order of a consultation_no, or of the IM group ("consult_C…") that carries one. */
    static JsonObject order(Store store, String no) {
        JsonObject order = store.find("orders", "consultation_no", no);
        JsonObject group = order == null ? store.find("im_groups", "group_id", no) : null;
        return group == null ? order : store.find("orders", "consultation_no", AccountRoutes.string(group, "consultation_no"));
    }

    /** A copy of the order whose picture paths are URLs on the host. */
    private static JsonObject withHost(JsonObject order, String host) {
        JsonObject copy = order.deepCopy();
        com.google.gson.JsonArray images = new com.google.gson.JsonArray();
        copy.getAsJsonArray("image_list").forEach(path -> images.add(url(host, path.getAsString())));
        copy.add("image_list", images);
        JsonObject summary = copy.getAsJsonObject("pre_summary");
        List<String> pictures = new ArrayList<>();
        for (String path : AccountRoutes.string(summary, "pic_url").split("、")) {
            pictures.add(url(host, path));
        }
        summary.addProperty("pic_url", String.join("、", pictures));
        return copy;
    }

    private static String url(String host, String path) {
        return path.startsWith("/") ? host + path : path;
    }

    static String time(String millis, String pattern) {
        return DateTimeFormatter.ofPattern(pattern).withZone(ZONE).format(Instant.ofEpochMilli(Long.parseLong(millis)));
    }
}
