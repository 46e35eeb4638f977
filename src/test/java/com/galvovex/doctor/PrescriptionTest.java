/*
 * Drives a doctor's prescribing flow end to end under Robolectric, against an in-process server
 * whose store the tests read back. Each test logs in, opens 王芳's chat from the consultation room
 * and replies to start the consultation. It then taps the chat's 开处方 action to reach the form.
 * Helpers walk the diagnosis and medicine search screens and return to the singleTask form by
 * delivering it a new intent. Results are checked in the server's prescriptions, signing tasks,
 * case histories, orders and chat message collections. openChat must run before action, and course
 * only after pickMedicine has returned a screen.
 */
package com.galvovex.doctor;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvovex.doctor.activity.ConsultActivity;
import com.galvovex.doctor.activity.MainActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.tencent.qcloud.tuikit.tuichat.reconsult.MedicineDetailActivity;
import com.tencent.qcloud.tuikit.tuichat.reconsult.PrescribeDetailActivity;
import com.tencent.qcloud.tuikit.tuichat.reconsult.PrescriptionActivity;
import com.tencent.qcloud.tuikit.tuichat.reconsult.SearchDiagnoseActivity;
import com.tencent.qcloud.tuikit.tuichat.reconsult.SearchMedicineActivity;
import com.tencent.qcloud.tuikit.tuichat.ui.page.TUIGroupChatActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The prescription form from a consultation chat, its submission, modification and voiding. */
public class PrescriptionTest extends ChatTestSupport {
    /**
     * The consultation id that prescriptions() filters on; the group id matched in cards carries
     * the same suffix.
     */
    private static final String ORDER = "order_C20261201001";

    /**
     * Set by openChat; action and the modify test read the chat's input actions from it, so every
     * test opens the chat first.
     */
    private TUIGroupChatActivity chat;

    /**
     * 王芳's follow-up chat from the in-progress list of the consultation room, once the doctor's
     * reply has started the consultation; with CA set up when asked.
     */
    private void openChat(boolean withCa) {
        MainActivity main = loginDoctor();
        // CA is set up from the main screen before leaving it; the no-CA test skips this to get
        // the refusals.
        if (withCa) {
            SigningTest.setUpCa(this, main);
        }
        click(main, R.id.ll_consult);
        chat = openChat(follow(ConsultActivity.class), "王芳");
        // The chat adds the order's actions asynchronously, so the reply is sent only once 开处方 is
        // present.
        waitUntil("the order's actions", () -> find(chat.findViewById(R.id.chat_more_groups), "开处方") != null);
        type(chat, R.id.chat_message_input, "您好，血压控制不理想，需要调整用药。");
        click(chat, R.id.chat_send_btn);
        // The wait reads the order status from TUIChatService's static order detail, so the caller
        // moves on only after the reply has set "04".
        waitUntil("the consultation started", () -> "04".equals(TUIChatService.getOrderDetailBean().data.status));
    }

    /** Taps an input action of the chat, once the chat has added it. */
    private void action(String title) {
        // The matched view is the title text; the click goes to its parent, which holds the
        // action's click handling.
        waitUntil("action " + title, () -> find(chat.findViewById(R.id.chat_more_groups), title) != null);
        ((View) find(chat.findViewById(R.id.chat_more_groups), title).getParent()).performClick();
    }

    /**
     * Returns the controller, not the activity, so later steps can deliver new intents and run the
     * rest of its lifecycle.
     */
    private ActivityController<PrescriptionActivity> openForm(boolean withCa) {
        openChat(withCa);
        action("开处方");
        return followController(PrescriptionActivity.class);
    }

    /** The form is singleTask: the screen that returns to it hands it the new intent. */
    private void back(ActivityController<PrescriptionActivity> form) {
        // started(...) supplies the intent the returning screen started for the form; callers read
        // the form's lists right after this delivery.
        form.newIntent(started(PrescriptionActivity.class));
    }

    private void addDiagnosis(ActivityController<PrescriptionActivity> form, String query, String name) {
        click(form.get(), R.id.ll_add_diagnose);
        SearchDiagnoseActivity search = follow(SearchDiagnoseActivity.class);
        type(search, R.id.et_diagnose, query);
        click(search, R.id.ll_do_search);
        RecyclerView list = search.findViewById(R.id.rl_diagnose);
        // Results come back asynchronously, so the list is polled until a row showing the name
        // appears.
        waitUntil("diagnosis " + name, () -> find(tall(list), name) != null);
        // The match is a text view inside the row; rowOf climbs to the RecyclerView child that
        // takes the click.
        rowOf(find(list, name), list).performClick();
        click(search, R.id.btn_commit);
        back(form);
    }

    /** Searches, picks and checks stock; the medicine screen when it may be prescribed. */
    private MedicineDetailActivity pickMedicine(PrescriptionActivity form, String query, String name) {
        // Medicines are picked through the western-medicine entry of the form.
        click(form, R.id.ll_western);
        SearchMedicineActivity search = follow(SearchMedicineActivity.class);
        type(search, R.id.et_medicine, query);
        click(search, R.id.ll_do_search);
        RecyclerView list = search.findViewById(R.id.search_medicine_recyclerview);
        waitUntil("medicine " + name, () -> find(tall(list), name) != null);
        rowOf(find(list, name), list).performClick();
        // Picking a row shows a stock query dialog; waiting for it to close puts the stock result
        // in place before commit.
        waitUntil("stock", () -> !lastDialog().isShowing());
        click(search, R.id.btn_commit);
        // The next intent is only peeked: when commit refused the medicine, nothing was started
        // and null is returned, as with 硝苯地平控释片 in the first test.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        return next == null ? null : follow(MedicineDetailActivity.class);
    }

    /** Once the screen has its stock ("正在查询药品库存"), sets the course in days and waits for the total the server computes. */
    private void course(MedicineDetailActivity detail, int dayId, String total) {
        // The frequency leaving its 请选择 placeholder means the screen's defaults are loaded, so the
        // day button acts on a complete form.
        settle();
        waitUntil("frequency", () -> !"请选择".equals(text(detail, R.id.tv_frequency)));
        click(detail, dayId);
        // Each poll idles the main looper 250 ms so delayed posts run before the total is read.
        // For example, 30 days of 苯磺酸氨氯地平片 yields "2".
        waitUntil("total " + total, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return total.equals(text(detail, R.id.et_total));
        });
    }

    /**
     * Only for medicines that can be prescribed, since course needs the non-null screen
     * pickMedicine returns.
     */
    private void prescribe(ActivityController<PrescriptionActivity> form, String query, String name, int dayId, String total) {
        MedicineDetailActivity detail = pickMedicine(form.get(), query, name);
        course(detail, dayId, total);
        click(detail, R.id.btn_back_prescribe);
        back(form);
    }

    /**
     * Checks the complaint and history prefilled from the consultation. It then checks three
     * refusals (out of stock, stopped, too many boxes) before one medicine is accepted.
     */
    @Test
    public void formFromChatTakesDiagnosisAndMedicineWithComputedTotalAndStockCheck() {
        ActivityController<PrescriptionActivity> form = openForm(false);
        PrescriptionActivity activity = form.get();
        assertEquals("高血压复诊，近一周血压偏高，需要调整用药。", text(activity, R.id.et_complaints));
        assertEquals("无", text(activity, R.id.et_past_history));

        addDiagnosis(form, "高血压", "原发性高血压");
        // One picked diagnosis gives one row in the form's swipe list.
        assertEquals(1, ((ListView) activity.findViewById(R.id.swipe_list_diagnose)).getAdapter().getCount());

        assertNull("out of stock", pickMedicine(activity, "硝苯", "硝苯地平控释片"));
        assertEquals("此药库存不足", lastToast());
        assertNull("stopped", pickMedicine(activity, "MTLE", "酒石酸美托洛尔片"));
        assertEquals("此药品停发状态暂不可开药", lastToast());
        MedicineDetailActivity statin = pickMedicine(activity, "他汀", "阿托伐他汀钙片");
        // The statin's 30-day course computes 5 boxes; the refusal comes only at
        // btn_back_prescribe, because 3 are in stock.
        course(statin, R.id.rb_30, "5");
        click(statin, R.id.btn_back_prescribe);
        assertEquals("more than the 3 boxes in stock", "此药库存不足", lastToast());

        // Amlodipine at 30 days totals 2, within stock, so it reaches the form and shows its
        // once-daily usage.
        prescribe(form, "氨氯", "苯磺酸氨氯地平片", R.id.rb_30, "2");
        ListView medicines = activity.findViewById(R.id.swipe_list_western);
        assertEquals(1, medicines.getAdapter().getCount());
        assertTrue(find(medicines.getAdapter().getView(0, null, medicines), "用法：每日一次") != null);
    }

    /**
     * Clearing the per-dose field and recomputing counts one unit a dose, so the total drops from
     * 2 to 1.
     */
    @Test
    public void countButtonWithTheDoseFieldEmptyCountsOneDoseAUnit() {
        MedicineDetailActivity detail = pickMedicine(openForm(false).get(), "氨氯", "苯磺酸氨氯地平片");
        course(detail, R.id.rb_30, "2");
        type(detail, R.id.et_per_count, "");
        click(detail, R.id.btn_get_medicine_count);
        waitUntil("the total of 1 mg a dose for 30 days", () -> "1".equals(text(detail, R.id.et_total)));
    }

    /** Diagnosis, amlodipine for 30 days (2 boxes) and estazolam 含服 for 7 (1 box), submitted. */
    private void fillAndSubmit(ActivityController<PrescriptionActivity> form) {
        addDiagnosis(form, "高血压", "原发性高血压");
        prescribe(form, "氨氯", "苯磺酸氨氯地平片", R.id.rb_30, "2");
        MedicineDetailActivity estazolam = pickMedicine(form.get(), "艾司", "艾司唑仑片");
        course(estazolam, R.id.rb_7, "1");
        // settle lets the course's updates finish before rb_hh picks the 含服 way checked later as
        // code "6".
        settle();
        click(estazolam, R.id.rb_hh);
        click(estazolam, R.id.btn_back_prescribe);
        settle();
        back(form);
        click(form.get(), R.id.btn_commit);
        // The form finishes only when the submission succeeds; the controller then runs its
        // remaining lifecycle so the chat can start the next screen.
        waitUntil("submitted", () -> form.get().isFinishing());
        form.pause().stop().destroy();
    }

    /**
     * Stored prescription rows for ORDER; tests read them by position, in the order they were
     * stored.
     */
    private List<JsonObject> prescriptions() {
        return server.store.all("prescriptions", row -> ORDER.equals(row.get("consultation_id").getAsString()));
    }

    /**
     * A signing task is found by the prescription's _id.
     */
    private JsonObject task(JsonObject prescription) {
        return server.store.find("ca_sign_tasks", "prescription_id", prescription.get("_id").getAsString());
    }

    /** The custom messages of 王芳's group with this businessID. */
    private List<JsonObject> cards(String businessId) {
        // data holds a JSON string, parsed per row; rows without data are excluded by the has
        // check before parsing.
        return server.store.all("im_messages", row -> "consult_C20261201001".equals(row.get("group_id").getAsString())
                && row.has("data") && JsonParser.parseString(row.get("data").getAsString()).getAsJsonObject()
                .get("businessID").getAsString().equals(businessId));
    }

    /**
     * With CA but no stamp, submission splits amlodipine and estazolam into two prescriptions,
     * each with a signing task. It updates the order and posts a prescribe card from doctor_1001.
     */
    @Test
    public void submitStoresOnePrescriptionPerKindWithSigningTasksAndPostsTheCardToTheChat() {
        ActivityController<PrescriptionActivity> form = openForm(true);
        fillAndSubmit(form);
        assertEquals("处方已开具，共2张", lastToast());
        List<JsonObject> saved = prescriptions();
        assertEquals("poisons apart", 2, saved.size());
        // 65.0 is the stored total of the amlodipine prescription.
        assertEquals(65.0, saved.get(0).get("total_amount").getAsDouble(), 1e-9);
        assertEquals("苯磺酸氨氯地平片", saved.get(0).getAsJsonArray("prescription_detail").get(0).getAsJsonObject().get("medicine_name").getAsString());
        assertEquals("原发性高血压", server.store.find("case_histories", "consultation_id", ORDER).getAsJsonArray("diagnosis_list")
                .get(0).getAsJsonObject().get("diagnosis_name").getAsString());
        // Without the stamp tapped, the estazolam task is not self-signed.
        assertEquals("unsigned", false, task(saved.get(1)).get("is_self_sign").getAsBoolean());
        JsonObject sublingual = saved.get(1).getAsJsonArray("prescription_detail").get(0).getAsJsonObject();
        assertEquals("the way's code from the dictionary", List.of("6", "含服"), List.of(sublingual.get("medicine_channel_code").getAsString(),
                sublingual.get("medicine_channel_name").getAsString()));
        assertTrue(server.store.find("orders", "_id", ORDER).get("is_prescription").getAsBoolean());
        JsonObject card = JsonParser.parseString(cards("prescribe").get(0).get("data").getAsString()).getAsJsonObject();
        // The chat card carries the first prescription's code and the patient's name.
        assertEquals(saved.get(0).get("prescription_code").getAsString(), card.get("prescription_code").getAsString());
        assertEquals("王芳", card.get("patient_name").getAsString());
        assertEquals("doctor_1001", cards("prescribe").get(0).get("sender").getAsString());
    }

    /**
     * Traces the check order: without a diagnosis, 请填写诊断. With one but no medicine, the medicine
     * message appears. With the complaint also emptied, 请填写主诉 wins, so complaints are checked
     * before medicines.
     */
    @Test
    public void submitIsRefusedWithoutDiagnosisComplaintOrMedicine() {
        ActivityController<PrescriptionActivity> form = openForm(true);
        PrescriptionActivity activity = form.get();
        click(activity, R.id.btn_commit);
        assertEquals("请填写诊断", lastToast());
        addDiagnosis(form, "高血压", "原发性高血压");
        click(activity, R.id.btn_commit);
        assertEquals("请至少开一种药品或关闭开具处置项目", lastToast());
        type(activity, R.id.et_complaints, "");
        click(activity, R.id.btn_commit);
        assertEquals("请填写主诉", lastToast());
        // No refusal stores anything or closes the form.
        assertTrue(prescriptions().isEmpty());
        assertTrue(!activity.isFinishing());
    }

    /**
     * Without CA, the stamp only prompts for a certificate and submission is refused for the empty
     * signature.
     */
    @Test
    public void withoutCaTheFormHasNoStampAndIsRefused() {
        ActivityController<PrescriptionActivity> form = openForm(false);
        click(form.get(), R.id.ll_sign_layout);
        assertEquals("暂无签章数据，请前往我的签章下载证书并设置签名", lastToast());
        click(form.get(), R.id.btn_commit);
        assertEquals("医生签名为空，请设置电子签名", lastToast());
    }

    /**
     * Tapping the stamp shows it on the form and makes the server record auto_sign_end for the
     * doctor. The next submission's first task is then self-signed with type auto.
     */
    @Test
    public void stampOnTheFormStartsAutoSignSoTheServerSignsTheSubmission() {
        ActivityController<PrescriptionActivity> form = openForm(true);
        click(form.get(), R.id.ll_sign_layout);
        assertEquals(View.VISIBLE, form.get().findViewById(R.id.image_sign_name).getVisibility());
        waitUntil("auto-sign at the server", () -> server.store.find("ywx_doctors", "open_id", "ywx-1001").has("auto_sign_end"));
        fillAndSubmit(form);
        JsonObject first = prescriptions().get(0);
        assertEquals("2", first.get("prescription_status").getAsString());
        assertTrue(task(first).get("is_self_sign").getAsBoolean());
        assertEquals("auto", task(first).get("sign_type").getAsString());
    }

    @Test
    public void consultationsPrescriptionsAreModifiedAndTheUnpaidVoided() {
        ActivityController<PrescriptionActivity> form = openForm(true);
        fillAndSubmit(form);
        JsonObject amlodipine = prescriptions().get(0), estazolam = prescriptions().get(1);
        // Marks estazolam's stored prescription paid, so the modify and void steps below treat it
        // as paid.
        estazolam.addProperty("pay_status", "1");

        // With prescriptions on the order, 开处方 now opens the detail list instead of the form.
        action("开处方");
        PrescribeDetailActivity detail = follow(PrescribeDetailActivity.class);
        waitUntil("the prescriptions", () -> detail.findViewById(R.id.lv_prescribe) != null
                && ((ListView) detail.findViewById(R.id.lv_prescribe)).getAdapter().getCount() == 2);
        assertEquals("姓名:王芳", text(detail, R.id.tv_patient_name));
        Locale locale = Locale.getDefault();
        // With a comma decimal locale, the expected "￥65.0" shows the sum is still written with a
        // dot; the finally block restores the default for other tests.
        Locale.setDefault(Locale.GERMANY); // a device whose decimal separator is a comma
        try {
            assertEquals("￥65.0", text(tall((ListView) detail.findViewById(R.id.lv_prescribe)).getChildAt(0), R.id.tv_sum_cost));
        } finally {
            Locale.setDefault(locale);
        }
        click(detail, R.id.btn_modify_prescribe);
        ActivityController<PrescriptionActivity> edit = followController(PrescriptionActivity.class);
        ListView rows = edit.get().findViewById(R.id.swipe_list_western);
        assertEquals(2, rows.getAdapter().getCount());
        click(edit.get(), R.id.ll_sign_layout);
        // Adding aspirin gives three rows; deleting row 0 through the swipe menu leaves two.
        prescribe(edit, "阿司匹林", "阿司匹林肠溶片", R.id.rb_30, "1");
        tall(rows);
        ((SwipeMenuListView) rows).openMenu(0);
        find(rows.getChildAt(0), "删除").performClick();
        assertEquals(2, rows.getAdapter().getCount());
        click(edit.get(), R.id.btn_modify_prescribe);
        // Modification goes through a confirmation dialog before the form finishes.
        lastDialog().findViewById(R.id.tv_ok).performClick();
        waitUntil("modified", () -> edit.get().isFinishing());
        // Amlodipine's prescription, emptied by the delete, is voided as "4"; the paid estazolam
        // keeps its one detail. Aspirin is stored as a third prescription of 15.8.
        assertEquals("emptied, so void", "4", amlodipine.get("prescription_status").getAsString());
        assertEquals("paid, unchanged", 1, estazolam.getAsJsonArray("prescription_detail").size());
        JsonObject aspirin = prescriptions().get(2);
        assertEquals(15.8, aspirin.get("total_amount").getAsDouble(), 1e-9);

        action("开处方");
        PrescribeDetailActivity again = follow(PrescribeDetailActivity.class);
        waitUntil("three prescriptions", () -> again.findViewById(R.id.lv_prescribe) != null
                && ((ListView) again.findViewById(R.id.lv_prescribe)).getAdapter().getCount() == 3);
        // The void dialog lists all three prescriptions; the paid one at index 1 cannot be
        // checked, so only aspirin at index 2 is chosen.
        click(again, R.id.btn_delete_prescribe);
        ListView choices = tall((ListView) lastDialog().findViewById(R.id.lv_cancel_prescribe));
        assertTrue("paid one cannot be chosen", !choices.getChildAt(1).findViewById(R.id.cb_check).isEnabled());
        choices.getChildAt(2).findViewById(R.id.cb_check).performClick();
        lastDialog().findViewById(R.id.btn_delete_prescribe).performClick();
        // Voiding also needs a confirmation; the paid prescription keeps status "1".
        lastDialog().findViewById(R.id.tv_ok).performClick();
        waitUntil("voided", () -> "4".equals(aspirin.get("prescription_status").getAsString()));
        assertEquals("the paid one stays", "1", estazolam.get("prescription_status").getAsString());
    }

    /** The direct child of the list that holds the view. */
    static View rowOf(View view, ViewGroup list) {
        // Climbs parent by parent until reaching the list's direct child, the row view the list
        // itself lays out.
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }
}
