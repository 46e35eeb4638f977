/*
 * Drives the referral (ZZ) flows end to end on Robolectric: picking the target hospital, searching
 * clinics or doctors, day, session and slot choice, the patient form and booking, the history tabs
 * with cancelling, and paging of the schedule lists. The UI path runs login, ZZMainActivity, the
 * apply screen, then clinic info, clinic or doctor schedule, and the slot popup back to the apply
 * screen; openApply stores the apply screen in the apply field, which choose,
 * openPatientFormForDay1 and several tests read afterwards. Setup and checks that need no screen
 * post JSON straight to the fake server through book, freeSlots and post. Dialogs and popups are
 * found through Robolectric's shadow registries, and rows through a fixed 1080 by 1920 layout.
 */
package com.galvovex.doctor;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.galvovex.doctor.activity.MainActivity;
import com.galvovex.doctor.activity.ZZApplyActivity;
import com.galvovex.doctor.activity.ZZClinicInfoActivity;
import com.galvovex.doctor.activity.ZZClinicScheduleActivity;
import com.galvovex.doctor.activity.ZZDoctorScheduleActivity;
import com.galvovex.doctor.activity.ZZAppointmentHistoryActivity;
import com.galvovex.doctor.activity.ZZMainActivity;
import com.galvovex.doctor.activity.ZZPatientInfoActivity;
import com.galvovex.doctor.adapter.ZZScheduleDoctorDetailAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.qcloud.tuicore.util.APPConst;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Referrals (ZZ): target hospital, clinic or doctor search, schedules and slots, booking, history, cancel. */
public class ReferralTest extends AppTest {

    /**
     * The source hospital is filled from the doctor's profile; the schedule button refuses until a
     * target is picked, then passes the picked org's code, ZZH001, to the clinic info screen.
     */
    @Test
    public void pickTheTargetHospital() {
        openApply();
        assertEquals("加沃互联网医院", text(apply, R.id.et_zz_org_source));
        click(apply, R.id.btn_doctor_schedule);
        assertEquals("请先选择转诊机构", lastToast());

        click(apply, R.id.et_zz_org_des);
        Dialog orgs = dialogWith(R.id.rl_org_list);
        RecyclerView list = orgs.findViewById(R.id.rl_org_list);
        // The org list loads into the dialog asynchronously, and holds two hospitals.
        waitUntil("orgs", () -> list.getAdapter().getItemCount() == 2);
        assertEquals("市中医院", text(row(list, 1), R.id.tv_text));
        row(list, 0).performClick();
        assertEquals("市第一人民医院", text(apply, R.id.et_zz_org_des));
        click(apply, R.id.btn_doctor_schedule);
        assertEquals("ZZH001", follow(ZZClinicInfoActivity.class).getIntent().getStringExtra("transferred_org_code"));
    }

    /**
     * 内科 matches two clinics; after switching the search type to doctor, 王 matches one doctor; an
     * unknown word toasts, shows the empty layout and hides the list.
     */
    @Test
    public void searchClinicOrDoctorByKeyword() {
        ZZClinicInfoActivity info = openClinicInfo();
        RecyclerView list = info.findViewById(R.id.rl_clinic_doctor);
        search(info, "内科");
        waitUntil("clinics", () -> list.getAdapter().getItemCount() == 2);
        assertEquals("神经内科", text(row(list, 1), R.id.tv_text));

        click(info, R.id.ll_search_type);
        dialogWith(R.id.rb_doctor).findViewById(R.id.rb_doctor).performClick();
        assertEquals("医生", text(info, R.id.tv_search_type));
        search(info, "王");
        waitUntil("doctors", () -> list.getAdapter().getItemCount() == 1);
        assertEquals("王建国", text(row(list, 0), R.id.tv_text));

        search(info, "不存在");
        waitForToast("未搜索到数据");
        assertEquals(View.VISIBLE, info.findViewById(R.id.rl_empty_layout).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void chooseDayDoctorAndSlot() {
        // 陈丽 on day 1 has two sessions; the first shows 6 slots left.
        ZZDoctorScheduleActivity doctor = openDoctorOnDay1();
        assertEquals("陈丽", text(doctor, R.id.tv_title));
        RecyclerView sessions = doctor.findViewById(R.id.rl_doctor_schedule_detail);
        waitUntil("sessions", () -> sessions.getAdapter().getItemCount() == 2);
        assertEquals(day(1) + " 上午", text(row(sessions, 0), R.id.tv_time));
        assertEquals("余号 6", text(row(sessions, 0), R.id.tv_remain_num));
        View popup = openSlots(sessions, 0);
        // Confirming before picking a slot only toasts.
        popup.findViewById(R.id.tv_ok).performClick();
        assertEquals("请选择预约时间", lastToast());
        RecyclerView slots = popup.findViewById(R.id.rl_schedule_detail);
        // Row position 1 is the slot numbered 2, from 09:00 to 09:30.
        assertEquals("2号  09:00-09:30", text(row(slots, 1), R.id.tv_num_time));
        // Choosing fills the doctor, clinic and date of the apply screen.
        choose(popup, 1);
        assertEquals("陈丽", text(apply, R.id.tv_zz_doctor));
        assertEquals("心血管内科", text(apply, R.id.tv_zz_clinic));
        assertEquals(day(1), text(apply, R.id.tv_zz_time));
    }

    @Test
    public void fillPatientRecordAndBook() throws IOException {
        ZZPatientInfoActivity form = openPatientFormForDay1();
        // The id number is 17 digits and is rejected; the next one has 18 digits and passes.
        type(form, R.id.et_patient_name, "周梅");
        type(form, R.id.et_patient_idcard, "11010519900512002");
        click(form, R.id.bth_submit);
        assertEquals("请输入患者有效身份证号码", lastToast());
        type(form, R.id.et_patient_idcard, "110105199005120023");
        type(form, R.id.et_phoneNum, "13900000009");
        click(form, R.id.bth_submit);
        assertEquals("请输入患者地址", lastToast());
        click(form, R.id.tv_address);
        // The address is picked in three successive item dialogs, province, city and district,
        // each at the given index, giving 广东省深圳市南山区.
        for (int item : new int[]{2, 1, 2}) {
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        }
        assertEquals("广东省深圳市南山区", text(form, R.id.tv_address));
        click(form, R.id.bth_submit);
        assertEquals("请选择患者性别", lastToast());
        // Sex is typed as 女 and stored by the server as the code BS002.
        type(form, R.id.et_sex, "女");
        click(form, R.id.sw_past_history);
        type(form, R.id.et_past_history, "高血压十年");
        click(form, R.id.bth_submit);
        Dialog confirm = dialogWith(R.id.btn_ok);
        // The birth date is read from the id number, whose characters 7 to 14 are 19900512, giving
        // 1990-05-12.
        assertEquals("1990-05-12", text(confirm, R.id.tv_patient_birth));
        confirm.findViewById(R.id.btn_ok).performClick();
        waitUntil("the booking", () -> dialogWith(R.id.tv_content) != null);
        Dialog done = dialogWith(R.id.tv_content);
        assertEquals("预约成功，短信通知将发送到指定手机号", text(done, R.id.tv_content));

        // The booking is the first row of zz_referrals, with the session's start time 14:00 and 张明
        // as the applying doctor.
        JsonObject booking = server.store.table("zz_referrals").get(0).getAsJsonObject();
        assertEquals("周梅 陈丽 14:00 张明 高血压十年", String.join(" ", booking.get("patientName").getAsString(),
                booking.get("doctorName").getAsString(), booking.get("starttime").getAsString(),
                booking.get("applyUserName").getAsString(), booking.get("diseaseHistory").getAsString()));
        JsonObject patient = server.store.find("zz_patients", "patientId", booking.get("patientId").getAsString());
        assertEquals("BS002 广东省深圳市南山区", patient.get("sex").getAsString() + " " + patient.get("address").getAsString());
        // The first slot of the session was taken, so the free slots left are 2, 3 and 4.
        assertEquals("[\"2\",\"3\",\"4\"]", freeSlots(booking.get("scheduleId").getAsString()));
        done.findViewById(R.id.tv_ok).performClick();
        follow(ZZMainActivity.class);
    }

    @Test
    public void drugHistorySwitchedOffIsNotSent() {
        ZZPatientInfoActivity form = openPatientFormForDay1();
        type(form, R.id.et_patient_name, "周梅");
        type(form, R.id.et_patient_idcard, "110105199005120023");
        type(form, R.id.et_phoneNum, "13900000009");
        click(form, R.id.tv_address);
        for (int item : new int[]{2, 1, 2}) {
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        }
        type(form, R.id.et_sex, "女");
        // Switching drugs on, typing a drug and switching off again hides the field, and the
        // patient is stored with an empty drugHistory.
        click(form, R.id.sw_drugs);
        type(form, R.id.et_drugs, "阿司匹林");
        click(form, R.id.sw_drugs);
        assertEquals(View.GONE, form.findViewById(R.id.et_drugs).getVisibility());
        click(form, R.id.bth_submit);
        dialogWith(R.id.btn_ok).findViewById(R.id.btn_ok).performClick();
        waitUntil("the booking", () -> dialogWith(R.id.tv_content) != null);

        JsonObject booking = server.store.table("zz_referrals").get(0).getAsJsonObject();
        assertEquals("", server.store.find("zz_patients", "patientId", booking.get("patientId").getAsString()).get("drugHistory").getAsString());
    }

    @Test
    public void historyTabsAndCancelGivesTheSlotBack() throws IOException {
        // Books slot 3 of 王建国's first session today straight through the server, before any screen
        // opens.
        String scheduleId = book("王建国", "3");
        MainActivity main = loginDoctor();
        // The login's profile sets the doctor name asynchronously; the history lists that doctor's
        // bookings.
        waitUntil("the doctor's profile", () -> "张明".equals(TUIChatService.getDoctorName()));
        click(main, R.id.ll_zz);
        click(follow(ZZMainActivity.class), R.id.ll_get_referral_history);
        ZZAppointmentHistoryActivity history = follow(ZZAppointmentHistoryActivity.class);
        RecyclerView list = history.findViewById(R.id.rl_appointment_list);
        View empty = history.findViewById(R.id.rl_empty_layout);
        waitUntil("the booking", () -> list.getAdapter().getItemCount() == 1);
        assertEquals("已预约 王建国", text(row(list, 0), R.id.tv_appointment_status) + " " + text(row(list, 0), R.id.tv_doctor_name));
        // The cancelled tab starts empty, shown by its empty layout.
        click(history, R.id.tv_cancel);
        waitUntil("nothing cancelled yet", () -> empty.getVisibility() == View.VISIBLE);

        click(history, R.id.tv_appointment);
        waitUntil("the booking", () -> list.getAdapter().getItemCount() == 1);
        // Cancelling from the booked tab empties that tab and moves the booking to the cancelled
        // tab, without a cancel button.
        row(list, 0).findViewById(R.id.tv_cancel_appointment).performClick();
        waitForToast("取消预约成功");
        assertEquals(View.VISIBLE, empty.getVisibility());
        click(history, R.id.tv_cancel);
        waitUntil("the cancelled one", () -> list.getAdapter().getItemCount() == 1);
        assertEquals("已取消", text(row(list, 0), R.id.tv_appointment_status));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.tv_cancel_appointment).getVisibility());
        // Cancelling gives slot 3 back, so all four slots are free again.
        assertEquals("[\"1\",\"2\",\"3\",\"4\"]", freeSlots(scheduleId));
    }

    @Test
    public void fullSessionHasNoneLeftInTheDoctorsFortnight() throws IOException {
        // Takes all four slots of 王建国's first session today, so that session has none left.
        for (String slot : new String[]{"1", "2", "3", "4"}) {
            book("王建国", slot);
        }
        ZZClinicInfoActivity info = openClinicInfo();
        click(info, R.id.ll_search_type);
        dialogWith(R.id.rb_doctor).findViewById(R.id.rb_doctor).performClick();
        search(info, "王建国");
        RecyclerView doctors = info.findViewById(R.id.rl_clinic_doctor);
        waitUntil("the doctor", () -> doctors.getAdapter().getItemCount() == 1);
        row(doctors, 0).performClick();
        ZZDoctorScheduleActivity doctor = follow(ZZDoctorScheduleActivity.class);
        RecyclerView sessions = doctor.findViewById(R.id.rl_doctor_schedule_detail);
        // 14 rows, one session per day of the fortnight: today's has 0 left, day 13's still has
        // its 4.
        waitUntil("14 days of sessions", () -> sessions.getAdapter().getItemCount() == 14);
        assertEquals(day(0) + " 上午 余号 0", text(row(sessions, 0), R.id.tv_time) + " " + text(row(sessions, 0), R.id.tv_remain_num));
        assertEquals(day(13) + " 上午 余号 4", text(row(sessions, 13), R.id.tv_time) + " " + text(row(sessions, 13), R.id.tv_remain_num));
        View popup = openSlots(sessions, 0);
        // The popup of a full session shows its empty layout.
        assertEquals(View.VISIBLE, popup.findViewById(R.id.rl_empty_layout).getVisibility());
    }

    @Test
    public void clinicScheduleLoadsTheNextPageOfDoctors() {
        // Adds 18 doctors 医生01 to 医生18 to clinic XNK of ZZH001, each with one morning session
        // every day.
        for (int i = 1; i <= 18; i++) {
            JsonObject doctor = new JsonObject();
            doctor.addProperty("code", "D1" + i);
            doctor.addProperty("name", String.format("医生%02d", i));
            doctor.addProperty("org_code", "ZZH001");
            doctor.addProperty("clinic_code", "XNK");
            doctor.add("sessions", new JsonArray());
            doctor.getAsJsonArray("sessions").add(session("上午", "08:00", "10:00"));
            server.store.insert("zz_doctors", doctor);
        }
        ZZClinicScheduleActivity clinic = openCardiologySchedule();
        RecyclerView doctors = clinic.findViewById(R.id.rl_schedule_doctor);
        // Today's doctors fit on one page: the 18 added plus one seeded.
        waitUntil("today's doctors, one page", () -> doctors.getAdapter().getItemCount() == 19);
        // Day 1 in the date strip is tomorrow.
        row(clinic.findViewById(R.id.rl_schedule_date), 1).performClick();
        row(doctors, R.id.tv_doctor_name, "医生18"); // tomorrow's 21 sessions, 陈丽's two among them, take two pages
        // Counts the laid-out rows that carry a doctor name after the second page has come.
        assertEquals(20, rows(doctors).stream().filter(r -> r.findViewById(R.id.tv_doctor_name) != null).count());
    }

    @Test
    public void doctorScheduleLoadsTheNextPageOfSessions() {
        // An afternoon session gives 王建国 two sessions a day, 28 in the fortnight, more than one
        // page of 20.
        server.store.find("zz_doctors", "code", "D001").getAsJsonArray("sessions").add(session("下午", "14:00", "16:00"));
        row(searchWang(), 0).performClick();
        RecyclerView sessions = follow(ZZDoctorScheduleActivity.class).findViewById(R.id.rl_doctor_schedule_detail);
        row(sessions, R.id.tv_time, day(13) + " 下午"); // 28 sessions in the fortnight take two pages
        assertEquals(28, rows(sessions).stream().filter(r -> r.findViewById(R.id.tv_time) != null).count());
    }

    @Test
    public void anEmptyNextPageOfSessionsKeepsTheRowsAndAnEmptyFirstPageShowsTheEmptyView() {
        // Changes to this array, got through find, are what the server answers from, so sessions
        // can be added and removed while the screens run.
        JsonArray sessions = server.store.find("zz_doctors", "code", "D001").getAsJsonArray("sessions");
        JsonObject afternoon = session("下午", "14:00", "16:00");
        sessions.add(afternoon);
        RecyclerView doctors = searchWang();
        row(doctors, 0).performClick();
        ZZDoctorScheduleActivity schedule = follow(ZZDoctorScheduleActivity.class);
        RecyclerView list = schedule.findViewById(R.id.rl_doctor_schedule_detail);
        ZZScheduleDoctorDetailAdapter adapter = (ZZScheduleDoctorDetailAdapter) list.getAdapter();
        // The first page holds 20 of the 28 sessions.
        waitUntil("the first page", () -> adapter.getDataSize() == 20);
        sessions.remove(afternoon); // 14 sessions now: the second page comes empty
        // Laying the list out tall reaches its end, which asks for the second page; with 14
        // sessions left that page starts past the end and comes empty, and the 20 rows must stay.
        tall(list);
        settle();
        assertEquals(20, adapter.getDataSize());

        // With the afternoon session gone, removing index 0 leaves 王建国 with no sessions, so a
        // fresh schedule screen gets an empty first page.
        sessions.remove(0);
        schedule.finish();
        row(doctors, 0).performClick();
        ZZDoctorScheduleActivity none = follow(ZZDoctorScheduleActivity.class);
        settle();
        assertEquals(View.VISIBLE, none.findViewById(R.id.rl_empty_layout).getVisibility());
    }

    // ---- the way a user goes ----

    private ZZApplyActivity apply;

    /** Tap the session row: the popup of its free slots. */
    private View openSlots(RecyclerView sessions, int position) {
        // Tapping a session opens a popup of its free slots; it shows asynchronously.
        row(sessions, position).performClick();
        waitUntil("the slots", () -> popup() != null && popup().isShowing());
        return popup().getContentView();
    }

    /** Pick the slot and confirm: back to the one apply screen (singleTask), filled by the broadcast. */
    private void choose(View popup, int slot) {
        row(popup.findViewById(R.id.rl_schedule_detail), slot).performClick();
        popup.findViewById(R.id.tv_ok).performClick();
        // Runs the work posted to the main looper, so the confirm's effects are done before the
        // apply screen is checked.
        shadowOf(Looper.getMainLooper()).idle();
        started(ZZApplyActivity.class);
    }

    /** Search the doctors by name for 王建国: the list with his one row. */
    private RecyclerView searchWang() {
        // Opens the clinic info screen, switches the search type to doctor and searches the full
        // name.
        ZZClinicInfoActivity info = openClinicInfo();
        click(info, R.id.ll_search_type);
        dialogWith(R.id.rb_doctor).findViewById(R.id.rb_doctor).performClick();
        search(info, "王建国");
        RecyclerView doctors = info.findViewById(R.id.rl_clinic_doctor);
        waitUntil("the doctor", () -> doctors.getAdapter().getItemCount() == 1);
        return doctors;
    }

    /** Search the clinic 心血管内科 of 市第一人民医院 and open its schedule. */
    private ZZClinicScheduleActivity openCardiologySchedule() {
        // 心血管 matches exactly one clinic, 心血管内科, whose schedule opens.
        ZZClinicInfoActivity info = openClinicInfo();
        RecyclerView clinics = info.findViewById(R.id.rl_clinic_doctor);
        search(info, "心血管");
        waitUntil("clinics", () -> clinics.getAdapter().getItemCount() == 1);
        row(clinics, 0).performClick();
        return follow(ZZClinicScheduleActivity.class);
    }

    /** Search the clinic 心血管内科 of 市第一人民医院, pick tomorrow in the strip and the doctor 陈丽. */
    private ZZDoctorScheduleActivity openDoctorOnDay1() {
        ZZClinicScheduleActivity clinic = openCardiologySchedule();
        RecyclerView doctors = clinic.findViewById(R.id.rl_schedule_doctor);
        // Today the clinic has one doctor; the strip holds 14 days, and tomorrow has two, 陈丽 at
        // position 1.
        waitUntil("today's doctors", () -> doctors.getAdapter().getItemCount() == 1);
        RecyclerView days = clinic.findViewById(R.id.rl_schedule_date);
        assertEquals(14, days.getAdapter().getItemCount());
        row(days, 1).performClick();
        waitUntil("tomorrow's doctors", () -> doctors.getAdapter().getItemCount() == 2);
        View chen = row(doctors, 1);
        assertEquals("陈丽", text(chen, R.id.tv_doctor_name));
        assertEquals("可预约", text(chen, R.id.tv_doctor_status));
        chen.performClick();
        return follow(ZZDoctorScheduleActivity.class);
    }

    /** The patient form, for the first slot of the second session of the doctor's day 1. */
    private ZZPatientInfoActivity openPatientFormForDay1() {
        // Picks slot 0 of session 1, the afternoon one; the booking test reads its 14:00 start.
        ZZDoctorScheduleActivity doctor = openDoctorOnDay1();
        RecyclerView sessions = doctor.findViewById(R.id.rl_doctor_schedule_detail);
        waitUntil("sessions", () -> sessions.getAdapter().getItemCount() == 2);
        choose(openSlots(sessions, 1), 0);
        click(apply, R.id.btn_patient_info);
        return follow(ZZPatientInfoActivity.class);
    }

    private ZZApplyActivity openApply() {
        // Waits for the profile's org name, which is shown as the source hospital of the apply
        // screen.
        MainActivity main = loginDoctor();
        waitUntil("the doctor's profile", () -> "加沃互联网医院".equals(TUIChatService.getOrgName()));
        click(main, R.id.ll_zz);
        ZZMainActivity zz = follow(ZZMainActivity.class);
        click(zz, R.id.ll_request_referral);
        // Also keeps the screen in the apply field for later checks.
        return apply = follow(ZZApplyActivity.class);
    }

    private ZZClinicInfoActivity openClinicInfo() {
        ZZApplyActivity apply = openApply();
        // Picks the first hospital of the list, ZZH001, before opening the clinic info screen.
        click(apply, R.id.et_zz_org_des);
        RecyclerView list = dialogWith(R.id.rl_org_list).findViewById(R.id.rl_org_list);
        waitUntil("orgs", () -> list.getAdapter().getItemCount() > 0);
        row(list, 0).performClick();
        click(apply, R.id.btn_doctor_schedule);
        return follow(ZZClinicInfoActivity.class);
    }

    private void search(ZZClinicInfoActivity info, String keyword) {
        // Sets the keyword and sends the IME search action, as tapping search on the keyboard
        // does.
        EditText box = info.findViewById(R.id.et_search_clinic_doctor);
        box.setText(keyword);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * The latest popup window the application has shown, or null when none.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** A session of a doctor on each of its days, in four slots. */
    private static JsonObject session(String periods, String start, String end) {
        // admit_amount 4 makes each session four slots, numbered 1 to 4.
        JsonObject session = new JsonObject();
        session.addProperty("periods", periods);
        session.addProperty("start", start);
        session.addProperty("end", end);
        session.addProperty("admit_amount", 4);
        session.addProperty("register_fee", "20.00");
        return session;
    }

    /** The day so many days from today, as the screens show it. */
    private static String day(int plusDays) {
        // LocalDate's ISO form, yyyy-MM-dd, as the day field holds it.
        return LocalDate.now().plusDays(plusDays).toString();
    }

    private static String text(Dialog dialog, int id) {
        // Looks the id up in the dialog's decor view through the view form of text.
        return text(dialog.getWindow().getDecorView(), id);
    }

    // ---- the ZZ server, asked directly to set up and check ----

    /** Books the slot of the doctor's first session today for a patient, as 张明 of GALVO01; the session's id. */
    private String book(String doctorName, String slot) throws IOException {
        // The schedule of that doctor at ZZH001 for today only; the first session of data is used.
        JsonObject schedule = post(APPConst.URL_ZZ_GET_REGISTER_SCHEDULE, "orgCode", "ZZH001", "doctorName", doctorName,
                "startDate", day(0), "endDate", day(0)).getAsJsonArray("data").get(0).getAsJsonObject();
        // Creates the patient and reads back its id from data.
        String patientId = post(APPConst.URL_ZZ_PATIENT, "org_Code", "GALVO01", "patient_name", "吴刚", "id_card", "110105198001010031",
                "mobile", "13900000001", "sex", "BS001").get("data").getAsString();
        String id = schedule.get("id").getAsString();
        // The register call must answer status 1, or the setup fails here.
        assertEquals(1, post(APPConst.URL_ZZ_REGISTER, "applyOrgCode", "GALVO01", "userName", "张明", "patientId", patientId,
                "scheduleId", id, "parttimeno", slot).get("status").getAsInt());
        return id;
    }

    /** The numbers of the session's free slots. */
    private String freeSlots(String scheduleId) throws IOException {
        // Collects each free slot's parttimeno into a JSON array, so the result reads like
        // ["2","3","4"].
        JsonArray numbers = new JsonArray();
        for (JsonElement slot : post(APPConst.URL_ZZ_GET_SCHEDULE_DETAIL, "orgCode", "ZZH001", "scheduleId", scheduleId).getAsJsonArray("data")) {
            numbers.add(slot.getAsJsonObject().get("parttimeno"));
        }
        return numbers.toString();
    }

    /**
     * pairs alternate key and value, each added as a string field of the JSON body; an odd count
     * throws when the last key has no value.
     */
    private JsonObject post(String path, String... pairs) throws IOException {
        JsonObject body = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            body.addProperty(pairs[i], pairs[i + 1]);
        }
        // Sends the body as UTF-8 JSON by POST to the fake server and parses the answer as a JSON
        // object; an error status makes getInputStream throw IOException.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        return JsonParser.parseString(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** The latest shown dialog that holds the view. */
    private static Dialog dialogWith(int id) {
        // Keeps the last matching dialog in the shown order, and null when none matches, so it
        // also serves as a wait condition.
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            found = dialog.isShowing() && dialog.findViewById(id) != null ? dialog : found;
        }
        return found;
    }

    /** The row at the position, laid out as on a screen. */
    private static View row(RecyclerView list, int position) {
        // Measures the list at 1080 by 1920 exactly and lays it out, so rows within that height
        // are bound; a position beyond them has no holder, and reading itemView then throws
        // NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
