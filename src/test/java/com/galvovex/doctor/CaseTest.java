/*
 * Drives the doctor app end to end under Robolectric against the reseeded BackendServer, checking
 * both what the screens show and what server.store holds afterwards. Each test logs in through the
 * inherited AppTest driver. It then walks the screens by clicking and following each started
 * activity, and waits on the main looper for answers before asserting. The private helpers chain:
 * finishedTab feeds writeCase, which returns the form's controller so that pickDiagnosis and the
 * template detail can hand their result intents to it with newIntent. Blocks synchronized on
 * server.store make the app act before an answer comes, as the test's own comments on them say.
 */
package com.galvovex.doctor;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvovex.doctor.activity.ConsultActivity;
import com.galvovex.doctor.activity.MainActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.qcloud.tuicore.util.APPConst;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.CustomInPatientCardMessage;
import com.tencent.qcloud.tuikit.tuichat.bean.CustomPatientPaymentMessage;
import com.tencent.qcloud.tuikit.tuichat.component.photoview.OrderImageScanActivity;
import com.tencent.qcloud.tuikit.tuichat.reconsult.CreateTemplateActivity;
import com.tencent.qcloud.tuikit.tuichat.reconsult.InpatientCardActivity;
import com.tencent.qcloud.tuikit.tuichat.reconsult.MyTemplateActivity;
import com.tencent.qcloud.tuikit.tuichat.reconsult.OpenInpatientCardActivity;
import com.tencent.qcloud.tuikit.tuichat.reconsult.OrderDetailActivity;
import com.tencent.qcloud.tuikit.tuichat.reconsult.PatientCostDetailActivity;
import com.tencent.qcloud.tuikit.tuichat.reconsult.PrescribeDetailActivity;
import com.tencent.qcloud.tuikit.tuichat.reconsult.PrescriptionActivity;
import com.tencent.qcloud.tuikit.tuichat.reconsult.SearchDiagnoseActivity;
import com.tencent.qcloud.tuikit.tuichat.reconsult.TemplateDetailActivity;
import com.tencent.qcloud.tuikit.tuichat.reconsult.WriteCaseSuccessActivity;
import com.tencent.qcloud.tuikit.tuichat.reconsult.adapter.SearchDiagnoseAdapter;
import com.tencent.qcloud.tuikit.tuichat.reconsult.adapter.SearchTemplateAdapterNew;
import com.tencent.qcloud.tuikit.tuichat.ui.page.TUIGroupChatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Diagnoses, case writing, order detail, inpatient cards, prescription templates, patient costs. */
public class CaseTest extends AppTest {

    @Test
    public void diagnosesSearchedByWordGoIntoTheFormWithHotWordsHistoryAndTheirType() {
        // The form is kept as an ActivityController, not an Activity, because later picks come
        // back as started intents that only newIntent can deliver to the open form.
        ActivityController<PrescriptionActivity> form = writeCase(finishedTab(loginDoctor()));
        SearchDiagnoseActivity search = openDiagnosisSearch(form);
        // Hot words come from the server, so the first one is waited for; once it shows, the
        // second is already bound and is asserted directly.
        waitUntil("hot words", () -> "原发性高血压".equals(text(search, R.id.tv_search1)));
        assertEquals("冠状动脉粥样硬化性心脏病", text(search, R.id.tv_search2));
        // Checked before any search in this test, so the history section starts hidden.
        assertEquals("no history yet", View.GONE, search.findViewById(R.id.history_layout).getVisibility());
        // A word with no match ends in a toast rather than an empty result list, and nothing is
        // added to the form.
        type(search, R.id.et_diagnose, "肺炎");
        click(search, R.id.ll_do_search);
        waitForToast("未搜索到诊断");
        // The query is letters, not part of the diagnosis name, so its match comes from the
        // server's search and not from plain text containment.
        type(search, R.id.et_diagnose, "gxy");
        click(search, R.id.ll_do_search);
        pickDiagnosis(form, search, "高血压病2级");

        // Reopening the search shows what was searched before; the test waits for the history to
        // become visible and to hold the letter query.
        SearchDiagnoseActivity again = openDiagnosisSearch(form);
        View history = again.findViewById(R.id.history_layout);
        waitUntil("the history", () -> history.getVisibility() == View.VISIBLE && find(history, "gxy") != null);
        // Tapping a history entry only fills the search box; no search runs, as the next click on
        // the first hot word shows.
        tap(find(history, "gxy"));
        assertEquals("gxy", text(again, R.id.et_diagnose));
        click(again, R.id.ll_search1);
        pickDiagnosis(form, again, "原发性高血压");

        // tall forces a layout large enough that the ListView creates a child for every diagnosis,
        // which texts and getChildAt(1) rely on.
        ListView diagnoses = tall(form.get().findViewById(R.id.swipe_list_diagnose));
        assertEquals(List.of("高血压病2级", "原发性高血压"), texts(diagnoses));
        ((Switch) diagnoses.getChildAt(1).findViewById(R.id.switch_diagnose)).setChecked(false);
        // The kit's static diagnosis list mirrors the form: the untouched first entry reads "0"
        // and the second, whose switch was turned off, reads "1".
        assertEquals(List.of("0", "1"), TUIChatService.getSearchDiagnoseList().stream().map(d -> d.diagnosis_type).collect(Collectors.toList()));
    }

    @Test
    public void nextPageOfDiagnosesIsOfTheQuerySearchedNotOfTheTextTypedSince() {
        // Copies of a seeded diagnosis keep every field the app reads; only _id and name change,
        // so all 21 share one searchable prefix.
        JsonObject template = server.store.find("diagnoses", "_id", "dg01");
        for (int i = 0; i < 21; i++) {
            JsonObject copy = template.deepCopy();
            copy.addProperty("_id", "dgx" + i);
            copy.addProperty("name", "测试诊断" + i);
            server.store.insert("diagnoses", copy);
        }
        SearchDiagnoseActivity search = openDiagnosisSearch(writeCase(finishedTab(loginDoctor())));
        type(search, R.id.et_diagnose, "测试诊断");
        click(search, R.id.ll_do_search);
        RecyclerView results = search.findViewById(R.id.rl_diagnose);
        SearchDiagnoseAdapter adapter = (SearchDiagnoseAdapter) results.getAdapter();
        // 21 matches against a first page of 20 leave exactly one row for the second page.
        waitUntil("the first page", () -> adapter.getDataSize() == 20);
        // The box now holds a different word, but no search is clicked, so paging must still use
        // the last searched query.
        type(search, R.id.et_diagnose, "冠状");
        // Laying the list out tall brings its end into view, which makes the adapter load the next
        // page.
        tall(results);
        waitUntil("the second page", () -> adapter.getDataSize() == 21);
        // settle lets any further page request finish before every row is checked for the searched
        // prefix.
        settle();
        assertTrue(adapter.getDataList().stream().allMatch(d -> d.name.startsWith("测试诊断")));
    }

    @Test
    public void caseOnlyOfAFinishedFollowUpIsSavedAndTheSuccessScreenShows() {
        MainActivity main = loginDoctor();
        // The signing set-up from SigningTest runs on the home screen before the consultation room
        // opens, as the commit later needs it.
        SigningTest.setUpCa(this, main);
        ConsultActivity room = finishedTab(main);
        ActivityController<PrescriptionActivity> form = writeCase(room);
        SearchDiagnoseActivity search = openDiagnosisSearch(form);
        type(search, R.id.et_diagnose, "冠状");
        click(search, R.id.ll_do_search);
        pickDiagnosis(form, search, "冠状动脉粥样硬化性心脏病");
        type(form.get(), R.id.et_complaints, "胸闷一周");
        type(form.get(), R.id.et_present_history, "活动后胸闷，休息可缓解");
        type(form.get(), R.id.et_past_history, "冠心病3年");
        // A commit with one diagnosis and three history fields and no medicines must both toast
        // and open the success screen.
        click(form.get(), R.id.btn_commit);
        waitForToast("感谢，您已完成一单复诊病历。");
        WriteCaseSuccessActivity success = follow(WriteCaseSuccessActivity.class);
        // The saved case is found by the consultation id the app sent for this follow-up; its
        // complaint and first diagnosis name must match what was typed and picked.
        JsonObject saved = server.store.find("case_histories", "consultation_id", "order_C20261125001");
        assertEquals("胸闷一周", saved.get("complaints").getAsString());
        assertEquals("冠状动脉粥样硬化性心脏病", saved.getAsJsonArray("diagnosis_list").get(0).getAsJsonObject().get("diagnosis_name").getAsString());
        click(success, R.id.image_cancel);
        assertTrue(success.isFinishing());
        RecyclerView finished = room.findViewById(R.id.recycler_completed_convesation);
        // Once the success screen closes, the finished list refreshes and the row's action changes
        // from writing a case to viewing it, so the test waits for that label.
        waitUntil("李娜's case written", () -> find(row(tall(finished), "李娜"), "查看病历") != null);
        tap(find(row(finished, "李娜"), "查看病历"));
        PrescribeDetailActivity record = follow(PrescribeDetailActivity.class);
        waitUntil("the case record", () -> record.findViewById(R.id.tv_complaints) != null
                && "胸闷一周".equals(text(record, R.id.tv_complaints)));
        // No medicine was added on the form, so the record's medicine list has no rows.
        assertEquals("no medicines", 0, ((ListView) record.findViewById(R.id.lv_medicine)).getAdapter().getCount());
    }

    @Test
    public void writtenCaseRecordShowsInTheCaseTab() {
        // This test writes nothing: the record viewed is a case already in the seed, with three
        // medicines.
        ConsultActivity room = finishedTab(loginDoctor());
        RecyclerView finished = room.findViewById(R.id.recycler_completed_convesation);
        waitUntil("陈刚's consultation", () -> find(tall(finished), "陈刚") != null);
        tap(find(row(finished, "陈刚"), "查看病历"));
        PrescribeDetailActivity record = follow(PrescribeDetailActivity.class);
        JsonObject saved = server.store.find("case_histories", "consultation_id", "order_C20261118001");
        // The expected complaint is read from the store rather than written out, so the check
        // follows the seed.
        waitUntil("the case record", () -> record.findViewById(R.id.tv_complaints) != null
                && saved.get("complaints").getAsString().equals(text(record, R.id.tv_complaints)));
        assertEquals("姓名：陈刚", text(record, R.id.tv_patient_name));
        assertEquals("加沃互联网医院\n 门诊病历", text(record, R.id.tv_hospital_name));
        assertEquals(3, ((ListView) record.findViewById(R.id.lv_medicine)).getAdapter().getCount());
    }

    @Test
    public void caseRecordLeftOrTappedBeforeItsDetailComesShowsItWhenItComes() {
        ConsultActivity room = finishedTab(loginDoctor());
        RecyclerView finished = room.findViewById(R.id.recycler_completed_convesation);
        waitUntil("陈刚's consultation", () -> find(tall(finished), "陈刚") != null);
        // The record screen's intent is taken but not opened, so the screen can be built while the
        // server is held.
        Intent left = openRecord(finished);
        synchronized (server.store) { // the server answers once the screen is left
            // The whole screen lifecycle runs to destroy while answers are held back, so its
            // detail answer arrives only after it is gone.
            Robolectric.buildActivity(PrescribeDetailActivity.class, left).setup().pause().stop().destroy();
        }
        // settle delivers that late answer before the second visit, so it cannot be taken for the
        // second screen's answer.
        settle();
        // A second visit, this time with the case tab tapped before its detail has come; the
        // record must still fill in when the answer lands.
        Intent again = openRecord(finished);
        PrescribeDetailActivity record;
        synchronized (server.store) { // the tab is tapped before the detail has come
            record = Robolectric.buildActivity(PrescribeDetailActivity.class, again).setup().get();
            click(record, R.id.tv_case);
        }
        JsonObject saved = server.store.find("case_histories", "consultation_id", "order_C20261118001");
        waitUntil("the case record", () -> record.findViewById(R.id.tv_complaints) != null
                && saved.get("complaints").getAsString().equals(text(record, R.id.tv_complaints)));
    }

    @Test
    public void twoTemplatesDeletedBeforeTheFirstAnswerAreBothRemoved() {
        // openMyTemplates logs in first, so this test needs no other set-up.
        MyTemplateActivity list = openMyTemplates();
        click(list, R.id.tv_person_template);
        RecyclerView rows = list.findViewById(R.id.swipe_list_template);
        // Two personal templates are seeded, so the list is complete at two rows.
        waitUntil("the personal templates", () -> texts(rows).size() == 2);
        // Both deletes are sent while the server is held, so the second goes out before the first
        // is answered; both rows and both stored templates must still go.
        synchronized (server.store) {
            row(rows, "高血压复诊").findViewById(R.id.tv_delete).performClick();
            row(rows, "冠心病二级预防").findViewById(R.id.tv_delete).performClick();
        }
        waitUntil("both rows removed", () -> ((SearchTemplateAdapterNew) rows.getAdapter()).getDataSize() == 0);
        settle();
        assertNull(server.store.find("prescription_templates", "_id", "tpl001"));
        assertNull(server.store.find("prescription_templates", "_id", "tpl002"));
    }

    @Test
    public void templatesFromMyTabListOpenEditAndDelete() {
        MyTemplateActivity list = openMyTemplates();
        click(list, R.id.tv_person_template);
        RecyclerView rows = list.findViewById(R.id.swipe_list_template);
        waitUntil("the personal templates", () -> texts(rows).size() == 2);
        assertEquals(List.of("高血压复诊", "冠心病二级预防"), texts(rows));

        // A tap on the row, not its delete button, opens the template's detail.
        row(rows, "高血压复诊").performClick();
        TemplateDetailActivity detail = follow(TemplateDetailActivity.class);
        assertEquals("血压控制不佳", text(detail, R.id.tv_complaints));
        type(detail, R.id.tv_template_name, "高血压复诊（加量）");
        type(detail, R.id.tv_complaints, "血压仍高");
        click(detail, R.id.btn_ok);
        waitForToast("修改成功");
        // After saving, the app returns to the list screen; following it also takes that start off
        // the queue.
        follow(MyTemplateActivity.class);
        JsonObject saved = server.store.find("prescription_templates", "_id", "tpl001");
        assertEquals("高血压复诊（加量）", saved.get("template_name").getAsString());
        assertEquals("血压仍高", saved.getAsJsonObject("case_history").get("complaints").getAsString());
        // The edit changed only name and complaint; the medicine fields checked below must come
        // through the save unchanged.
        JsonObject medicine = saved.getAsJsonArray("prescription_detail").get(0).getAsJsonObject();
        assertEquals(28, medicine.get("package_amount").getAsInt());
        assertEquals("片", medicine.get("min_unit").getAsString());
        // A small tolerance, since the conversion rate is a fraction stored as a double.
        assertEquals(0.036, medicine.get("dose_package_conversion_rate").getAsDouble(), 1e-9);

        View second = row(rows, "冠心病二级预防");
        // The delete button sits behind the row and shows only after a leftward drag, as a user
        // would make it.
        swipeLeft(rows, second);
        // Fully open means the row has scrolled by exactly the delete button's width.
        assertEquals(second.findViewById(R.id.tv_delete).getWidth(), second.getScrollX());
        second.findViewById(R.id.tv_delete).performClick();
        waitUntil("the row removed", () -> texts(rows).size() == 1);
        assertNull(server.store.find("prescription_templates", "_id", "tpl002"));
    }

    @Test
    public void editOfAnotherDoctorsDepartmentTemplateIsRefusedAndTheDetailStaysOpen() {
        MyTemplateActivity list = openMyTemplates();
        click(list, R.id.tv_department_template);
        RecyclerView rows = list.findViewById(R.id.swipe_list_template);
        // The department tab shows one template, owned by another doctor.
        waitUntil("the department's", () -> texts(rows).equals(List.of("心内科高血压常规")));
        row(rows, "心内科高血压常规").performClick();
        TemplateDetailActivity detail = follow(TemplateDetailActivity.class);
        type(detail, R.id.tv_complaints, "血压仍高");
        click(detail, R.id.btn_ok);
        // The server refuses the edit with a toast; settle then lets every request end before
        // checking that nothing moved.
        waitForToast("只能修改或删除自己的模板");
        settle();
        assertTrue("the detail stays open", !detail.isFinishing());
        // No activity was started, so the app did not go back to the list.
        assertNull("no return to the list", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The stored complaint is still the seeded one, not the text typed.
        assertEquals("头晕", server.store.find("prescription_templates", "_id", "tpl003")
                .getAsJsonObject("case_history").get("complaints").getAsString());
    }

    @Test
    public void templateTabsKeepTheirFilterOnLaterPagesAndSearchFindsAllUsable() {
        // Copies of a personal template stay in the personal tab; with the two seeded ones that
        // makes 23.
        JsonObject own = server.store.find("prescription_templates", "_id", "tpl002");
        for (int i = 0; i < 21; i++) {
            JsonObject copy = own.deepCopy();
            copy.addProperty("_id", "tplx" + i);
            copy.addProperty("template_name", "复诊模板" + i);
            server.store.insert("prescription_templates", copy);
        }
        MyTemplateActivity list = openMyTemplates();
        RecyclerView rows = list.findViewById(R.id.swipe_list_template);
        // The department tab loads first, so the personal tab's paging starts after a tab switch.
        click(list, R.id.tv_department_template); // one page first
        waitUntil("the department's", () -> texts(rows).equals(List.of("心内科高血压常规")));
        click(list, R.id.tv_person_template);
        SearchTemplateAdapterNew adapter = (SearchTemplateAdapterNew) rows.getAdapter();
        // First page of 20; scrolling to position 20, past its end, asks for the next page.
        waitUntil("the first page", () -> adapter.getDataSize() == 20);
        rows.scrollToPosition(20);
        waitUntil("the second page", () -> adapter.getDataSize() == 23);
        // With the two seeded templates first, copy i sits at index i + 2, so index 22 holds copy
        // 20.
        assertEquals("复诊模板20", adapter.getDataList().get(22).template_name);
        assertTrue("only personal ones", adapter.getDataList().stream().noneMatch(t -> t.template_name.equals("心内科高血压常规")));

        click(list, R.id.tv_department_template);
        waitUntil("the department's", () -> texts(rows).equals(List.of("心内科高血压常规")));
        // Deleting another doctor's template gives nothing to wait for on screen, so the test
        // idles the looper for one second of wall time instead.
        row(rows, "心内科高血压常规").findViewById(R.id.tv_delete).performClick();
        long end = System.currentTimeMillis() + 1000;
        waitUntil("the refusal", () -> System.currentTimeMillis() > end);
        assertEquals("another doctor's stays", List.of("心内科高血压常规"), texts(rows));
        assertTrue(server.store.find("prescription_templates", "_id", "tpl003") != null);
        // A search word matches templates of both tabs; the result must hold the doctor's own and
        // the department's, and exclude another department's.
        type(list, R.id.et_template, "高血压");
        click(list, R.id.ll_do_search);
        waitUntil("own and department's, not another department's", () -> texts(rows).equals(List.of("高血压复诊", "心内科高血压常规")));
    }

    @Test
    public void formSavedAsDepartmentTemplateAndAnotherTemplateAppliedToTheForm() {
        MainActivity main = loginDoctor();
        SigningTest.setUpCa(this, main);
        ActivityController<PrescriptionActivity> form = writeCase(finishedTab(main));
        SearchDiagnoseActivity search = openDiagnosisSearch(form);
        type(search, R.id.et_diagnose, "冠状");
        click(search, R.id.ll_do_search);
        pickDiagnosis(form, search, "冠状动脉粥样硬化性心脏病");
        type(form.get(), R.id.et_complaints, "胸闷一周");
        // Saving as a template asks first; its confirm opens the create screen.
        click(form.get(), R.id.btn_save_template);
        lastDialog().findViewById(R.id.tv_ok).performClick();
        CreateTemplateActivity create = follow(CreateTemplateActivity.class);
        type(create, R.id.et_template_name, "胸闷复诊");
        // Each list choice is saved as a code one above its index: template type at index 0 is
        // stored as "1", share type at index 1 as "2".
        choose(create, R.id.rl_template_type, 0);
        choose(create, R.id.rl_share_type, 1);
        assertEquals("科室", text(create, R.id.et_share_type));
        click(create, R.id.btn_save);
        waitForToast("保存成功");
        JsonObject saved = server.store.find("prescription_templates", "template_name", "胸闷复诊");
        // The department code and doctor id come from the logged-in doctor, not from the form.
        assertEquals(List.of("2", "1", "NK01", "1001", "胸闷一周"), List.of(saved.get("share_type").getAsString(), saved.get("template_type").getAsString(),
                saved.get("dept_code").getAsString(), saved.get("doctor_id").getAsString(),
                saved.getAsJsonObject("case_history").get("complaints").getAsString()));

        // The templates list is opened from the form, so the detail's button reads as a return to
        // the prescription.
        click(form.get(), R.id.ll_my_templet);
        MyTemplateActivity list = follow(MyTemplateActivity.class);
        click(list, R.id.tv_department_template);
        RecyclerView rows = list.findViewById(R.id.swipe_list_template);
        waitUntil("the department's templates", () -> texts(rows).equals(List.of("胸闷复诊", "心内科高血压常规")));
        row(rows, "心内科高血压常规").performClick();
        TemplateDetailActivity detail = follow(TemplateDetailActivity.class);
        assertEquals("返回开处方", text(detail, R.id.btn_ok));
        // Two check boxes are clicked before applying; the fields then read into the form show
        // what the template supplied.
        click(detail, R.id.cb_complaints);
        click(detail, R.id.cb_advice);
        click(detail, R.id.btn_ok);
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PrescriptionActivity.class.getName(), back.getComponent().getClassName());
        // The form is singleTask, so the started intent is delivered to the open form, not to a
        // new one.
        form.newIntent(back);
        assertEquals(List.of("头晕", "低盐饮食，监测血压", "", "无"), Stream.of(R.id.et_complaints, R.id.et_doctor_advice, R.id.et_doctor_opinion,
                R.id.et_past_history).map(id -> text(form.get(), id)).collect(Collectors.toList()));
        // The template's single diagnosis now fills the diagnosis list, and the one picked earlier
        // no longer shows.
        assertEquals(List.of("原发性高血压"), texts(tall(form.get().findViewById(R.id.swipe_list_diagnose))));
    }

    @Test
    public void paymentReminderFromTheChatListsUnpaidChargesAndSendsTheCard() {
        TUIGroupChatActivity chat = openChat("王芳");
        action(chat, "缴费提醒");
        PatientCostDetailActivity costs = follow(PatientCostDetailActivity.class);
        ListView rows = costs.findViewById(R.id.lv_cost);
        // Two unpaid charges are listed; the total and date range are worked out from them.
        waitUntil("the charges", () -> rows.getAdapter().getCount() == 2);
        assertEquals("合计：83.00元", text(costs, R.id.tv_total));
        assertEquals("2026-12-01 至 2026-12-08", text(costs, R.id.tv_date));
        // Sending asks for confirmation; the card then goes out as a broadcast and the costs
        // screen finishes.
        click(costs, R.id.btn_send_to_patient);
        lastDialog().findViewById(R.id.tv_ok).performClick();
        Intent sent = lastBroadcast(APPConst.RECEIVER_SEND_PATIENT_PAYMENT);
        CustomPatientPaymentMessage card = (CustomPatientPaymentMessage) sent.getSerializableExtra("patient_payment");
        assertEquals("P2001", card.pid);
        assertEquals(TUIChatService.CUSTOM_TYPE_PATIENT_PAYMENT, card.businessID);
        assertTrue(costs.isFinishing());

        // Opened again from the card in the chat, the same costs show, but the send button is
        // hidden.
        tap(chatText(chat, "待缴费提醒"));
        PatientCostDetailActivity fromCard = follow(PatientCostDetailActivity.class);
        waitUntil("the charges", () -> ((ListView) fromCard.findViewById(R.id.lv_cost)).getAdapter().getCount() == 2);
        assertEquals(View.GONE, fromCard.findViewById(R.id.btn_send_to_patient).getVisibility());
    }

    @Test
    public void inpatientCardOpenedInTheChatIsSentAsACardAndViewedFromIt() {
        // The card form opens only inside the follow-up's card window, so the order is made to
        // start now.
        recentOrder();
        TUIGroupChatActivity chat = openChat("王芳");
        OpenInpatientCardActivity form = openCardForm(chat, R.id.btn_submit);
        pick(form, R.id.ll_diagnose, "高血压", "原发性高血压");
        click(form, R.id.ll_disease_level);
        lastDialog().findViewById(R.id.rb_normal).performClick();
        // An empty word skips the search, and the item is picked from the first list shown.
        pick(form, R.id.ll_clinic, "", "心血管内科");
        pick(form, R.id.ll_inpatient_ward, "", "心内科二病区");
        pick(form, R.id.ll_pre_ward, "", "心内科一病区");
        // Two days ahead falls inside the window that recentOrder starts today.
        LocalDate plan = LocalDate.now().plusDays(2);
        click(form, R.id.ll_inpatient_date);
        DatePickerDialog date = (DatePickerDialog) lastDialog();
        // DatePickerDialog counts months from 0, so the month is lowered by one.
        date.updateDate(plan.getYear(), plan.getMonthValue() - 1, plan.getDayOfMonth());
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(form, R.id.tv_30000);
        click(form, R.id.btn_submit);
        waitForToast("住院证开具成功");

        JsonObject card = server.store.find("inpatient_cards", "pid", "P2001");
        // Each field is read as a string in the order listed, so codes and the date string compare
        // directly.
        assertEquals(List.of("I10.x00", "02", "NK01", "BQ0102", plan.toString(), "30000", "N", "D1001"), List.of("pre_diagnosis_code",
                "disease_level", "dept_code", "ward_area_code", "plan_inpatient_date", "cash_pledge", "vip", "visit_doctor_code")
                .stream().map(field -> card.get(field).getAsString()).collect(Collectors.toList()));
        CustomInPatientCardMessage sent = (CustomInPatientCardMessage) lastBroadcast(APPConst.RECEIVER_SEND_INPATIENT_CARD).getSerializableExtra("inpatient_card");
        // The broadcast card carries the same apply time as the stored card, tying the chat card
        // to that record.
        assertEquals(card.get("apply_time").getAsString(), sent.apply_time);

        tap(chatText(chat, "住院申请单"));
        InpatientCardActivity view = follow(InpatientCardActivity.class);
        waitUntil("the card", () -> text(view, R.id.inpatient_card_id).equals(card.get("inpatient_card_id").getAsString()));
        assertEquals("心血管内科", text(view, R.id.dept_name));
        assertEquals(plan.toString(), text(view, R.id.plan_inpatient_date));
        assertEquals(View.GONE, view.findViewById(R.id.btn_send_to_patient).getVisibility());
    }

    @Test
    public void openCardIsModifiedInPlaceResentAndRevoked() {
        // An order of a year's last days, whose card window runs into the next year.
        server.store.find("orders", "consultation_no", "C20261201001").addProperty("createdAt", String.valueOf(Instant.parse("2025-12-30T06:00:00Z").toEpochMilli()));
        // Gson's parseString reads this lenient JSON, with unquoted keys and single quotes; the
        // plan date is tomorrow, so the card is still open.
        JsonObject card = JsonParser.parseString("{inpatient_card_id:'ZY1',ih_visit_id:'IH1',status:1,cancel_status:'N',consultation_no:'C20261201001',"
                + "pid:'P2001',patient_name:'王芳',patient_age:35,patient_sex:2,org_code:'GALVO01',pre_diagnosis_code:'I10.x00',pre_diagnosis_name:'原发性高血压',"
                + "supplement:'',disease_level:'02',dept_code:'NK01',dept_name:'心血管内科',ward_area:'心内科一病区',ward_area_code:'BQ0101',vip:'N',"
                + "cash_pledge:'10000',plan_inpatient_date:'" + LocalDate.now().plusDays(1) + "',visit_doctor_code:'D1001',visit_doctor_name:'张明',"
                + "apply_time:'2025-12-31 09:00:00'}").getAsJsonObject();
        server.store.insert("inpatient_cards", card);
        TUIGroupChatActivity chat = openChat("王芳");
        // With an open card stored, the lookup shows the modify button rather than submit.
        OpenInpatientCardActivity form = openCardForm(chat, R.id.btn_modify);
        assertEquals("原发性高血压", text(form, R.id.tv_diagnose));
        pick(form, R.id.ll_clinic, "", "神经内科");
        click(form, R.id.btn_modify);
        // Only the clinic changed, so the old ward no longer belongs to it and the server refuses
        // with a toast.
        waitForToast("该病区不属于所选入院科室");
        pick(form, R.id.ll_inpatient_ward, "", "神经内科病区");
        click(form, R.id.tv_50000);
        click(form, R.id.btn_modify);
        waitForToast("住院证修改成功");
        // Still one card: the change updates the existing one rather than adding another.
        assertEquals(1, server.store.table("inpatient_cards").size());
        assertEquals(List.of("ZY1", "SJ01", "BQ0201", "50000", ""), List.of("inpatient_card_id", "dept_code", "ward_area_code", "cash_pledge",
                "supplement").stream().map(field -> card.get(field).getAsString()).collect(Collectors.toList()));

        // Sending from the looked-up form reuses the stored card, so the broadcast keeps its apply
        // time.
        click(openCardForm(chat, R.id.btn_send_to_patient), R.id.btn_send_to_patient);
        assertEquals("the card sent again", card.get("apply_time").getAsString(), ((CustomInPatientCardMessage)
                lastBroadcast(APPConst.RECEIVER_SEND_INPATIENT_CARD).getSerializableExtra("inpatient_card")).apply_time);
        // Revoking asks for confirmation and then marks the card cancelled.
        click(openCardForm(chat, R.id.btn_cancel), R.id.btn_cancel);
        lastDialog().findViewById(R.id.tv_ok).performClick();
        waitForToast("住院证已撤销");
        assertEquals("Y", card.get("cancel_status").getAsString());
        // With no valid card left, the lookup shows submit again.
        openCardForm(chat, R.id.btn_submit);
        tap(chatText(chat, "住院申请单"));
        InpatientCardActivity revoked = follow(InpatientCardActivity.class);
        waitUntil("no valid card", () -> "未查询到该患者的有效住院申请".equals(text(revoked, R.id.tv_empty)));
    }

    @Test
    public void orderDetailOfAFollowUpShowsTheRequestSheetAndOpensItsImages() {
        JsonObject order = server.store.find("orders", "consultation_no", "C20261201001");
        // The weight is set on the order before the chat opens, and it shows with a kg unit.
        order.addProperty("weight", "62");
        TUIGroupChatActivity chat = openChat("王芳");
        tap(chatText(chat, "查看详情"));
        OrderDetailActivity detail = follow(OrderDetailActivity.class);
        assertEquals(List.of("张明", "心血管内科|主任医师", "王芳", "自费", "P2001", "是", "原发性高血压", "62kg", "有", "高血压复诊，近一周血压偏高，需要调整用药。"),
                Stream.of(R.id.tv_doctor_name, R.id.tv_doctor_des, R.id.tv_patient_name, R.id.tv_pay_byself, R.id.tv_pid, R.id.tv_visit_this_hospital,
                        R.id.tv_diagnose_value, R.id.tv_weight, R.id.tv_current, R.id.tv_content).map(id -> text(detail, id)).collect(Collectors.toList()));
        // The expected time formats the stored pay time in the JVM's default zone, with the same
        // pattern.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(order.get("pay_time").getAsLong())), text(detail, R.id.tv_commit_time));
        assertEquals(View.GONE, detail.findViewById(R.id.ll_detail_image2).getVisibility());

        click(detail, R.id.order_detail_image2);
        OrderImageScanActivity images = follow(OrderImageScanActivity.class);
        // The second image was tapped, so the viewer opens at index 1 of the two images.
        assertEquals(1, images.getIntent().getIntExtra("current_position", -1));
        assertEquals(List.of(server.url() + "/files/images/bp_1.png", server.url() + "/files/images/bp_2.png"),
                images.getIntent().getStringArrayListExtra("image_list"));
    }

    private ConsultActivity finishedTab(MainActivity main) {
        click(main, R.id.ll_consult);
        ConsultActivity room = follow(ConsultActivity.class);
        // Switches the room to its finished tab, whose list is recycler_completed_convesation.
        click(room, R.id.ll_wanjie);
        return room;
    }

    /** "写病历" of 李娜's finished follow-up, from the finished tab of the consultation room. */
    private ActivityController<PrescriptionActivity> writeCase(ConsultActivity room) {
        // The row is looked up by patient name, then its write-case action inside that row.
        RecyclerView list = room.findViewById(R.id.recycler_completed_convesation);
        waitUntil("李娜's consultation", () -> find(tall(list), "李娜") != null);
        tap(find(row(list, "李娜"), "写病历"));
        return followController(PrescriptionActivity.class);
    }

    private SearchDiagnoseActivity openDiagnosisSearch(ActivityController<PrescriptionActivity> form) {
        click(form.get(), R.id.ll_add_diagnose);
        SearchDiagnoseActivity search = follow(SearchDiagnoseActivity.class);
        // settle lets the search screen's first loads, hot words and history, finish before the
        // caller types.
        settle();
        return search;
    }

    /** Picks the diagnosis from the search results and confirms: the form (singleTask) gets it. */
    private void pickDiagnosis(ActivityController<PrescriptionActivity> form, SearchDiagnoseActivity search, String name) {
        RecyclerView results = search.findViewById(R.id.rl_diagnose);
        waitUntil("diagnosis " + name, () -> find(tall(results), name) != null);
        tap(find(results, name));
        click(search, R.id.btn_commit);
        // The commit starts the singleTask form again; the intent is taken from the queue and
        // handed to the open form.
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PrescriptionActivity.class.getName(), back.getComponent().getClassName());
        form.newIntent(back);
    }

    /**
     * Each call logs in afresh and goes through the My tab to the templates screen.
     */
    private MyTemplateActivity openMyTemplates() {
        MainActivity main = loginDoctor();
        click(main, R.id.ll_tab_my);
        click(main, R.id.ll_template_layout);
        return follow(MyTemplateActivity.class);
    }

    private TUIGroupChatActivity openChat(String patient) {
        MainActivity main = loginDoctor();
        click(main, R.id.ll_consult);
        ConsultActivity room = follow(ConsultActivity.class);
        RecyclerView list = room.findViewById(R.id.conversation_list);
        waitUntil("the chat of " + patient, () -> find(tall(list), patient) != null);
        // The conversation row opens the group chat, which is then followed.
        row(list, patient).performClick();
        TUIGroupChatActivity chat = follow(TUIGroupChatActivity.class);
        // The more panel's actions are built with the chat, so the test waits for the card action
        // before any caller taps it.
        waitUntil("the input actions", () -> find(chat.findViewById(R.id.chat_more_groups), "住院证") != null);
        return chat;
    }

    /** The follow-up consultation with 王芳 began today, so its card window (that day and 7 more) is current. */
    private void recentOrder() {
        // The order's start time is stored as a string of epoch milliseconds.
        server.store.find("orders", "consultation_no", "C20261201001").addProperty("createdAt", String.valueOf(System.currentTimeMillis()));
    }

    /** The card form from the chat's action, once the lookup shows this button. */
    private OpenInpatientCardActivity openCardForm(TUIGroupChatActivity chat, int button) {
        action(chat, "住院证");
        OpenInpatientCardActivity form = follow(OpenInpatientCardActivity.class);
        // Which button shows depends on the card lookup's answer, so the caller names the one it
        // expects.
        waitUntil("the card looked up", () -> form.findViewById(button).getVisibility() == View.VISIBLE);
        return form;
    }

    /** In the card form: opens a picker, searches (when a word is given), taps the item and confirms. */
    private void pick(OpenInpatientCardActivity form, int field, String word, String item) {
        click(form, field);
        Dialog dialog = lastDialog();
        if (!word.isEmpty()) {
            // The search runs only once the first list has loaded, shown by its progress bar being
            // gone.
            waitUntil("the first list", () -> dialog.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
            EditText search = dialog.findViewById(R.id.et_search_data);
            search.setText(word);
            // The search runs through the editor action, as the keyboard's search key would send
            // it.
            search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        }
        RecyclerView list = dialog.findViewById(R.id.recyclerview_inpatient);
        waitUntil(item + " listed", () -> find(tall(list), item) != null);
        tap(find(list, item));
        dialog.findViewById(R.id.btn_commit).performClick();
        // The picked item must then show somewhere in the form's window.
        assertTrue(item + " taken", find(form.getWindow().getDecorView(), item) != null);
    }

    /** Opens the list dialog of a field and taps its item at this index. */
    private void choose(android.app.Activity activity, int field, int index) {
        click(activity, field);
        ListView items = lastDialog().findViewById(R.id.lv_select);
        // The item view is built from the adapter, so the click needs no laid-out list; the
        // position serves as both index and id.
        items.performItemClick(items.getAdapter().getView(index, null, items), index, index);
    }

    /** Opens the chat's "more" panel and taps the action with this title. */
    private void action(TUIGroupChatActivity chat, String title) {
        click(chat, R.id.chat_more_btn);
        // The title is found by text in the action grid, and tap climbs to its clickable parent.
        tap(find(chat.findViewById(R.id.chat_more_groups), title));
    }

    /** The view in the chat's messages that shows this text, once it is there. */
    private TextView chatText(TUIGroupChatActivity chat, String text) {
        RecyclerView messages = chat.findViewById(R.id.chat_message_layout);
        waitUntil("message " + text, () -> find(tall(messages), text) != null);
        // Waits for the message text to appear, since chat messages arrive through the IM poller.
        return find(messages, text);
    }

    /** A tap on the view: the nearest view up from it that takes clicks gets it. */
    /** Taps 陈刚's 查看病历: the case record screen it starts, not opened. */
    private Intent openRecord(RecyclerView finished) {
        // Uses the non-waiting row lookup, so the finished list must already show the row.
        tap(find(row(finished, "陈刚"), "查看病历"));
        return started(PrescribeDetailActivity.class);
    }

    private void tap(View view) {
        // Climbs from the view to the first ancestor that has a click listener, which takes the
        // tap as a user's finger would reach it.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Idling the main looper runs the work the click posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Searched from the newest broadcast back, so a card sent again returns its latest intent.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        throw new AssertionError("no broadcast " + action);
    }

    /** The texts of the rows' first TextView (the template or diagnosis name), top to bottom. */
    private static List<String> texts(ViewGroup list) {
        // Rows without any TextView are skipped, so the result can hold fewer entries than the
        // list has children.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = firstText(list.getChildAt(i));
            if (name != null) {
                texts.add(name.getText().toString());
            }
        }
        return texts;
    }

    /** The row of the list that shows this text. */
    private static View row(RecyclerView list, String text) {
        // Unlike AppTest's row, this one neither waits nor lays the list out; on a miss it fails
        // and lists the names it saw.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    private static TextView firstText(View view) {
        // Depth first, parent before children, so the first TextView found in a row's layout order
        // is returned.
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = firstText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger drawn from the right to the left across the row, as a user reveals its menu. */
    private void swipeLeft(RecyclerView list, View row) {
        // Vertical middle of the row; for a row 1080 px wide the finger goes down at 1070, moves
        // 1050, 1030 … 30, and lifts at 10.
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, row.getWidth() - 10, y, 0));
        for (int x = row.getWidth() - 30; x > 10; x -= 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, 10, y, 0));
        // Half a second of looper time lets the row's scroll after release finish before its
        // offset is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
