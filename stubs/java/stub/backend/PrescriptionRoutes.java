/*
 * Part of the backend stand-in (see BackendServer): medicines, prescriptions, case histories and CA
 * signing tasks. Tables (seed stubs/data/prescription.json):
 *   medicines           the fields of searchlist.MedicineDetailBean.DataBean.ResultBean; package_amount
 *                       package units (片) in one total unit (盒), dose_package_conversion_rate dose per
 *                       package unit
 *   medicine_inventory  {medicine_code, dept_code, medicine_quantity (total units), medicine_status "1"
 *                       usable, "2" stopped}
 *   frequencies         {code, name, frequency_days, frequency_times}
 *   ywx_doctors         the doctors synced to the CA platform (URL_SYCN_DOCTOR is AccountRoutes'); here
 *                       also auto_sign_end (epoch ms) once auto-sign is asked for, until the CA stand-in
 *                       stops it
 *   case_histories      one per consultation_id, with diagnosis_list, the stamp ca_image and createdAt
 *   prescriptions       the fields of bean.PrescribeDetailBean...PrescriptionOrderBean with their rows;
 *                       pay_status "0" unpaid, "1" paid; prescription_status "1" submitted, "2" signed,
 *                       "3" dispensed, "4" voided
 *   ca_sign_tasks       one per prescription: {unique_id, prescription_id, doctor_id, patient_name, sex,
 *                       age, createdAt, is_self_sign, origin_data (the prescription as written)}
 * A submitted prescription (or case) posts its card ("prescribe" / "case_history") into the
 * consultation's IM group as the doctor.
 */
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.qcloud.tuicore.util.APPConst;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import static stub.backend.AccountRoutes.string;

public class PrescriptionRoutes implements Routes {
    private static final long AUTO_SIGN_MS = 48L * 3600 * 1000;
    private static final String[] CASE_FIELDS = {"complaints", "present_history", "past_history", "allergy_history",
            "novel_epidemic_history", "pestis_epidemic_history", "advice", "deal_opinion"};

    @Override
    public void register(Router router, Store store) {
        router.add("GET", APPConst.URL_GET_CA_UNSIGN_LIST, authed(store, (req, doctor) -> {
            boolean signed = "true".equals(req.param("is_self_sign"));
            List<JsonObject> tasks = store.all("ca_sign_tasks", row -> string(row, "doctor_id").equals(string(doctor, "doctor_id"))
                    && row.get("is_self_sign").getAsBoolean() == signed);
            tasks.sort(Comparator.comparingLong((JsonObject row) -> row.get("createdAt").getAsLong()).reversed());
            return Res.ok(AccountRoutes.page(tasks, req.intParam("pageCur", 1), req.intParam("pageSize", 20)));
        }));

        router.add("PUT", APPConst.URL_MODIFY_CA_SIGN_STATUS, authed(store, (req, doctor) -> {
            List<JsonObject> tasks = new ArrayList<>();
            for (JsonElement info : array(req.json, "ca_prescription_info")) {
                JsonObject task = store.find("ca_sign_tasks", "unique_id", string(info.getAsJsonObject(), "unique_id"));
                if (task == null || !string(task, "doctor_id").equals(string(doctor, "doctor_id"))) {
                    return Res.fail(404, "签名任务不存在");
                }
                tasks.add(task);
            }
            if (tasks.isEmpty()) {
                return Res.fail(400, "没有要修改的签名");
            }
            for (int i = 0; i < tasks.size(); i++) {
                sign(store, tasks.get(i), bool(array(req.json, "ca_prescription_info").get(i).getAsJsonObject(), "is_self_sign"));
            }
            return Res.ok(200, "已签名" + tasks.size() + "张处方", null);
        }));

        router.add("POST", APPConst.URL_SYCN_DOCTOR_SEARCH, authed(store, (req, doctor) -> {
            JsonObject synced = store.find("ywx_doctors", "phone", req.param("phone"));
            if (synced == null || !string(synced, "org_code").equals(req.param("org_code"))) {
                return Res.fail(404, "医生尚未同步到医网信");
            }
            JsonObject data = new JsonObject();
            for (String field : new String[]{"open_id", "process", "phone"}) {
                data.add(field, synced.get(field));
            }
            return Res.ok(data);
        }));

        router.add("POST", APPConst.URL_REQUEST_AUTO_SIGN, authed(store, (req, doctor) -> {
            JsonObject synced = store.find("ywx_doctors", "open_id", req.param("open_id"));
            if (synced == null || !string(synced, "phone").equals(string(doctor, "phone"))) {
                return Res.fail(404, "医网信用户不存在");
            }
            synced.addProperty("auto_sign_end", System.currentTimeMillis() + AUTO_SIGN_MS);
            return Res.ok(synced);
        }));

        // The CA service host (DoctorUrl's base): the CA stand-in's stopSignAuto ends auto-sign here.
        router.add("POST", "/ywx/stop_sign_auto", req -> {
            JsonObject synced = store.find("ywx_doctors", "phone", req.param("phone"));
            if (synced == null) {
                return Res.fail(404, "医网信用户不存在");
            }
            synced.remove("auto_sign_end");
            return Res.ok(synced);
        });

        router.add("GET", APPConst.URL_GET_MEDICINE_LIST, authed(store, (req, doctor) -> {
            String name = req.param("name") == null ? "" : req.param("name").trim();
            String code = req.param("code") == null ? "" : req.param("code");
            List<JsonObject> rows = store.all("medicines", row -> row.get("enabled").getAsBoolean()
                    && (code.isEmpty() || code.equals(string(row, "medicine_code")))
                    && (string(row, "medicine_name").contains(name) || string(row, "pinyin_code").contains(name.toUpperCase())));
            return Res.ok(AccountRoutes.page(rows, req.intParam("pageCur", 1), req.intParam("pageSize", 20)));
        }));

        router.add("POST", APPConst.URL_GET_PRESCRIPTION_MEDICINE_INVENTORY, authed(store, (req, doctor) -> {
            JsonObject medicine = store.find("medicines", "medicine_code", req.param("medicine_code"));
            if (medicine == null) {
                return Res.fail(404, "药品不存在");
            }
            JsonObject stock = inventory(store, req.param("medicine_code"), req.param("dept_code"));
            JsonObject data = new JsonObject();
            data.addProperty("medicine_code", req.param("medicine_code"));
            data.addProperty("medicine_status", stock == null ? "0" : string(stock, "medicine_status"));
            data.addProperty("medicine_quantity", stock == null ? "0" : string(stock, "medicine_quantity"));
            data.addProperty("medicine_price", string(medicine, "price"));
            JsonObject his = new JsonObject();
            his.addProperty("code", 200);
            his.add("data", data);
            return Res.ok(his);
        }));

        router.add("GET", APPConst.URL_GET_FREQUENCY_LIST, authed(store, (req, doctor) ->
                Res.ok(AccountRoutes.page(store.all("frequencies", row -> true), req.intParam("pageCur", 1), req.intParam("pageSize", 20)))));

        // Total units for the course: takes = days * times / frequency_days (rounded up), each take in
        // package units, whole total units (boxes) rounded up.
        router.add("POST", APPConst.URL_GET_PRESCRIPTION_MEDICINE_AMOUNT, authed(store, (req, doctor) -> {
            JsonObject medicine = store.find("medicines", "_id", req.param("medicine_id"));
            if (medicine == null) {
                return Res.fail(404, "药品不存在");
            }
            double times = number(req.param("frequency_times")), days = number(req.param("frequency_days"));
            double unitAmount = number(req.param("unit_amount"));
            int useDays = req.intParam("use_medicine_day", 0);
            if (times <= 0 || days <= 0 || unitAmount <= 0 || useDays <= 0) {
                return Res.fail(400, "请填写用量、频次和天数");
            }
            double rate = medicine.get("dose_package_conversion_rate").getAsDouble();
            boolean byDose = req.param("package_unit_code") == null || req.param("package_unit_code").isEmpty();
            double packages = (byDose ? unitAmount / rate : unitAmount) * Math.ceil(useDays * times / days);
            int packageAmount = medicine.get("package_amount").getAsInt();
            JsonObject data = req.json.deepCopy();
            data.addProperty("medicine_amount", (int) Math.ceil(packages / packageAmount - 1e-9));
            data.addProperty("dose_package_conversion_rate", rate);
            data.addProperty("package_amount", packageAmount);
            return Res.ok(data);
        }));

        router.add("POST", APPConst.URL_POST_PRESCRIPTION, authed(store, (req, doctor) -> {
            JsonObject order = store.find("orders", "_id", req.param("consultation_id"));
            if (order == null || !string(order, "doctor_id").equals(string(doctor, "doctor_id"))) {
                return Res.fail(404, "问诊单不存在");
            }
            JsonObject history = req.json.has("case_history") ? req.json.getAsJsonObject("case_history") : new JsonObject();
            String refused = array(history, "diagnosis_list").size() == 0 ? "请填写诊断"
                    : string(history, "complaints").isEmpty() ? "请填写主诉"
                    : string(req.json, "ca_image").isEmpty() ? "医生签名为空，请设置电子签名"
                    : req.json.get("is_open_medicine").getAsBoolean() && array(req.json, "prescription_detail").size() == 0 ? "请至少开一种药品"
                    : stockProblem(store, array(req.json, "prescription_detail"), doctor);
            if (refused != null) {
                return Res.fail(400, refused);
            }
            JsonObject saved = store.find("case_histories", "consultation_id", string(order, "_id"));
            if (saved == null) {
                saved = store.insert("case_histories", new JsonObject());
                saved.addProperty("_id", "case_" + store.newId());
            }
            saveCase(saved, history, order, doctor, string(req.json, "ca_image"));
            List<JsonObject> created = create(store, order, doctor, array(req.json, "prescription_detail"));
            order.addProperty("is_prescription", true);
            postCard(store, order, doctor, saved, created);
            JsonArray ids = new JsonArray();
            created.forEach(p -> ids.add(string(p, "_id")));
            JsonObject data = new JsonObject();
            data.addProperty("case_id", string(saved, "_id"));
            data.add("prescription_ids", ids);
            return Res.ok(200, created.isEmpty() ? "病历已提交" : "处方已开具，共" + created.size() + "张", data);
        }));

        // Rows with a prescription_id change (or, with is_delete, leave) their prescription, which is
        // then submitted again and must be signed again; new rows make new prescriptions.
        router.add("PUT", APPConst.URL_UPDATE_PRESCRIPTION, authed(store, (req, doctor) -> {
            JsonObject history = req.json.has("case_history") ? req.json.getAsJsonObject("case_history") : new JsonObject();
            JsonObject saved = store.find("case_histories", "_id", string(history, "_id"));
            JsonObject order = saved == null ? null : store.find("orders", "_id", string(saved, "consultation_id"));
            if (order == null || !string(saved, "doctor_id").equals(string(doctor, "doctor_id"))) {
                return Res.fail(404, "病历不存在");
            }
            JsonArray fresh = new JsonArray();
            Map<JsonObject, List<JsonObject>> changes = new LinkedHashMap<>();
            for (JsonElement element : array(req.json, "prescription_detail")) {
                JsonObject row = element.getAsJsonObject();
                JsonObject prescription = string(row, "prescription_id").isEmpty() ? null : store.find("prescriptions", "_id", string(row, "prescription_id"));
                if (prescription == null || !string(prescription, "consultation_id").equals(string(order, "_id"))) {
                    if (!bool(row, "is_delete")) {
                        fresh.add(row);
                    }
                } else if (!locked(prescription)) {
                    changes.computeIfAbsent(prescription, key -> new ArrayList<>()).add(row);
                } else if (bool(row, "is_delete")) {
                    return Res.fail(400, "处方" + string(prescription, "prescription_code") + "已缴费或已发药，不可修改");
                }
            }
            JsonArray kept = new JsonArray();
            changes.values().forEach(rows -> rows.stream().filter(row -> !bool(row, "is_delete")).forEach(kept::add));
            kept.addAll(fresh);
            String refused = stockProblem(store, kept, doctor);
            if (refused != null) {
                return Res.fail(400, refused);
            }
            saveCase(saved, history, order, doctor, string(req.json, "ca_image"));
            for (Map.Entry<JsonObject, List<JsonObject>> change : changes.entrySet()) {
                JsonObject prescription = change.getKey();
                JsonArray rows = new JsonArray();
                for (JsonObject row : change.getValue()) {
                    if (!bool(row, "is_delete")) {
                        rows.add(detail(store, row, string(row, "_id"), string(prescription, "_id")));
                    }
                }
                prescription.add("prescription_detail", rows);
                prescription.addProperty("total_amount", total(rows));
                prescription.addProperty("updatedAt", System.currentTimeMillis());
                store.all("ca_sign_tasks", task -> string(task, "prescription_id").equals(string(prescription, "_id")))
                        .forEach(task -> store.remove("ca_sign_tasks", task));
                if (rows.size() == 0) {
                    prescription.addProperty("prescription_status", "4");
                } else {
                    prescription.addProperty("prescription_status", "1");
                    task(store, prescription, order, saved, doctor);
                }
            }
            create(store, order, doctor, fresh);
            return Res.ok(201, "处方修改成功", null);
        }));

        router.add("GET", APPConst.URL_GET_PRESCRIPTION_DETAIL, authed(store, (req, doctor) -> {
            JsonObject order = store.find("orders", "_id", req.param("consultation_id"));
            JsonObject saved = store.find("case_histories", "consultation_id", req.param("consultation_id"));
            if (order == null || saved == null) {
                return Res.ok(200, "暂无处方数据", null);
            }
            return Res.ok(header(store, order, saved));
        }));

        router.add("PUT", APPConst.URL_CANCEL_PRESCRIPTION, authed(store, (req, doctor) -> {
            List<JsonObject> voided = new ArrayList<>();
            for (JsonElement id : array(req.json, "prescription_ids")) {
                JsonObject prescription = store.find("prescriptions", "_id", id.getAsString());
                if (prescription == null || !string(prescription, "doctor_id").equals(string(doctor, "doctor_id"))) {
                    return Res.fail(404, "处方不存在");
                }
                if (locked(prescription)) {
                    return Res.fail(400, "处方" + string(prescription, "prescription_code") + "已缴费或已发药，不可作废");
                }
                voided.add(prescription);
            }
            if (voided.isEmpty()) {
                return Res.fail(400, "请您选择要作废的处方");
            }
            for (JsonObject prescription : voided) {
                prescription.addProperty("prescription_status", "4");
                store.all("ca_sign_tasks", task -> string(task, "prescription_id").equals(string(prescription, "_id"))
                        && !task.get("is_self_sign").getAsBoolean()).forEach(task -> store.remove("ca_sign_tasks", task));
            }
            return Res.ok(200, "已作废" + voided.size() + "张处方", null);
        }));
    }

    /** The handler for requests whose token names a doctor; others are refused. */
    private static Router.Handler authed(Store store, BiFunction<Req, JsonObject, Res> handler) {
        return req -> {
            JsonObject doctor = AccountRoutes.doctor(store, req);
            return doctor == null ? Res.fail(401, "登录已失效") : handler.apply(req, doctor);
        };
    }

    /** Marks a task (and its prescription, when only submitted) signed or not. */
    private static void sign(Store store, JsonObject task, boolean signed) {
        task.addProperty("is_self_sign", signed);
        JsonObject prescription = store.find("prescriptions", "_id", string(task, "prescription_id"));
        if (signed && prescription != null && "1".equals(string(prescription, "prescription_status"))) {
            prescription.addProperty("prescription_status", "2");
        }
    }

    private static boolean locked(JsonObject prescription) {
        return Integer.parseInt(string(prescription, "pay_status")) > 0 || Integer.parseInt(string(prescription, "prescription_status")) > 2;
    }

    /** The first row that asks for more than the doctor's department holds, as a message; null when none. */
    private static String stockProblem(Store store, JsonArray rows, JsonObject doctor) {
        for (JsonElement element : rows) {
            JsonObject row = element.getAsJsonObject();
            JsonObject stock = inventory(store, string(row, "medicine_code"), string(doctor, "clinic_code"));
            if (store.find("medicines", "_id", string(row, "medicine_id")) == null) {
                return "药品" + string(row, "medicine_name") + "不存在";
            }
            if (stock == null || !"1".equals(string(stock, "medicine_status"))
                    || stock.get("medicine_quantity").getAsDouble() < number(string(row, "medicine_amount"))) {
                return string(row, "medicine_name") + "库存不足";
            }
        }
        return null;
    }

    private static JsonObject inventory(Store store, String medicineCode, String deptCode) {
        List<JsonObject> rows = store.all("medicine_inventory", row -> string(row, "medicine_code").equals(medicineCode)
                && string(row, "dept_code").equals(deptCode));
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static void saveCase(JsonObject saved, JsonObject history, JsonObject order, JsonObject doctor, String caImage) {
        for (String field : CASE_FIELDS) {
            saved.addProperty(field, string(history, field));
        }
        saved.add("diagnosis_list", array(history, "diagnosis_list").deepCopy());
        saved.addProperty("consultation_id", string(order, "_id"));
        saved.addProperty("patient_id", string(order, "patient_id"));
        saved.addProperty("doctor_id", string(doctor, "doctor_id"));
        saved.addProperty("ca_image", caImage);
        if (!saved.has("createdAt")) {
            saved.addProperty("createdAt", System.currentTimeMillis());
        }
    }

    /** New prescriptions of the rows, one per medicine_type (poisons apart), each with its signing task. */
    private static List<JsonObject> create(Store store, JsonObject order, JsonObject doctor, JsonArray rows) {
        Map<String, JsonArray> byType = new LinkedHashMap<>();
        for (JsonElement row : rows) {
            byType.computeIfAbsent(string(row.getAsJsonObject(), "medicine_type"), key -> new JsonArray()).add(row);
        }
        JsonObject saved = store.find("case_histories", "consultation_id", string(order, "_id"));
        List<JsonObject> created = new ArrayList<>();
        for (JsonArray group : byType.values()) {
            String id = store.newId();
            JsonObject prescription = new JsonObject();
            prescription.addProperty("_id", "rx_" + id);
            prescription.addProperty("prescription_code", "CF" + id);
            prescription.addProperty("prescription_no", "CF" + id);
            prescription.addProperty("consultation_id", string(order, "_id"));
            prescription.addProperty("doctor_id", string(doctor, "doctor_id"));
            prescription.addProperty("org_code", string(order, "org_code"));
            prescription.addProperty("patient_id", string(order, "patient_id"));
            prescription.addProperty("pay_status", "0");
            prescription.addProperty("prescription_status", "1");
            prescription.addProperty("prescription_type", "1");
            prescription.addProperty("order_from", "app");
            prescription.addProperty("times", 1);
            prescription.addProperty("createdAt", System.currentTimeMillis());
            prescription.addProperty("updatedAt", System.currentTimeMillis());
            JsonArray details = new JsonArray();
            group.forEach(row -> details.add(detail(store, row.getAsJsonObject(), "rxd_" + store.newId(), "rx_" + id)));
            prescription.add("prescription_detail", details);
            prescription.addProperty("total_amount", total(details));
            created.add(store.insert("prescriptions", prescription));
            task(store, prescription, order, saved, doctor);
        }
        return created;
    }

    /** A stored row: what was sent, priced from the catalogue. */
    private static JsonObject detail(Store store, JsonObject sent, String id, String prescriptionId) {
        JsonObject medicine = store.find("medicines", "_id", string(sent, "medicine_id"));
        JsonObject row = sent.deepCopy();
        row.addProperty("_id", id);
        row.addProperty("prescription_id", prescriptionId);
        row.addProperty("trade_price", medicine.get("price").getAsDouble());
        row.addProperty("package_amount", medicine.get("package_amount").getAsInt());
        row.addProperty("is_delete", false);
        row.addProperty("is_doctor_sign", bool(sent, "is_doctor_sign"));
        row.addProperty("is_can_delivery", bool(sent, "is_can_delivery"));
        return row;
    }

    private static double total(JsonArray rows) {
        double sum = 0;
        for (JsonElement row : rows) {
            sum += row.getAsJsonObject().get("trade_price").getAsDouble() * row.getAsJsonObject().get("medicine_amount").getAsInt();
        }
        return Math.round(sum * 100) / 100.0;
    }

    /** The signing task of a prescription; already signed while the doctor's auto-sign lasts. */
    private static void task(Store store, JsonObject prescription, JsonObject order, JsonObject saved, JsonObject doctor) {
        JsonObject patient = order.getAsJsonObject("patient_info");
        JsonObject origin = new JsonObject();
        origin.addProperty("pid", string(patient, "pid"));
        origin.addProperty("patient_name", string(patient, "name"));
        origin.addProperty("consultation_id", string(order, "_id"));
        JsonObject history = new JsonObject();
        history.add("diagnosis_list", saved.get("diagnosis_list").deepCopy());
        origin.add("case_history", history);
        origin.add("prescription_detail", prescription.get("prescription_detail").deepCopy());
        JsonObject task = new JsonObject();
        task.addProperty("unique_id", "ca_" + store.newId());
        task.addProperty("prescription_id", string(prescription, "_id"));
        task.addProperty("doctor_id", string(doctor, "doctor_id"));
        task.addProperty("consultation_id", string(order, "_id"));
        task.addProperty("patient_name", string(patient, "name"));
        task.addProperty("sex", string(patient, "sex"));
        task.addProperty("age", string(patient, "age"));
        task.addProperty("createdAt", System.currentTimeMillis());
        task.add("origin_data", origin);
        store.insert("ca_sign_tasks", task);
        JsonObject synced = store.find("ywx_doctors", "phone", string(doctor, "phone"));
        boolean auto = synced != null && synced.has("auto_sign_end") && synced.get("auto_sign_end").getAsLong() > System.currentTimeMillis();
        task.addProperty("sign_type", auto ? "auto" : "self");
        sign(store, task, auto);
    }

    /** The prescription detail of a consultation: patient, doctor, case history and prescriptions. */
    private static JsonObject header(Store store, JsonObject order, JsonObject saved) {
        JsonObject patient = order.getAsJsonObject("patient_info");
        JsonObject doctorInfo = order.getAsJsonObject("doctor_info");
        JsonObject data = new JsonObject();
        data.addProperty("consultation_id", string(order, "_id"));
        data.addProperty("patient_id", string(order, "patient_id"));
        data.addProperty("org_code", string(order, "org_code"));
        data.addProperty("patient_name", string(patient, "name"));
        data.addProperty("sex", string(patient, "sex"));
        data.add("age", patient.get("age"));
        data.addProperty("age_unit", "岁");
        data.addProperty("pid", string(patient, "pid"));
        data.addProperty("charge_type", string(order, "insure_type_code"));
        data.addProperty("dept_code", string(doctorInfo, "clinic_code"));
        data.addProperty("dept_name", string(doctorInfo, "clinic_name"));
        data.addProperty("doctor_id", string(order, "doctor_id"));
        data.addProperty("doctor_name", string(doctorInfo, "name"));
        data.add("doctor_info", doctorInfo);
        data.addProperty("ca_image", string(saved, "ca_image"));
        data.addProperty("order_from", "app");
        data.add("case_history", saved);
        JsonArray prescriptions = new JsonArray();
        store.all("prescriptions", row -> string(row, "consultation_id").equals(string(order, "_id"))).forEach(prescriptions::add);
        if (prescriptions.size() == 0) { // a case written alone: one entry without medicines, of the case's time
            JsonObject none = new JsonObject();
            none.add("createdAt", saved.get("createdAt"));
            none.addProperty("pay_status", "0");
            none.addProperty("prescription_status", "1");
            none.addProperty("order_from", "app");
            none.add("prescription_detail", new JsonArray());
            prescriptions.add(none);
        }
        data.add("prescription_info", prescriptions);
        return data;
    }

    /** The card of the submitted prescription (or, without one, of the case) in the consultation's group. */
    private static void postCard(Store store, JsonObject order, JsonObject doctor, JsonObject saved, List<JsonObject> created) {
        JsonObject group = store.find("im_groups", "consultation_no", string(order, "consultation_no"));
        if (group == null) {
            return;
        }
        boolean prescribed = !created.isEmpty();
        JsonObject card = new JsonObject();
        card.addProperty("businessID", prescribed ? "prescribe" : "case_history");
        card.addProperty("id", prescribed ? string(created.get(0), "_id") : string(saved, "_id"));
        card.addProperty("consultation_id", string(order, "_id"));
        card.addProperty("prescription_code", prescribed ? string(created.get(0), "prescription_code") : "");
        card.addProperty("patient_name", string(order.getAsJsonObject("patient_info"), "name"));
        card.addProperty("business_name", prescribed ? "处方" : "病历");
        card.add("diagnosis_list", saved.get("diagnosis_list").deepCopy());
        ImRoutes.postMessage(store, string(group, "group_id"), "doctor_" + string(doctor, "doctor_id"), card.toString(), prescribed ? "处方" : "病历");
    }

    private static JsonArray array(JsonObject object, String field) {
        return object.has(field) && object.get(field).isJsonArray() ? object.getAsJsonArray(field) : new JsonArray();
    }

    private static boolean bool(JsonObject row, String field) {
        return row.has(field) && !row.get(field).isJsonNull() && row.get(field).getAsBoolean();
    }

    private static double number(String value) {
        try {
            return value == null ? 0 : Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
