/*
 * Part of the backend stand-in (see BackendServer): the referral (ZZ) servers. Target hospitals of
 * the applying organisation, their clinics and doctors, each doctor's sessions over the 14 days
 * from today (built at each request from the seed's sessions and day offsets, so they stay current)
 * with their numbered slots, patient records, bookings (a booking takes its slot) and their cancel
 * (which gives it back). Replies are {status, message, data} as the ZZ beans parse them.
 */
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.tencent.qcloud.tuicore.util.APPConst;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static stub.backend.AccountRoutes.string;

public class ZzRoutes implements Routes {
    private static final int DAYS = 14;
    private static final String BOOKED = "01", CANCELLED = "03";

    @Override
    public void register(Router router, Store store) {
        router.add("POST", APPConst.URL_ZZ_GET_TRANSFERRED_ORG, req -> {
            JsonPrimitive apply = new JsonPrimitive(String.valueOf(req.param("applyOrgCode")));
            JsonArray data = new JsonArray();
            for (JsonObject org : store.all("zz_orgs", row -> row.getAsJsonArray("accept_from").contains(apply))) {
                JsonObject item = new JsonObject();
                item.add("orgName", org.get("orgName"));
                item.add("orgCode", org.get("orgCode"));
                data.add(item);
            }
            return reply(1, "success", data);
        });
        router.add("POST", APPConst.URL_ZZ_GET_CLINIC_LIST, req -> {
            JsonArray data = new JsonArray();
            store.all("zz_clinics", row -> inOrg(row, req) && matches(row, "name", req)).forEach(data::add);
            return reply(1, "success", data);
        });
        router.add("POST", APPConst.URL_ZZ_GET_DOCTOR_LIST, req -> {
            JsonArray data = new JsonArray();
            store.all("zz_doctors", row -> inOrg(row, req) && matches(row, "name", req)).forEach(row -> data.add(doctor(store, row)));
            return reply(1, "success", data);
        });
        router.add("POST", APPConst.URL_ZZ_GET_REGISTER_SCHEDULE, req -> {
            LocalDate today = LocalDate.now();
            LocalDate from = date(req.param("startDate"), today), to = date(req.param("endDate"), today.plusDays(DAYS - 1));
            String clinic = req.param("clinicCode"), doctorName = req.param("doctorName");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject row : schedules(store)) {
                LocalDate day = LocalDate.parse(string(row, "day"));
                if (inOrg(row, req) && (clinic == null || clinic.isEmpty() || clinic.equals(string(row, "clinic_code")))
                        && (doctorName == null || doctorName.equals(string(row, "doctor_name")))
                        && !day.isBefore(from) && !day.isAfter(to)) {
                    rows.add(row);
                }
            }
            JsonObject page = AccountRoutes.page(rows, req.intParam("pageNumber", 1), req.intParam("pageSize", 20));
            JsonObject body = new JsonObject();
            body.addProperty("status", 1);
            body.addProperty("message", "success");
            body.addProperty("size", rows.size());
            body.add("data", page.get("result"));
            return Res.json(200, body);
        });
        router.add("POST", APPConst.URL_ZZ_GET_SCHEDULE_DETAIL, req -> {
            JsonObject schedule = schedule(store, req.param("scheduleId"));
            if (schedule == null || !inOrg(schedule, req)) {
                return reply(0, "排班不存在", new JsonArray());
            }
            JsonArray data = new JsonArray();
            for (JsonObject slot : slots(schedule)) {
                if (booking(store, schedule, string(slot, "parttimeno")) == null) {
                    data.add(slot);
                }
            }
            return reply(1, "success", data);
        });
        // The record endpoint answers status and data as strings (the app reads them as a String map).
        router.add("POST", APPConst.URL_ZZ_PATIENT, req -> {
            String idCard = String.valueOf(req.param("id_card")), org = req.param("org_Code");
            JsonObject body = new JsonObject();
            body.addProperty("status", "0");
            body.addProperty("data", "");
            if (isEmpty(req.param("patient_name")) || idCard.length() != 18 || isEmpty(req.param("mobile")) || isEmpty(req.param("sex"))) {
                body.addProperty("message", "：患者信息不完整");
                return Res.json(200, body);
            }
            JsonObject patient = null;
            for (JsonObject row : store.all("zz_patients", row -> idCard.equals(string(row, "id_card")) && string(row, "org_Code").equals(org))) {
                patient = row;
            }
            if (patient == null) {
                patient = store.insert("zz_patients", new JsonObject());
                patient.addProperty("patientId", "P" + store.newId());
            }
            for (String field : new String[]{"org_Code", "address", "birth", "drugHistory", "card_type", "id_card", "patient_name", "mobile", "sex"}) {
                patient.addProperty(field, req.param(field));
            }
            body.addProperty("status", "1");
            body.addProperty("message", "建档成功");
            body.add("data", patient.get("patientId"));
            return Res.json(200, body);
        });
        router.add("POST", APPConst.URL_ZZ_REGISTER, req -> {
            JsonObject patient = store.find("zz_patients", "patientId", String.valueOf(req.param("patientId")));
            JsonObject schedule = schedule(store, req.param("scheduleId"));
            String no = String.valueOf(req.param("parttimeno"));
            JsonObject slot = null;
            for (JsonObject row : schedule == null ? Collections.<JsonObject>emptyList() : slots(schedule)) {
                slot = no.equals(string(row, "parttimeno")) ? row : slot;
            }
            String error = isEmpty(req.param("userName")) ? "申请人不能为空" : patient == null ? "患者不存在" : slot == null ? "号源不存在"
                    : booking(store, schedule, no) != null ? "该号源已被预约" : null;
            if (error != null) {
                return reply(0, error, new JsonPrimitive(""));
            }
            JsonObject referral = new JsonObject();
            referral.addProperty("referralId", "ZZ" + store.newId());
            for (String field : new String[]{"applyOrgCode", "patientId", "scheduleId", "parttimeno", "reserveChannel",
                    "patientSource", "diseaseHistory", "presIllHis", "treat", "brief"}) {
                referral.addProperty(field, req.param(field));
            }
            referral.addProperty("applyUserName", req.param("userName"));
            referral.add("patientName", patient.get("patient_name"));
            referral.add("acceptOrgName", schedule.get("org_name"));
            referral.add("referralDepartment", schedule.get("clinic_name"));
            referral.add("doctorName", schedule.get("doctor_name"));
            referral.add("workDate", schedule.get("day"));
            referral.add("starttime", slot.get("starttime"));
            referral.add("endtime", slot.get("endtime"));
            referral.addProperty("applyTime", now());
            referral.addProperty("statusCode", BOOKED);
            referral.addProperty("statusName", "已预约");
            store.insert("zz_referrals", referral);
            JsonObject data = new JsonObject();
            data.add("referralId", referral.get("referralId"));
            return reply(1, "预约成功", data);
        });
        router.add("POST", APPConst.URL_ZZ_REFERRAL_SEARCH, req -> {
            String status = req.param("statusCode"), user = req.param("userName"), org = req.param("applyOrgCode");
            if (isEmpty(status) || isEmpty(user)) {
                return reply(0, "查询条件不完整", new JsonArray());
            }
            List<JsonObject> rows = store.all("zz_referrals", row -> status.equals(string(row, "statusCode"))
                    && user.equals(string(row, "applyUserName")) && string(row, "applyOrgCode").equals(org));
            Collections.reverse(rows);
            JsonArray data = new JsonArray();
            rows.forEach(data::add);
            return reply(1, "success", data);
        });
        router.add("POST", APPConst.URL_ZZ_CANCEL_REGISTER, req -> {
            JsonObject referral = store.find("zz_referrals", "referralId", String.valueOf(req.param("referralId")));
            String error = referral == null ? "预约不存在" : !string(referral, "applyUserName").equals(req.param("userName")) ? "只能取消本人申请的预约"
                    : !BOOKED.equals(string(referral, "statusCode")) ? "该预约已取消" : null;
            if (error != null) {
                return reply(0, error, JsonNull.INSTANCE);
            }
            referral.addProperty("statusCode", CANCELLED);
            referral.addProperty("statusName", "已取消");
            referral.addProperty("cancelTime", now());
            return reply(1, "取消成功", JsonNull.INSTANCE);
        });
    }

    static Res reply(int status, String message, JsonElement data) {
        JsonObject body = new JsonObject();
        body.addProperty("status", status);
        body.addProperty("message", message);
        body.add("data", data);
        return Res.json(200, body);
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static boolean inOrg(JsonObject row, Req req) {
        return string(row, "org_code").equals(req.param("orgCode"));
    }

    private static boolean matches(JsonObject row, String field, Req req) {
        String keyword = req.param("keyword");
        return string(row, field).contains(keyword == null ? "" : keyword.trim());
    }

    private static LocalDate date(String text, LocalDate fallback) {
        try {
            return isEmpty(text) ? fallback : LocalDate.parse(text.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /** A doctor as the doctor list gives it, with the names of the organisation and the clinic. */
    private static JsonObject doctor(Store store, JsonObject row) {
        JsonObject doctor = new JsonObject();
        for (String field : new String[]{"name", "code", "org_code", "clinic_code", "position", "specialty"}) {
            doctor.add(field, row.get(field));
        }
        JsonObject org = store.find("zz_orgs", "orgCode", string(row, "org_code"));
        doctor.add("org_name", org == null ? JsonNull.INSTANCE : org.get("orgName"));
        for (JsonObject clinic : store.all("zz_clinics", c -> string(c, "org_code").equals(string(row, "org_code"))
                && string(c, "code").equals(string(row, "clinic_code")))) {
            doctor.add("clinic_name", clinic.get("name"));
        }
        return doctor;
    }

    /**
     * Every session from today on for 14 days, by date then doctor: a doctor works the seed's "days"
     * (offsets from today; every day when absent) in each of its sessions. The id holds the date,
     * so a session keeps its id (and its bookings) while the window moves on; admit_num counts the
     * bookings that hold a slot of it.
     */
    private static List<JsonObject> schedules(Store store) {
        List<JsonObject> rows = new ArrayList<>();
        List<JsonObject> doctors = store.all("zz_doctors", row -> true);
        LocalDate today = LocalDate.now();
        for (int d = 0; d < DAYS; d++) {
            LocalDate day = today.plusDays(d);
            for (int i = 0; i < doctors.size(); i++) {
                JsonObject source = doctors.get(i), doctor = doctor(store, source);
                if (source.has("days") && !source.getAsJsonArray("days").contains(new JsonPrimitive(d))) {
                    continue;
                }
                JsonArray sessions = source.getAsJsonArray("sessions");
                for (int j = 0; j < sessions.size(); j++) {
                    JsonObject session = sessions.get(j).getAsJsonObject(), row = new JsonObject();
                    int id = (int) (day.toEpochDay() * 100 + i * 4 + j);
                    row.addProperty("id", id);
                    row.add("doctor_name", doctor.get("name"));
                    row.add("doctor_code", doctor.get("code"));
                    for (String field : new String[]{"org_name", "org_code", "clinic_name", "clinic_code", "position", "specialty"}) {
                        row.add(field, doctor.get(field));
                    }
                    for (String field : new String[]{"periods", "register_fee", "admit_amount", "start", "end"}) {
                        row.add(field, session.get(field));
                    }
                    row.addProperty("day", day.toString());
                    row.addProperty("work_date", day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
                    row.addProperty("admit_num", store.all("zz_referrals", r -> BOOKED.equals(string(r, "statusCode"))
                            && String.valueOf(id).equals(string(r, "scheduleId"))).size());
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    private static JsonObject schedule(Store store, String id) {
        for (JsonObject row : schedules(store)) {
            if (string(row, "id").equals(id)) {
                return row;
            }
        }
        return null;
    }

    /** The session's numbered slots: its time split evenly into admit_amount parts. */
    private static List<JsonObject> slots(JsonObject schedule) {
        LocalTime start = LocalTime.parse(string(schedule, "start")), end = LocalTime.parse(string(schedule, "end"));
        int amount = schedule.get("admit_amount").getAsInt();
        long minutes = java.time.Duration.between(start, end).toMinutes() / amount;
        List<JsonObject> slots = new ArrayList<>();
        for (int n = 0; n < amount; n++) {
            JsonObject slot = new JsonObject();
            slot.addProperty("parttimeno", String.valueOf(n + 1));
            slot.addProperty("starttime", start.plusMinutes(minutes * n).toString());
            slot.addProperty("endtime", start.plusMinutes(minutes * (n + 1)).toString());
            slots.add(slot);
        }
        return slots;
    }

    /** The booking that holds this slot of the session, or null when it is free. */
    private static JsonObject booking(Store store, JsonObject schedule, String parttimeno) {
        List<JsonObject> rows = store.all("zz_referrals", r -> BOOKED.equals(string(r, "statusCode"))
                && string(schedule, "id").equals(string(r, "scheduleId")) && parttimeno.equals(string(r, "parttimeno")));
        return rows.isEmpty() ? null : rows.get(0);
    }
}
