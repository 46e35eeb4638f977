/*
 * Part of the backend stand-in (see BackendServer): diagnoses and hot words, clinics and wards,
 * inpatient cards, a patient's unpaid charges and prescription templates. Tables (seed
 * stubs/data/case.json):
 *   diagnoses               {_id, code, name, pinyin_code}
 *   hot_searches            {name, type, count}; a diagnosis search by name counts one up
 *   wards                   {code, name, type "2" clinic / "1" ward, sickroom (a ward's clinic name), org_code}
 *   inpatient_cards         written by the commit: the fields of tuichat.bean.InpatientCardDataBean.DataBean
 *   patient_costs           {patient_id (pid), visit_date, pay_status "0" unpaid / "1" paid, the fields of MedicineCostBean.DataBean}
 *   prescription_templates  {_id, doctor_id, dept_code, org_code, share_type "1" hospital / "2" department / "3" personal,
 *                            template_name, doctor_name, case_history, prescription_detail, updatedAt}
 * Orders (for the patient of a card) are ChatRoutes' table "orders".
 */
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.qcloud.tuicore.util.APPConst;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.List;

import static stub.backend.AccountRoutes.string;

public class CaseRoutes implements Routes {
    private static final String TEMPLATES = "prescription_templates";

    @Override
    public void register(Router router, Store store) {
        router.add("GET", APPConst.URL_GET_DIAGNOSE_LIST, authed(store, (req, doctor) -> {
            String name = value(req, "name"), code = value(req, "code");
            List<JsonObject> rows = store.all("diagnoses", row -> string(row, "code").startsWith(code)
                    && (string(row, "name").contains(name) || string(row, "pinyin_code").startsWith(name.toUpperCase())));
            if (!name.isEmpty() && !rows.isEmpty() && req.intParam("pageCur", 1) == 1) {
                JsonObject hot = store.all("hot_searches", row -> "diagnosis".equals(string(row, "type")) && name.equals(string(row, "name")))
                        .stream().findFirst().orElseGet(() -> store.insert("hot_searches", hotWord(name)));
                hot.addProperty("count", hot.get("count").getAsInt() + 1);
            }
            return Res.ok(AccountRoutes.page(rows, req.intParam("pageCur", 1), req.intParam("pageSize", 20)));
        }));
        router.add("GET", APPConst.URL_GET_HOT_SEARCH, authed(store, (req, doctor) -> {
            List<JsonObject> rows = store.all("hot_searches", row -> string(row, "type").equals(req.param("type")));
            rows.sort(Comparator.comparingInt((JsonObject row) -> row.get("count").getAsInt()).reversed());
            return Res.ok(AccountRoutes.page(rows, 1, req.intParam("num", 10)));
        }));
        router.add("GET", APPConst.URL_GET_WARD_LIST, authed(store, (req, doctor) -> {
            JsonArray data = new JsonArray();
            for (JsonObject row : store.all("wards", row -> string(row, "type").equals(req.param("type"))
                    && string(row, "org_code").equals(value(req, "org_code")) && string(row, "name").contains(value(req, "name"))
                    && (value(req, "sickroom").isEmpty() || string(row, "sickroom").equals(req.param("sickroom"))))) {
                JsonObject item = new JsonObject();
                item.add("code", row.get("code"));
                item.add("name", row.get("name"));
                data.add(item);
            }
            return Res.ok(data);
        }));

        router.add("GET", APPConst.URL_GET_INPATIENT_CARD, authed(store, (req, doctor) -> {
            String start = value(req, "start_date"), end = value(req, "end_date"), doctorCode = value(req, "visit_doctor_code");
            List<JsonObject> cards = store.all("inpatient_cards", row -> string(row, "pid").equals(req.param("pid"))
                    && string(row, "cancel_status").equals(value(req, "cancel_status"))
                    && string(row, "org_code").equals(req.header("org_code"))
                    && (doctorCode.isEmpty() || doctorCode.equals(string(row, "visit_doctor_code")))
                    && between(string(row, "apply_time"), start, end));
            cards.sort(Comparator.comparing((JsonObject row) -> string(row, "apply_time")).reversed());
            return Res.ok(array(cards));
        }));
        // One open card per consultation: a second commit for it changes that card.
        router.add("POST", APPConst.URL_COMMIT_INPATIENT_CARD, authed(store, (req, doctor) -> {
            JsonObject order = store.find("orders", "consultation_no", value(req, "consultation_no"));
            if (order == null || !string(order, "doctor_id").equals(string(doctor, "doctor_id"))) {
                return Res.fail(404, "咨询订单不存在");
            }
            JsonObject ward = store.all("wards", row -> "1".equals(string(row, "type")) && string(row, "code").equals(value(req, "ward_area_code")))
                    .stream().findFirst().orElse(null);
            if (ward == null || !string(ward, "sickroom").equals(value(req, "dept_name"))) {
                return Res.fail(400, "该病区不属于所选入院科室");
            }
            LocalDate plan;
            try {
                plan = LocalDate.parse(value(req, "plan_inpatient_date"), DateTimeFormatter.ofPattern("yyyy-M-d"));
            } catch (RuntimeException e) {
                return Res.fail(400, "计划入院日期格式不正确");
            }
            if (plan.isBefore(LocalDate.now())) {
                return Res.fail(400, "计划入院日期不能早于今天");
            }
            JsonObject patient = order.getAsJsonObject("patient_info");
            JsonObject card = store.all("inpatient_cards", row -> string(row, "consultation_no").equals(string(order, "consultation_no"))
                    && "N".equals(string(row, "cancel_status"))).stream().findFirst().orElse(null);
            boolean modify = card != null;
            if (!modify) {
                String id = store.newId();
                card = store.insert("inpatient_cards", new JsonObject());
                card.addProperty("inpatient_card_id", "ZY" + id);
                card.addProperty("ih_visit_id", "IH" + id);
                card.addProperty("status", 1);
                card.addProperty("cancel_status", "N");
                card.addProperty("consultation_no", string(order, "consultation_no"));
                card.addProperty("apply_time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
                card.add("pid", patient.get("pid"));
                card.add("patient_name", patient.get("name"));
                card.add("patient_age", patient.get("age"));
                card.add("patient_sex", patient.get("sex"));
                card.add("patient_phone", patient.get("phone"));
                card.addProperty("patient_card_type", "身份证");
                card.addProperty("patient_idcard", order.has("contact") ? string(order.getAsJsonObject("contact"), "idcard") : "");
            }
            for (String field : new String[]{"org_code", "pre_diagnosis_code", "pre_diagnosis_name", "supplement", "disease_level", "dept_code",
                    "dept_name", "ward_area", "ward_area_code", "vip", "visit_doctor_code", "visit_doctor_name", "visit_doctor_phone"}) {
                card.addProperty(field, value(req, field));
            }
            card.addProperty("plan_inpatient_date", plan.toString());
            card.addProperty("cash_pledge", new BigDecimal(value(req, "cash_pledge")).stripTrailingZeros().toPlainString());
            card.addProperty("duty_doctor_code", value(req, "visit_doctor_code"));
            return Res.ok(200, modify ? "住院证修改成功" : "住院证开具成功", card);
        }));
        router.add("POST", APPConst.URL_CANCEL_INPATIENT_CARD, authed(store, (req, doctor) -> {
            JsonObject card = store.find("inpatient_cards", "ih_visit_id", value(req, "ih_visit_id"));
            if (card == null || !string(card, "dept_code").equals(req.param("dept_code"))) {
                return Res.fail(404, "住院证不存在");
            }
            if (!"N".equals(string(card, "cancel_status"))) {
                return Res.fail(400, "住院证已撤销");
            }
            card.addProperty("cancel_status", "Y");
            card.addProperty("cancel_user", value(req, "operator"));
            return Res.ok("住院证已撤销");
        }));

        router.add("GET", APPConst.URL_GET_PATIENT_UNPAID_COST, authed(store, (req, doctor) -> {
            List<JsonObject> rows = store.all("patient_costs", row -> string(row, "patient_id").equals(req.param("pid"))
                    && "0".equals(string(row, "pay_status")) && string(row, "org_code").equals(req.header("org_code"))
                    && between(string(row, "visit_date"), value(req, "start_date"), value(req, "end_date")));
            return Res.ok(array(rows));
        }));

        router.add("POST", APPConst.URL_PRSCRIPTION_TEMPLATE, authed(store, (req, doctor) -> {
            if (value(req, "template_name").isEmpty() || value(req, "share_type").isEmpty()) {
                return Res.fail(400, "模板名称和共享类型不能为空");
            }
            JsonObject row = req.json.deepCopy();
            row.addProperty("_id", "tpl" + store.newId());
            row.add("doctor_id", doctor.get("doctor_id"));
            row.add("org_code", doctor.get("org_code"));
            row.addProperty("createdAt", Instant.now().toString());
            row.addProperty("updatedAt", Instant.now().toString());
            return Res.ok(store.insert(TEMPLATES, row));
        }));
        // share_type "3": the doctor's personal ones, "2": the department's, "": all the doctor may use.
        router.add("GET", APPConst.URL_PRSCRIPTION_TEMPLATE, authed(store, (req, doctor) -> {
            String share = value(req, "share_type");
            List<JsonObject> rows = store.all(TEMPLATES, row -> string(row, "template_name").contains(value(req, "template_name"))
                    && (share.isEmpty() || share.equals(string(row, "share_type"))) && visible(row, doctor));
            rows.sort(Comparator.comparing((JsonObject row) -> string(row, "updatedAt")).reversed());
            return Res.ok(AccountRoutes.page(rows, req.intParam("pageCur", 1), req.intParam("pageSize", 20)));
        }));
        for (String method : new String[]{"GET", "PUT", "DELETE"}) {
            router.add(method, APPConst.URL_PRSCRIPTION_TEMPLATE + "/", authed(store, (req, doctor) -> {
                JsonObject row = store.find(TEMPLATES, "_id", req.tail);
                if (row == null || !visible(row, doctor)) {
                    return Res.fail(404, "模板不存在");
                }
                if (method.equals("GET")) {
                    return Res.ok(row);
                }
                if (!string(row, "doctor_id").equals(string(doctor, "doctor_id"))) {
                    return Res.fail(403, "只能修改或删除自己的模板");
                }
                if (method.equals("DELETE")) {
                    store.remove(TEMPLATES, row);
                    JsonObject body = new JsonObject();
                    body.addProperty("code", 204);
                    body.addProperty("msg", "删除成功");
                    return Res.json(200, body);
                }
                for (String field : new String[]{"template_name", "case_history", "prescription_detail"}) {
                    if (req.json.has(field)) {
                        row.add(field, req.json.get(field));
                    }
                }
                row.addProperty("updatedAt", Instant.now().toString());
                return Res.ok(200, "修改成功", string(row, "_id"));
            }));
        }
    }

    interface Authed {
        Res handle(Req req, JsonObject doctor);
    }

    /** The handler for requests whose token names a doctor; others are refused. */
    private static Router.Handler authed(Store store, Authed handler) {
        return req -> {
            JsonObject doctor = AccountRoutes.doctor(store, req);
            return doctor == null ? Res.fail(401, "登录已失效") : handler.handle(req, doctor);
        };
    }

    /** Own templates, the department's (share "2") and the hospital's (share "1"). */
    private static boolean visible(JsonObject row, JsonObject doctor) {
        String share = string(row, "share_type");
        return string(row, "doctor_id").equals(string(doctor, "doctor_id"))
                || (string(row, "org_code").equals(string(doctor, "org_code"))
                && ("1".equals(share) || ("2".equals(share) && string(row, "dept_code").equals(string(doctor, "clinic_code")))));
    }

    /** Whether the date part (yyyy-MM-dd) of time lies in [start, end]; an empty bound is open. */
    private static boolean between(String time, String start, String end) {
        String day = time.length() >= 10 ? time.substring(0, 10) : time;
        return (start.isEmpty() || day.compareTo(start) >= 0) && (end.isEmpty() || day.compareTo(end) <= 0);
    }

    private static String value(Req req, String name) {
        String value = req.param(name);
        return value == null ? "" : value.trim();
    }

    private static JsonObject hotWord(String name) {
        JsonObject row = new JsonObject();
        row.addProperty("name", name);
        row.addProperty("type", "diagnosis");
        row.addProperty("count", 0);
        return row;
    }

    private static JsonArray array(List<JsonObject> rows) {
        JsonArray array = new JsonArray();
        rows.forEach(array::add);
        return array;
    }
}
