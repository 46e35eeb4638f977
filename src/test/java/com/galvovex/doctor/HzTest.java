/*
 * Tests the expert-consultation screens end to end under Robolectric against the stub backend,
 * with one account applying and another acting as the expert. Helpers log in with a phone and
 * password, wait for the hub's separate token, then reach the expert list, the application form,
 * the applicant's own list or the expert's incoming list. Tests act on views and check screen
 * state against the hz_applications, hz_attachments, im_members and im_messages rows in the store.
 * Some tests edit a stored row after a screen has loaded, so the app shows the old state while the
 * server decides on the new one. Photos are added by faking the camera: the test writes the
 * capture file itself and returns RESULT_OK.
 */
package com.galvovex.doctor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.galvovex.doctor.activity.HZMainActivity;
import com.galvovex.doctor.activity.MainActivity;
import com.tencent.qcloud.tuikit.tuichat.meeting.AddPhotoGridLayout;
import com.tencent.qcloud.tuikit.tuichat.meeting.HZApplyActivity;
import com.tencent.qcloud.tuikit.tuichat.meeting.HZConsultDetailActivity;
import com.tencent.qcloud.tuikit.tuichat.meeting.HZConsultListActivity;
import com.tencent.qcloud.tuikit.tuichat.meeting.HZAddGroupMemberActivity;
import com.tencent.qcloud.tuikit.tuichat.meeting.HZAdviceActivity;
import com.tencent.qcloud.tuikit.tuichat.meeting.HZDoctorDetailActivity;
import com.tencent.qcloud.tuikit.tuichat.meeting.HZResponseListActivity;
import com.tencent.qcloud.tuikit.tuichat.meeting.HZPhotoViewActivity;
import com.tencent.qcloud.tuikit.tuichat.ui.page.TUIHZGroupChatActivity;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.meeting.HZSubmitSuccessActivity;
import com.tencent.qcloud.tuikit.tuichat.meeting.HZDoctorListActivity;
import com.tencent.qcloud.tuikit.tuichat.meeting.HZSearchExpertActivity;
import com.tencent.qcloud.tuikit.tuichat.meeting.HZSelectDepartmentActivity;
import com.zhy.view.flowlayout.TagFlowLayout;
import com.google.gson.JsonObject;
import com.tencent.qcloud.tuicore.TUIConfig;
import com.tencent.qcloud.tuicore.util.APPConst;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Expert consultations (HZ). Doctor 1001 (张明) applies, doctor 1002 (李华) is the expert. */
public class HzTest extends AppTest {
    /**
     * The phone numbers serve as login names; each is used with its own password in the helpers
     * below.
     */
    private static final String APPLICANT = "13800000001", EXPERT = "13800000002";

    /** From the start to the HZ hub, which reads its token once the token has come. */
    private ActivityController<HZMainActivity> openHub(String phone, String password) {
        // The hub is only built once MainActivity has started it, so the login and the tap must
        // come first.
        MainActivity main = login(phone, password);
        click(main, R.id.ll_hz);
        ActivityController<HZMainActivity> hub = Robolectric.buildActivity(HZMainActivity.class, started(HZMainActivity.class)).setup();
        // The hub gets its token from a separate call; until the preference is non-empty, requests
        // from the hub's screens would go out without it.
        waitUntil("the HZ token", () -> !TUIConfig.sp.getString(APPConst.HZ_TOKEN, "").isEmpty());
        return hub;
    }

    private static List<String> names(RecyclerView list, int id) {
        List<String> names = new ArrayList<>();
        // Rows without the id are skipped, so headers or footers in the list add nothing; names
        // keep the order of the visible rows.
        rows(list).stream().filter(r -> r.findViewById(id) != null).forEach(r -> names.add(text(r, id)));
        return names;
    }

    /** Types a name into the screen's expert search box and presses the keyboard's search key. */
    private void search(Activity screen, String name) {
        // The search fires on the keyboard's search action, not on typing, so the editor action is
        // sent directly after the text is set.
        type(screen, R.id.et_expert_name, name);
        ((EditText) screen.findViewById(R.id.et_expert_name)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * Decoded once and written as the camera's capture file by every takePhoto call.
     */
    private static final byte[] PHOTO = android.util.Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR4nGM4YWMDRwzEcQAREhQBbrqBkwAAAABJRU5ErkJggg==", 0);

    /** Adds a photo as the user does: the add button, "拍照", and the camera writing the file it was handed. */
    private void takePhoto(Activity screen, View add) throws Exception {
        // FileProvider keeps the first folders it saw in a static cache; each test has its own.
        java.lang.reflect.Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        // The add control opens a chooser dialog; item 0 of its list is the camera entry.
        add.performClick();
        ((AlertDialog) lastDialog()).getListView().performItemClick(null, 0, 0);
        Intent camera;
        // Started-for-result intents are drained until the image-capture one turns up, so anything
        // started before it is skipped.
        do {
            camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        } while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction()));
        // The screen must read the capture back from this file in its external cache, since the
        // result below carries no data intent.
        Files.write(new File(screen.getExternalCacheDir(), "output_image.jpg").toPath(), PHOTO);
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** From the start to the application form for 李华, out of the rapid expert list. */
    private HZApplyActivity openApplyForm() {
        // Logs in as the applicant and goes through the expert list to the form, so the form has a
        // chosen expert.
        HZMainActivity hub = openHub(APPLICANT, "Doctor@123").get();
        click(hub, R.id.ll_request_consultation);
        HZDoctorListActivity list = follow(HZDoctorListActivity.class);
        row(list.findViewById(R.id.rl_doctor_list), R.id.tv_doctor_name, "李华").findViewById(R.id.tv_request).performClick();
        return follow(HZApplyActivity.class);
    }

    /** From the start to the applicant's list of his applications. */
    private HZConsultListActivity openMyApplications() {
        HZMainActivity hub = openHub(APPLICANT, "Doctor@123").get();
        click(hub, R.id.ll_get_consultation);
        return follow(HZConsultListActivity.class);
    }

    /** From the start to the expert's list of incoming consultations. */
    private HZResponseListActivity openIncoming() {
        HZMainActivity hub = openHub(EXPERT, "Doctor@456").get();
        click(hub, R.id.ll_response_consultation);
        return follow(HZResponseListActivity.class);
    }

    /** Taps an action of the chat's "more" panel by its title. */
    private void chatAction(TUIHZGroupChatActivity chat, String title) {
        // Unlike ChatTestSupport's action(), this scans the panel once without waiting, so callers
        // wait for the panel's child count first.
        click(chat, R.id.chat_more_btn);
        ViewGroup actions = chat.findViewById(R.id.chat_more_groups);
        for (int i = 0; i < actions.getChildCount(); i++) {
            if (title.equals(text(actions.getChildAt(i), R.id.chat_more_title))) {
                actions.getChildAt(i).performClick();
                return;
            }
        }
        // Failing loudly here keeps a missing action from passing as a tap that did nothing.
        throw new AssertionError("no chat action " + title);
    }

    /**
     * Reads the live row each time and returns null once the app has deleted it, which the delete
     * checks rely on.
     */
    private JsonObject app(String appLid) {
        return server.store.find("hz_applications", "appLid", appLid);
    }

    @Test
    public void hubShowsTheCountsOfApplicationsAndIncomingConsultations() {
        HZMainActivity hub = openHub(APPLICANT, "Doctor@123").get();
        waitUntil("badges", () -> hub.findViewById(R.id.tv_app_count).getVisibility() == View.VISIBLE);
        // The applicant has two applications in the seed data; a zero incoming count is shown as
        // INVISIBLE, which keeps its space, not GONE.
        assertEquals("2", text(hub, R.id.tv_app_count));
        assertEquals(View.INVISIBLE, hub.findViewById(R.id.tv_response_count).getVisibility());
    }

    @Test
    public void expertListPagesAndOpensTheProfile() {
        HZMainActivity hub = openHub(APPLICANT, "Doctor@123").get();
        click(hub, R.id.ll_request_consultation);
        HZDoctorListActivity list = follow(HZDoctorListActivity.class);
        RecyclerView doctors = list.findViewById(R.id.rl_doctor_list);
        // 22 names in total means both pages were loaded.
        waitUntil("both pages", () -> names(doctors, R.id.tv_doctor_name).size() == 22);
        List<String> shown = names(doctors, R.id.tv_doctor_name);
        assertTrue(shown.contains("施慧"));
        // The list leaves out the logged-in doctor and any offline expert.
        assertFalse("himself and the offline expert are left out", shown.contains("张明") || shown.contains("李强"));

        row(doctors, R.id.tv_doctor_name, "李华").performClick();
        HZDoctorDetailActivity profile = follow(HZDoctorDetailActivity.class);
        waitUntil("profile", () -> "神经内科".equals(text(profile, R.id.tv_department)));
        assertEquals("加沃互联网医院", text(profile, R.id.tv_org));
        assertEquals("擅长脑血管病、头痛、眩晕的诊治，参与多项卒中康复研究。", text(profile, R.id.tv_good_at));
    }

    @Test
    public void reloadingTheExpertListPagesAgain() {
        HZMainActivity hub = openHub(APPLICANT, "Doctor@123").get();
        click(hub, R.id.ll_request_consultation);
        HZDoctorListActivity list = follow(HZDoctorListActivity.class);
        RecyclerView doctors = list.findViewById(R.id.rl_doctor_list);
        waitUntil("both pages", () -> names(doctors, R.id.tv_doctor_name).size() == 22);
        click(list, R.id.ll_doctor);
        // Reloading must again end at 22 rows: the first page replaces the list instead of adding
        // to it.
        waitUntil("both pages again", () -> names(doctors, R.id.tv_doctor_name).size() == 22);
    }

    @Test
    public void expertSearchByNameWithHistoryAndByHospitalAndDepartment() {
        HZMainActivity hub = openHub(APPLICANT, "Doctor@123").get();
        click(hub, R.id.ll_request_consultation);
        HZDoctorListActivity list = follow(HZDoctorListActivity.class);
        click(list, R.id.tv_search_expert);
        HZSearchExpertActivity search = follow(HZSearchExpertActivity.class);
        // A one-character name search must match exactly one expert.
        search(search, "李");
        RecyclerView found = search.findViewById(R.id.rl_expert);
        waitUntil("found", () -> names(found, R.id.tv_doctor_name).equals(List.of("李华")));
        search(search, "欧阳");
        // A search with no match must show the empty toast, and it still goes into the history.
        waitForToast("未搜索到数据");
        search.finish();

        click(list, R.id.tv_search_expert);
        HZSearchExpertActivity again = follow(HZSearchExpertActivity.class);
        TagFlowLayout history = again.findViewById(R.id.history_layout);
        // The history holds both earlier searches, newest first, so index 1 is the first search
        // and tapping it must run it again.
        waitUntil("history", () -> history.getChildCount() == 2);
        assertEquals("欧阳", ((TextView) history.getChildAt(0)).getText().toString());
        history.getChildAt(1).performClick();
        waitUntil("found again", () -> names(again.findViewById(R.id.rl_expert), R.id.tv_doctor_name).equals(List.of("李华")));

        // The department id and its experts' ids are rewritten to a string containing a dash, so
        // the department filter must pass the id through as text.
        server.store.find("hz_depts", "deptLid", "203").addProperty("deptLid", "1001040-0006"); // ids are strings
        server.store.all("hz_experts", e -> "203".equals(e.get("deptLid").getAsString())).forEach(e -> e.addProperty("deptLid", "1001040-0006"));
        click(list, R.id.ll_dep);
        HZSelectDepartmentActivity select = follow(HZSelectDepartmentActivity.class);
        RecyclerView hospitals = select.findViewById(R.id.rl_hospital_list);
        row(hospitals, R.id.tv_hospital_name, "协和示例医院");
        // Three hospitals are listed because the one without experts is filtered out.
        assertEquals("a hospital without experts is left out", 3, names(hospitals, R.id.tv_hospital_name).size());
        row(hospitals, R.id.tv_hospital_name, "协和示例医院").performClick();
        RecyclerView depts = select.findViewById(R.id.rl_department_list);
        row(depts, R.id.tv_department_name, "骨科").performClick();
        RecyclerView doctors = select.findViewById(R.id.rl_doctor_list);
        // The department's experts must appear in exactly this order.
        waitUntil("the department's experts", () -> names(doctors, R.id.tv_doctor_name).equals(List.of("赵刚", "冯雪", "韩冰", "许峰")));
    }

    @Test
    public void applyWithPhotosSubmitsAndOpensTheSuccessScreen() throws Exception {
        HZApplyActivity form = openApplyForm();
        type(form, R.id.et_hz_purpose, "术后康复评估");
        type(form, R.id.et_patient_name, "孙伟");
        type(form, R.id.et_patient_gender, "男");
        type(form, R.id.et_patient_age, "58");
        type(form, R.id.et_patient_address, "北京市海淀区");
        type(form, R.id.et_patient_phone, "13911112222");
        type(form, R.id.et_patient_summary, "腰椎术后三月，仍有下肢麻木。");
        // Choosing rb_emergency is expected to store emergencyLevel "2".
        click(form, R.id.rb_emergency);
        AddPhotoGridLayout grid = form.findViewById(R.id.mGridlayout);
        // The first photo goes through image_upload and the second through the grid's own add
        // view, so both entry points are covered.
        takePhoto(form, form.findViewById(R.id.image_upload));
        waitUntil("first photo", () -> grid.getPhotoCount() == 1);
        takePhoto(form, grid.mDefaultAddImageView);
        waitUntil("second photo", () -> grid.getPhotoCount() == 2);
        grid.getChildAt(0).findViewById(R.id.image_delete).performClick();
        // Deleting the first photo must delete its uploaded attachment, leaving one attachment not
        // yet linked to an application (appLid null).
        waitUntil("one photo left on the server", () -> server.store.all("hz_attachments", a -> a.get("appLid").isJsonNull()).size() == 1);

        click(form, R.id.btn_commit);
        waitForToast("提交成功");
        HZSubmitSuccessActivity success = follow(HZSubmitSuccessActivity.class);
        assertEquals(View.VISIBLE, success.findViewById(R.id.btn_into_hz).getVisibility());
        JsonObject app = app(success.getIntent().getStringExtra("appLid"));
        // Submitting, unlike saving, stores the application as HZ_WAIT.
        assertEquals(APPConst.HZ_WAIT, app.get("appStatus").getAsString());
        assertEquals("北京市海淀区", app.get("patientAddress").getAsString());
        assertEquals("2", app.get("emergencyLevel").getAsString());
        // The one attachment left must now be linked to the new application's appLid.
        assertEquals(1, server.store.all("hz_attachments", a -> app.get("appLid").equals(a.get("appLid"))).size());
        String groupId = success.getIntent().getStringExtra("hz_group_id");
        // Submitting also creates the chat group with two members and opens it with a message
        // whose data holds businessID rapid_consultation.
        assertEquals(2, server.store.all("im_members", m -> groupId.equals(m.get("group_id").getAsString())).size());
        assertTrue(server.store.all("im_messages", m -> groupId.equals(m.get("group_id").getAsString())).get(0)
                .get("data").getAsString().contains("\"businessID\":\"rapid_consultation\""));
        click(success, R.id.btn_into_hz);
        assertEquals(groupId, follow(TUIHZGroupChatActivity.class).getIntent().getStringExtra("chatId"));
    }

    @Test
    public void deletingEachPhotoOfTheFormDeletesItsOwnAttachmentAndTheCameraFile() throws Exception {
        HZApplyActivity form = openApplyForm();
        AddPhotoGridLayout grid = form.findViewById(R.id.mGridlayout);
        takePhoto(form, form.findViewById(R.id.image_upload));
        waitUntil("first photo", () -> grid.getPhotoCount() == 1);
        takePhoto(form, grid.mDefaultAddImageView);
        waitUntil("second photo", () -> grid.getPhotoCount() == 2);
        // The photos are deleted last-first, so each tap must remove its own attachment rather
        // than whatever sits at a fixed index.
        grid.getChildAt(1).findViewById(R.id.image_delete).performClick();
        grid.getChildAt(0).findViewById(R.id.image_delete).performClick();
        settle();
        // No unlinked attachment is left, and the capture file written by takePhoto is gone too.
        assertEquals(0, server.store.all("hz_attachments", a -> a.get("appLid").isJsonNull()).size());
        assertFalse("the camera's file is deleted", new File(form.getExternalCacheDir(), "output_image.jpg").exists());
    }

    @Test
    public void applyRefusesAMissingFieldAndSavesADraft() {
        HZApplyActivity form = openApplyForm();
        type(form, R.id.et_patient_name, "孙伟");
        type(form, R.id.et_patient_age, "58");
        // Checks run in form order, so with only the name and age filled the purpose is reported
        // first.
        click(form, R.id.btn_commit);
        assertEquals("请填写会诊目的", lastToast());
        type(form, R.id.et_hz_purpose, "术后康复评估");
        // A ten-digit phone is refused even by save.
        type(form, R.id.et_patient_phone, "1391111222");
        click(form, R.id.btn_save);
        assertEquals("请填写正确手机号", lastToast());
        // An empty phone passes the save check, so a draft can be stored without one.
        type(form, R.id.et_patient_phone, "");
        click(form, R.id.btn_save);
        HZSubmitSuccessActivity success = follow(HZSubmitSuccessActivity.class);
        assertEquals(View.GONE, success.findViewById(R.id.btn_into_hz).getVisibility());
        JsonObject draft = app(success.getIntent().getStringExtra("appLid"));
        // A saved draft stays HZ_START and gets no chat group, and its success screen hides the
        // enter button.
        assertEquals(APPConst.HZ_START, draft.get("appStatus").getAsString());
        assertTrue(draft.get("groupId") == null || draft.get("groupId").isJsonNull());
    }

    @Test
    public void myApplicationsByStatusRevokeModifyDelete() {
        HZConsultListActivity mine = openMyApplications();
        RecyclerView list = mine.findViewById(R.id.recycler_hz_consult);
        // Revoking a waiting application sets it back to HZ_START, and the row's label changes to
        // match.
        row(list, R.id.tv_patient_des, "王建国 男 65").findViewById(R.id.btn_hz_revoke).performClick();
        waitForToast("撤回成功");
        assertEquals(APPConst.HZ_START, app("APP20261201001").get("appStatus").getAsString());
        assertEquals("申请中", text(row(list, R.id.tv_patient_des, "王建国 男 65"), R.id.tv_status));

        row(list, R.id.tv_patient_des, "刘梅 女 52").findViewById(R.id.btn_modify_consult).performClick();
        HZApplyActivity form = follow(HZApplyActivity.class);
        waitUntil("the saved form", () -> "刘梅".equals(text(form, R.id.et_patient_name)));
        // The form reloads the saved application; after the age is changed, the row is matched by
        // its new description.
        type(form, R.id.et_patient_age, "53");
        click(form, R.id.btn_save);
        waitForToast("修改成功");
        waitUntil("row updated", () -> "待接诊".equals(text(row(list, R.id.tv_patient_des, "刘梅 女 53"), R.id.tv_status)));
        // Saving from modify stores the application as HZ_WAIT.
        assertEquals(APPConst.HZ_WAIT, app("APP20261201002").get("appStatus").getAsString());

        row(list, R.id.tv_patient_des, "王建国 男 65").findViewById(R.id.btn_delete_consult).performClick();
        waitForToast("删除成功");
        // Deleting removes the stored row, and the list must drop it without a reload.
        assertNull(app("APP20261201001"));
        waitUntil("row gone", () -> names(list, R.id.tv_patient_des).equals(List.of("刘梅 女 53")));

        // The finished tab lists completed applications with the label "已完成".
        click(mine, R.id.ll_wanjie);
        waitUntil("finished tab", () -> "已完成".equals(text(row(list, R.id.tv_patient_des, "赵秀兰 女 71"), R.id.tv_status)));
    }

    @Test
    public void aDeleteOrRevokeTheServerRefusesKeepsTheRow() {
        HZConsultListActivity mine = openMyApplications();
        RecyclerView list = mine.findViewById(R.id.recycler_hz_consult);
        // The rows are captured before the store changes, so the screen still shows the old states
        // while the server refuses.
        View draft = row(list, R.id.tv_patient_des, "刘梅 女 52");
        View waiting = row(list, R.id.tv_patient_des, "王建国 男 65");
        app("APP20261201002").addProperty("appStatus", APPConst.HZ_WAIT); // submitted meanwhile
        app("APP20261201001").addProperty("appStatus", APPConst.HZ_CONSULTING); // accepted by the expert meanwhile
        draft.findViewById(R.id.btn_delete_consult).performClick();
        waitForToast("当前状态不能删除");
        waiting.findViewById(R.id.btn_hz_revoke).performClick();
        waitForToast("当前状态不能撤回");
        // After both refusals the list keeps both rows, in the same order and with the same
        // labels.
        assertEquals(List.of("刘梅 女 52", "王建国 男 65"), names(list, R.id.tv_patient_des));
        assertEquals("待接诊", text(row(list, R.id.tv_patient_des, "王建国 男 65"), R.id.tv_status));
    }

    @Test
    public void readAnApplicationAndEnterItsChat() {
        HZConsultListActivity mine = openMyApplications();
        RecyclerView list = mine.findViewById(R.id.recycler_hz_consult);
        row(list, R.id.tv_patient_des, "王建国 男 65").performClick();
        HZConsultDetailActivity detail = follow(HZConsultDetailActivity.class);
        waitUntil("detail", () -> "王建国".equals(text(detail, R.id.tv_patient_name)));
        assertEquals("脑梗死后康复方案评估", text(detail, R.id.tv_hz_purpose));
        assertEquals("北京市朝阳区", text(detail, R.id.tv_patient_address));
        // An application without an ID card number shows "无".
        assertEquals("无", text(detail, R.id.tv_patient_idcard));
        detail.finish();

        row(list, R.id.tv_patient_des, "王建国 男 65").findViewById(R.id.btn_hz_into_consult).performClick();
        TUIHZGroupChatActivity chat = follow(TUIHZGroupChatActivity.class);
        RecyclerView messages = chat.findViewById(R.id.chat_message_layout);
        waitUntil("the consultation card", () -> rows(messages).stream()
                .anyMatch(r -> r.findViewById(R.id.tv_patient_name) != null && "王建国".equals(text(r, R.id.tv_patient_name))));
        // Opening the chat stores its group id and the connection flag in TUIChatService statics,
        // and the flag is false for the applicant.
        assertEquals("TUIGroup5f1c2a9e0b7d4c3e8a6f1d2b3c4e5f60", TUIChatService.getHZGroupId());
        assertFalse("the applicant is not the expert", TUIChatService.getIsConn());
        View card = rows(messages).stream().map(r -> r.<View>findViewById(R.id.tv_patient_name)).filter(v -> v != null).findFirst().get();
        assertEquals("男 65岁", text((View) card.getParent(), R.id.tv_patient_des));
        // The click listener sits on an ancestor of the name view, so the climb goes up to the
        // first view that has one.
        while (!card.hasOnClickListeners()) {
            card = (View) card.getParent();
        }
        card.performClick();
        assertEquals("APP20261201001", follow(HZConsultDetailActivity.class).getIntent().getStringExtra("appLid"));
    }

    @Test
    public void fullScreenPhotoFromAnApplicationAndFromTheAdvice() {
        HZConsultListActivity mine = openMyApplications();
        RecyclerView list = mine.findViewById(R.id.recycler_hz_consult);
        row(list, R.id.tv_patient_des, "王建国 男 65").performClick();
        HZConsultDetailActivity detail = follow(HZConsultDetailActivity.class);
        waitUntil("thumbnail", () -> detail.findViewById(R.id.order_detail_image1).hasOnClickListeners());
        click(detail, R.id.order_detail_image1);
        // The seeded application photo and the advice photo have different colours, so the pixel
        // shows which picture was opened.
        assertEquals(Color.rgb(200, 60, 60), fullScreenPixel());
        detail.finish();

        click(mine, R.id.ll_wanjie);
        row(list, R.id.tv_patient_des, "赵秀兰 女 71").findViewById(R.id.btn_hz_advice).performClick();
        HZAdviceActivity advice = follow(HZAdviceActivity.class);
        waitUntil("the advice", () -> "建议继续抗帕金森治疗，加用多巴胺受体激动剂，三个月后复查。".equals(text(advice, R.id.et_hz_advice)));
        // A finished application's advice is shown read-only.
        assertFalse(advice.findViewById(R.id.et_hz_advice).isEnabled());
        waitUntil("thumbnail", () -> advice.findViewById(R.id.order_detail_image1).hasOnClickListeners());
        click(advice, R.id.order_detail_image1);
        assertEquals(Color.rgb(60, 60, 200), fullScreenPixel());
    }

    /** Opens the full-screen photo, reads its first pixel and closes it. */
    private int fullScreenPixel() {
        HZPhotoViewActivity photo = follow(HZPhotoViewActivity.class);
        // Reads pixel (0, 0) of the bitmap in the full-screen view, then closes it with the back
        // control.
        int pixel = ((BitmapDrawable) ((ImageView) photo.findViewById(R.id.image_big_pic)).getDrawable()).getBitmap().getPixel(0, 0);
        click(photo, R.id.ll_back);
        assertTrue(photo.isFinishing());
        return pixel;
    }

    @Test
    public void expertGoesOnlineAndOffOnlyWhenConfirmed() {
        HZResponseListActivity incoming = openIncoming();
        Switch online = incoming.findViewById(R.id.switch_hz);
        // Switching on needs no confirmation; only switching off goes through the dialog.
        online.performClick();
        waitForToast("已开启极速会诊");
        online.performClick();
        lastDialog().findViewById(R.id.tv_ok).performClick();
        waitForToast("已关闭极速会诊");
        // The expert's stored onLineStatus must become "0" and the switch must end up unchecked.
        assertEquals("0", server.store.find("hz_experts", "userLid", "1002").get("onLineStatus").getAsString());
        assertFalse(online.isChecked());
    }

    @Test
    public void expertAcceptsIntoTheGroupChatAndPausesOnLeaving() {
        HZResponseListActivity incoming = openIncoming();
        RecyclerView list = incoming.findViewById(R.id.recycler_hz_consult);
        View row = row(list, R.id.tv_patient_des, "王建国");
        assertEquals("开始接诊", text(row, R.id.btn_hz_into_consult));
        // Accepting stores HZ_CONSULTING before the chat opens, so the check right after follow
        // passes.
        row.findViewById(R.id.btn_hz_into_consult).performClick();
        TUIHZGroupChatActivity chat = follow(TUIHZGroupChatActivity.class);
        assertEquals(APPConst.HZ_CONSULTING, app("APP20261201001").get("appStatus").getAsString());
        // The expert's panel gets three actions; wait for them before chatAction scans it.
        waitUntil("the expert's actions", () -> ((ViewGroup) chat.findViewById(R.id.chat_more_groups)).getChildCount() == 3);

        chatAction(chat, "暂缓会诊");
        // Cancelling the pause leaves the application in HZ_CONSULTING.
        lastDialog().findViewById(R.id.tv_cancel).performClick();
        assertEquals(APPConst.HZ_CONSULTING, app("APP20261201001").get("appStatus").getAsString());
        // Back shows the same pause confirmation, so leaving the chat cannot skip it.
        chat.onBackPressed();
        assertEquals("确定暂缓会诊吗？", text(lastDialog().getWindow().getDecorView(), R.id.tv_service_content));
        lastDialog().findViewById(R.id.tv_ok).performClick();
        waitForToast("暂缓会诊成功");
        assertTrue(chat.isFinishing());
        // A confirmed pause stores HZ_PAUSE_CONSULT, closes the chat, and the row offers accepting
        // again.
        assertEquals(APPConst.HZ_PAUSE_CONSULT, app("APP20261201001").get("appStatus").getAsString());
        assertEquals("开始接诊", text(row(list, R.id.tv_patient_des, "王建国"), R.id.btn_hz_into_consult));
    }

    @Test
    public void acceptingAnApplicationRevokedMeanwhileIsRefused() {
        HZResponseListActivity incoming = openIncoming();
        View row = row(incoming.findViewById(R.id.recycler_hz_consult), R.id.tv_patient_des, "王建国");
        // The row on screen still offers accepting, but the server now holds HZ_START and must
        // refuse with its message.
        app("APP20261201001").addProperty("appStatus", APPConst.HZ_START); // the applicant revokes it meanwhile
        row.findViewById(R.id.btn_hz_into_consult).performClick();
        waitForToast("会诊当前为申请中，不能改为会诊中");
        // No chat is started after the refusal.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void adviceWithPhotoSavedThenSubmittedCompletesAndClosesTheChat() throws Exception {
        // Setting HZ_CONSULTING first makes the button enter an ongoing consultation.
        app("APP20261201001").addProperty("appStatus", APPConst.HZ_CONSULTING);
        HZResponseListActivity incoming = openIncoming();
        RecyclerView list = incoming.findViewById(R.id.recycler_hz_consult);
        row(list, R.id.tv_patient_des, "王建国").findViewById(R.id.btn_hz_into_consult).performClick();
        TUIHZGroupChatActivity chat = follow(TUIHZGroupChatActivity.class);
        waitUntil("the expert's actions", () -> ((ViewGroup) chat.findViewById(R.id.chat_more_groups)).getChildCount() == 3);

        chatAction(chat, "会诊意见");
        HZAdviceActivity advice = follow(HZAdviceActivity.class);
        waitUntil("editable advice", () -> advice.findViewById(R.id.btn_commit).getVisibility() == View.VISIBLE);
        type(advice, R.id.et_hz_advice, "建议行头颅MRI检查");
        takePhoto(advice, advice.findViewById(R.id.image_upload));
        waitUntil("photo", () -> ((AddPhotoGridLayout) advice.findViewById(R.id.mGridlayout)).getPhotoCount() == 1);
        click(advice, R.id.btn_save);
        waitForToast("会诊意见已保存");
        // Saving stores HZ_REPORT but keeps the chat open, and the application leaves the incoming
        // tab.
        assertEquals(APPConst.HZ_REPORT, app("APP20261201001").get("appStatus").getAsString());
        assertFalse(chat.isFinishing());
        assertTrue("waiting for its report, it leaves the tab", names(list, R.id.tv_patient_des).isEmpty());

        chatAction(chat, "会诊意见");
        HZAdviceActivity again = follow(HZAdviceActivity.class);
        // The reopened advice screen must load both the saved text and the saved photo.
        waitUntil("the saved advice and photo", () -> "建议行头颅MRI检查".equals(text(again, R.id.et_hz_advice))
                && ((AddPhotoGridLayout) again.findViewById(R.id.mGridlayout)).getPhotoCount() == 1);
        type(again, R.id.et_hz_advice, "建议行头颅MRI检查，继续康复训练");
        click(again, R.id.btn_commit);
        waitForToast("会诊意见已提交，会诊完成");
        // Submitting completes the application and closes the chat, which can finish after the
        // toast, hence the wait.
        waitUntil("chat closed", chat::isFinishing);
        JsonObject app = app("APP20261201001");
        assertEquals(APPConst.HZ_COMPLETE, app.get("appStatus").getAsString());
        assertEquals("建议行头颅MRI检查，继续康复训练", app.get("consultationOpinions").getAsString());
        // The saved photo must be stored as exactly one report attachment of this application.
        assertEquals(1, server.store.all("hz_attachments", a -> "report".equals(a.get("kind").getAsString())
                && "APP20261201001".equals(a.get("appLid").getAsString())).size());
    }

    @Test
    public void deletingEachPhotoOfTheAdviceDeletesItsOwnAttachmentAndTheCameraFile() throws Exception {
        app("APP20261201001").addProperty("appStatus", APPConst.HZ_CONSULTING);
        HZResponseListActivity incoming = openIncoming();
        row(incoming.findViewById(R.id.recycler_hz_consult), R.id.tv_patient_des, "王建国").findViewById(R.id.btn_hz_into_consult).performClick();
        TUIHZGroupChatActivity chat = follow(TUIHZGroupChatActivity.class);
        waitUntil("the expert's actions", () -> ((ViewGroup) chat.findViewById(R.id.chat_more_groups)).getChildCount() == 3);
        chatAction(chat, "会诊意见");
        HZAdviceActivity advice = follow(HZAdviceActivity.class);
        waitUntil("editable advice", () -> advice.findViewById(R.id.btn_commit).getVisibility() == View.VISIBLE);
        AddPhotoGridLayout grid = advice.findViewById(R.id.mGridlayout);
        takePhoto(advice, advice.findViewById(R.id.image_upload));
        waitUntil("first photo", () -> grid.getPhotoCount() == 1);
        takePhoto(advice, grid.mDefaultAddImageView);
        waitUntil("second photo", () -> grid.getPhotoCount() == 2);
        grid.getChildAt(1).findViewById(R.id.image_delete).performClick();
        grid.getChildAt(0).findViewById(R.id.image_delete).performClick();
        settle();
        // No report attachment is left for this application once both photos are deleted.
        assertEquals(0, server.store.all("hz_attachments", a -> "report".equals(a.get("kind").getAsString())
                && "APP20261201001".equals(a.get("appLid").getAsString())).size());
        assertFalse("the camera's file is deleted", new File(advice.getExternalCacheDir(), "output_image.jpg").exists());
    }

    @Test
    public void inviteAnotherExpertIntoTheGroupFromTheChat() {
        HZConsultListActivity mine = openMyApplications();
        row(mine.findViewById(R.id.recycler_hz_consult), R.id.tv_patient_des, "王建国 男 65").findViewById(R.id.btn_hz_into_consult).performClick();
        TUIHZGroupChatActivity chat = follow(TUIHZGroupChatActivity.class);
        // The applicant's chat offers a single action, inviting, unlike the expert's three.
        waitUntil("the invite action", () -> ((ViewGroup) chat.findViewById(R.id.chat_more_groups)).getChildCount() == 1);
        chatAction(chat, "邀请会诊");
        HZAddGroupMemberActivity invite = follow(HZAddGroupMemberActivity.class);
        // The member list must be loaded before the search, so members already in the group can be
        // marked.
        waitUntil("the group's members", () -> TUIChatService.getGroupMemberList() != null && TUIChatService.getGroupMemberList().size() == 2);
        RecyclerView experts = invite.findViewById(R.id.rl_expert);
        search(invite, "李");
        CheckBox member = row(experts, R.id.tv_member_name, "李华").findViewById(R.id.cb_group_member);
        // A current member is shown checked and cannot be unchecked.
        assertTrue(member.isChecked());
        assertFalse(member.isEnabled());

        search(invite, "王");
        row(experts, R.id.tv_member_name, "王磊").findViewById(R.id.cb_group_member).performClick();
        click(invite, R.id.tv_ok);
        waitForToast("邀请成功");
        String groupId = "TUIGroup5f1c2a9e0b7d4c3e8a6f1d2b3c4e5f60";
        assertTrue(invite.isFinishing());
        // The invited doctor is added as a group member, and one invitation message naming the
        // application goes into the group.
        assertNotNull(server.store.all("im_members", m -> groupId.equals(m.get("group_id").getAsString())
                && "doctor_1003".equals(m.get("user_id").getAsString())).stream().findFirst().orElse(null));
        waitUntil("the invitation in the group", () -> server.store.all("im_messages", m -> groupId.equals(m.get("group_id").getAsString())
                && m.has("text") && m.get("text").getAsString().startsWith("张明邀请你加入极速会诊。appLid:APP20261201001")).size() == 1);
    }

    @Test
    public void hubWithoutHzAccountShowsTheCodesMessage() {
        // Without the applicant's expert row the hub's token request is refused.
        server.store.remove("hz_experts", server.store.find("hz_experts", "phone", APPLICANT));
        MainActivity main = loginDoctor();
        click(main, R.id.ll_hz);
        HZMainActivity hub = follow(HZMainActivity.class);
        waitForToast("极速会诊暂无此用户,请联系系统管理员");
        // The token key is still written, so the check is on its presence, not on a non-empty
        // value.
        waitUntil("the refused token", () -> TUIConfig.sp.contains(APPConst.HZ_TOKEN));
        click(hub, R.id.ll_request_consultation);
        // Tapping an entry only repeats the refusal toast and starts no screen.
        assertEquals("极速会诊暂无此用户,请联系系统管理员", lastToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
