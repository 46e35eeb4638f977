/*
 * Robolectric tests that drive the doctor's group chat against a stub backend whose in-memory
 * store holds orders, IM messages and group members. Each test opens the consultation room, enters
 * a patient's chat, and then either posts custom card messages into the group and checks how they
 * are drawn and where a click leads, or runs an input-panel action and checks the dialog, toast or
 * started screen. Results are read back from the screens and from rows in server.store.
 * TUIChatService keeps the current order as static state, so several tests wait for it to refer to
 * the right consultation before acting.
 */
package com.galvovex.doctor;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galvovex.doctor.activity.ConsultActivity;
import com.galvovex.doctor.utils.Const;
import com.google.gson.JsonObject;
import com.tencent.qcloud.tuicore.util.APPConst;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.CustomInPatientCardMessage;
import com.tencent.qcloud.tuikit.tuichat.bean.CustomPatientPaymentMessage;
import com.tencent.qcloud.tuikit.tuichat.kjhf.AISummaryActivity;
import com.tencent.qcloud.tuikit.tuichat.kjhf.QuickReplyActivity;
import com.tencent.qcloud.tuikit.tuichat.meeting.HZConsultDetailActivity;
import com.tencent.qcloud.tuikit.tuichat.reconsult.InpatientCardActivity;
import com.tencent.qcloud.tuikit.tuichat.reconsult.OpenInpatientCardActivity;
import com.tencent.qcloud.tuikit.tuichat.reconsult.OrderDetailActivity;
import com.tencent.qcloud.tuikit.tuichat.component.photoview.OrderImageScanActivity;
import com.tencent.qcloud.tuikit.tuichat.reconsult.PatientCostDetailActivity;
import com.tencent.qcloud.tuikit.tuichat.reconsult.PrescribeDetailActivity;
import com.tencent.qcloud.tuikit.tuichat.reconsult.PrescriptionActivity;
import com.tencent.qcloud.tuikit.tuichat.ui.page.TUIGroupChatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.stream.Collectors;

import stub.backend.ImRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The chat's message cards and its input actions. */
public class ChatCardsTest extends ChatTestSupport {
    /**
     * IM group id of the first seeded consultation; post() writes card messages into it and
     * messages(WANG) reads its history back, and its suffix matches the order number the tests
     * look up.
     */
    private static final String WANG = "consult_C20261201001";

    /**
     * Returns the order row from the stub store by consultation_no; tests change properties on it
     * to alter what the server answers next, as the status and flag edits below do.
     */
    private JsonObject order(String no) {
        return server.store.find("orders", "consultation_no", no);
    }

    /**
     * Opening a chat that shows the order card's detail screen first, and a second chat whose
     * detail opens as a dialog with patient line, doctor and image links.
     */
    @Test
    public void orderCardShowsTheOrderAndOpensItsDetail() {
        ConsultActivity room = openRoom();
        TUIGroupChatActivity wang = openChat(room, "王芳");
        View card = card(wang, R.id.tv_show_detail);
        assertEquals("王芳丨女丨35岁丨自费", text(card, R.id.tv_patient_detail));
        assertEquals("线上复诊", text(card, R.id.consult_type));
        card.findViewById(R.id.tv_show_detail).performClick();
        started(OrderDetailActivity.class);

        // The order bean is static and can still hold the first chat's order, so the test waits
        // until it names the second consultation before clicking its card.
        wang.finish();
        TUIGroupChatActivity zhao = openChat(room, "赵强");
        waitUntil("order of the chat", () -> TUIChatService.getOrderDetailBean() != null
                && "C20261201002".equals(TUIChatService.getOrderDetailBean().data.consultation_no));
        card(zhao, R.id.tv_show_detail).findViewById(R.id.tv_show_detail).performClick();
        Dialog detail = lastDialog();
        assertEquals("张明", ((TextView) detail.findViewById(R.id.tv_doctor_name)).getText().toString());
        // The dialog joins name, sex, age, payment type and phone with " | ", and puts the patient
        // id on its own line.
        assertEquals("赵强 | 男 | 42岁 | 自费 | 13900002002\nP2002", ((TextView) detail.findViewById(R.id.tv_patient_detail)).getText().toString());
        detail.findViewById(R.id.order_detail_image1).performClick();
        Intent scan = started(OrderImageScanActivity.class);
        // The image link is the server's base URL plus the seeded relative path, so it changes
        // with the port the stub server runs on.
        assertEquals("the seeded path on this server", server.url() + "/files/images/cough_1.png", scan.getStringArrayListExtra("image_list").get(0));
    }

    @Test
    public void orderDetailOfAnOrderTheServerCannotFindOpensEmpty() {
        ConsultActivity room = openRoom();
        // The conversation row is found before the order number is altered, so the list is built
        // from intact data and only the later detail request fails to find the order.
        row(room.findViewById(R.id.conversation_list), R.id.conversation_item_title, "王芳");
        order("C20261201001").addProperty("consultation_no", "C20261201001-gone");
        TUIGroupChatActivity wang = openChat(room, "王芳");
        card(wang, R.id.tv_show_detail).findViewById(R.id.tv_show_detail).performClick();
        // The started intent is turned into a live activity so its fields can be read; an empty
        // patient name shows the screen opened without order data instead of failing.
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, started(OrderDetailActivity.class)).setup().get();
        assertEquals("", text(detail, R.id.tv_patient_name));
    }

    @Test
    public void cardMessagesShowAsCardsAndOpenTheirScreens() {
        // All cards are posted before the chat opens, so they arrive as history of the group.
        post("{\"businessID\":\"prescribe\",\"business_name\":\"处方\",\"prescription_code\":\"RX20261201\",\"patient_name\":\"王芳\",\"diagnosis_list\":[{\"diagnosis_name\":\"原发性高血压\"}]}");
        post("{\"businessID\":\"inpatient_card\",\"business_name\":\"住院申请单\",\"patient_name\":\"王芳\",\"apply_time\":\"2026-12-01 10:00:00\",\"pid\":\"P2001\"}");
        post("{\"businessID\":\"patient_payment\",\"business_name\":\"缴费提醒\",\"patient_name\":\"王芳\",\"visit_date\":\"2026-12-01\",\"dept_name\":\"心血管内科\",\"pid\":\"P2001\"}");
        post("{\"businessID\":\"医生接诊状态\",\"text\":\"咨询开始\"}");
        // choice_value "2" matches the slot_value of the second choice, so the second radio button
        // is checked and the first is not.
        post("{\"businessID\":\"ai_single_choice\",\"choice_value\":\"2\",\"obj_content\":{\"content_data\":\"头晕时伴有胸闷吗？\","
                + "\"choice_data\":[{\"slot_value\":1,\"choice\":\"有\"},{\"slot_value\":2,\"choice\":\"没有\"}]}}");
        // Two refund tips with different remarks check below that each row keeps its own reason.
        post("{\"businessID\":\"" + Const.CUSTOM_TYPE_TUIKUAN + "\",\"remarks\":\"患者未按时就诊\"}");
        post("{\"businessID\":\"" + Const.CUSTOM_TYPE_TUIKUAN + "\",\"remarks\":\"医生停诊\"}");
        post("{\"businessID\":\"rapid_consultation\",\"purpose\":\"明确降压方案\",\"summary\":\"血压控制不佳\",\"patient_name\":\"王芳\",\"sex\":\"女\",\"age\":\"35\",\"appLid\":\"HZ0001\"}");
        TUIGroupChatActivity chat = openChat(openRoom(), "王芳");
        waitUntil("order of the chat", () -> TUIChatService.getOrderDetailBean() != null);

        // Sending a text and waiting for it to appear makes the list redraw, so the refund-tip
        // check runs on rebound rows and catches one reason showing in both tips.
        type(chat, R.id.chat_message_input, "退款已发起");
        click(chat, R.id.chat_send_btn);
        waitUntil("the list redrawn with the sent text", () -> texts(chat).contains("退款已发起"));
        assertEquals("each refund tip its own reason", List.of("患者未按时就诊", "医生停诊"), rows(chat.findViewById(R.id.chat_message_layout)).stream()
                .filter(row -> row.findViewById(R.id.tv_tuikuan_des) != null).map(row -> text(row, R.id.tv_tuikuan_des)).collect(Collectors.toList()));

        View prescription = card(chat, R.id.tv_prescribe_no);
        assertTrue(text(prescription, R.id.tv_prescribe_no).contains("RX20261201"));
        prescription.performClick();
        assertEquals("处方", started(PrescribeDetailActivity.class).getStringExtra("business_name"));

        card(chat, R.id.tv_apply_time).performClick();
        Intent inpatient = started(InpatientCardActivity.class);
        assertEquals("P2001", inpatient.getStringExtra("pid"));
        assertTrue(inpatient.getBooleanExtra("isFromMessageCard", false));

        View payment = card(chat, R.id.tv_clinic);
        assertEquals("心血管内科", text(payment, R.id.tv_clinic));
        payment.performClick();
        Intent cost = started(PatientCostDetailActivity.class);
        // The end date is the visit date plus seven days; the start date is the visit date itself.
        assertEquals("2026-12-01", cost.getStringExtra("start_date"));
        assertEquals("2026-12-08", cost.getStringExtra("end_date"));

        card(chat, R.id.tv_hz_purpose).performClick();
        assertEquals("HZ0001", started(HZConsultDetailActivity.class).getStringExtra("appLid"));

        // The doctor-status card opens the AI summary only through its inner rl_doctor_status
        // view, not the card root.
        View start = card(chat, R.id.tv_doctor_status);
        assertEquals("咨询开始", text(start, R.id.tv_doctor_status));
        start.findViewById(R.id.rl_doctor_status).performClick();
        started(AISummaryActivity.class);

        View ai = card(chat, R.id.tv_ai_question);
        assertEquals("头晕时伴有胸闷吗？", text(ai, R.id.tv_ai_question));
        List<View> choices = rows(ai.findViewById(R.id.rv_ai_choice));
        assertFalse(((RadioButton) choices.get(0).findViewById(R.id.rb_choice)).isChecked());
        assertTrue(((RadioButton) choices.get(1).findViewById(R.id.rb_choice)).isChecked());

        // A long click copies the plain description that post() attaches to every card, not the
        // card's fields.
        card(chat, R.id.tv_prescribe_no).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("卡片", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /**
     * Writes a custom message from doctor_1001 into the WANG group; the payload becomes the
     * message data and the last argument is its plain-text description.
     */
    private void post(String payload) {
        ImRoutes.postMessage(server.store, WANG, "doctor_1001", payload, "卡片");
    }

    /**
     * The first confirm has no reason, so a toast appears, the status stays "03" and the input
     * stays open; the second picks option 2 and adds detail text.
     */
    @Test
    public void refundNeedsAReasonThenRefundsAndClosesTheInput() {
        ConsultActivity room = openRoom();
        TUIGroupChatActivity chat = openChat(room, "王芳");
        action(chat, "发起退款");
        lastDialog().findViewById(R.id.tv_tuikuan_ok).performClick();
        waitForToast("请选择退款原因");
        assertEquals("03", order("C20261201001").get("status").getAsString());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_input_layout).getVisibility());

        action(chat, "发起退款");
        Dialog dialog = lastDialog();
        dialog.findViewById(R.id.rb_2).performClick();
        type(dialog, R.id.et_detail_reason, "，建议线下神经内科就诊");
        dialog.findViewById(R.id.tv_tuikuan_ok).performClick();
        waitUntil("input closed", () -> chat.findViewById(R.id.chat_input_layout).getVisibility() == View.GONE);
        JsonObject order = order("C20261201001");
        assertEquals("06", order.get("status").getAsString());
        // The stored reason is the chosen option's label followed directly by the typed detail,
        // which is why the typed text starts with its own comma.
        assertEquals("与医生专业不符，医生要求退款，建议线下神经内科就诊", order.get("refund_reason").getAsString());
        // After the refund the newest group message is the refund tip, and the doctor's membership
        // row for the group is gone.
        List<JsonObject> messages = messages(WANG);
        assertTrue(messages.get(messages.size() - 1).get("data").getAsString().contains(Const.CUSTOM_TYPE_TUIKUAN));
        assertTrue("the doctor left the group", server.store.all("im_members",
                row -> WANG.equals(row.get("group_id").getAsString()) && "doctor_1001".equals(row.get("user_id").getAsString())).isEmpty());

        // The refund also moves the chat to the completed tab, where the history view still shows
        // the tip with the same reason.
        click(room, R.id.ll_wanjie);
        row(room.findViewById(R.id.recycler_completed_convesation), R.id.conversation_title, "王芳").findViewById(R.id.tv_chat_history).performClick();
        View tip = card(chat(started(TUIGroupChatActivity.class)), R.id.tv_tuikuan_des);
        assertEquals("与医生专业不符，医生要求退款，建议线下神经内科就诊", text(tip, R.id.tv_tuikuan_des));
    }

    /**
     * The status is changed to "05" after the chat is open, so the refusal comes from the server's
     * answer at confirm time; status and input stay unchanged.
     */
    @Test
    public void refundOfAConsultationFinishedMeanwhileIsRefused() {
        TUIGroupChatActivity chat = openChat(openRoom(), "王芳");
        order("C20261201001").addProperty("status", "05");
        action(chat, "发起退款");
        lastDialog().findViewById(R.id.rb_1).performClick();
        lastDialog().findViewById(R.id.tv_tuikuan_ok).performClick();
        waitForToast("该咨询已结束，不能退款");
        assertEquals("05", order("C20261201001").get("status").getAsString());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_input_layout).getVisibility());
    }

    /**
     * A reason picked in a dialog that was cancelled must not carry into the next dialog, which
     * confirms with no pick and gets the missing-reason toast.
     */
    @Test
    public void aReasonChosenInACancelledRefundIsNotSentWithTheNext() {
        TUIGroupChatActivity chat = openChat(openRoom(), "王芳");
        action(chat, "发起退款");
        lastDialog().findViewById(R.id.rb_1).performClick();
        lastDialog().findViewById(R.id.tv_tuikuan_cancel).performClick();

        action(chat, "发起退款");
        lastDialog().findViewById(R.id.tv_tuikuan_ok).performClick();
        waitForToast("请选择退款原因");
        assertEquals("03", order("C20261201001").get("status").getAsString());
    }

    /**
     * Sets the text directly on the dialog's view, with no key events.
     */
    private void type(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    /**
     * The sync answer depends on the order's is_notice_ih_receive flag: while unset the server
     * reports nothing to sync, once set to true it reports success.
     */
    @Test
    public void ihSyncShowsTheServersAnswer() {
        TUIGroupChatActivity chat = openChat(openRoom(), "王芳");
        action(chat, "从IH同步处方");
        waitUntil("sync answer", () -> "IH尚未接诊该咨询，没有可同步的处方".equals(dialogText()));

        order("C20261201001").addProperty("is_notice_ih_receive", true);
        action(chat, "从IH同步处方");
        waitUntil("synced", () -> "处方同步成功".equals(dialogText()));
    }

    /**
     * Returns null when no dialog is showing or it has no tv_content view, so waitUntil can poll
     * before the dialog appears.
     */
    private String dialogText() {
        TextView content = lastDialog() == null ? null : lastDialog().findViewById(R.id.tv_content);
        return content == null ? null : content.getText().toString();
    }

    /**
     * Before the doctor's first reply both prescribing and history are blocked with toasts; a sent
     * reply moves the order to "04" and both actions then open their screens.
     */
    @Test
    public void prescribeOpensThePrescriptionScreensOnceTheDoctorHasReplied() {
        TUIGroupChatActivity wang = openChat(openRoom(), "王芳");
        action(wang, "开处方");
        waitForToast("此订单是待执行状态，请先回复患者后再开处方。");
        action(wang, "历史处方");
        waitForToast("此订单是待执行状态，暂无处方历史。");

        type(wang, R.id.chat_message_input, "您好，我看一下您的情况。");
        click(wang, R.id.chat_send_btn);
        // Both the stored row and the cached order bean must read "04", since the actions are
        // retried only after the chat's copy has refreshed too.
        waitUntil("the consultation started", () -> "04".equals(order("C20261201001").get("status").getAsString())
                && "04".equals(TUIChatService.getOrderDetailBean().data.status));
        action(wang, "开处方");
        started(PrescriptionActivity.class);
        // Opening the prescription screen leaves is_notice_ih_receive set to true on the stored
        // order.
        assertTrue("IH took the visit first", order("C20261201001").get("is_notice_ih_receive").getAsBoolean());
        action(wang, "历史处方");
        assertTrue(started(PrescribeDetailActivity.class).getBooleanExtra("isFromHistory", false));
    }

    @Test
    public void quickReplyTextLandsInTheInputReadyToSend() {
        TUIGroupChatActivity chat = openChat(openRoom(), "王芳");
        action(chat, "快捷回复");
        started(QuickReplyActivity.class);
        // The template text is placed on TUIChatService, and pausing then resuming the chat is
        // what brings it into the input field.
        TUIChatService.setTemplateContent("请按时服药，一周后复诊。");
        chatController.pause().resume();
        TextView input = chat.findViewById(R.id.chat_message_input);
        assertEquals("请按时服药，一周后复诊。", input.getText().toString());
        click(chat, R.id.chat_send_btn);
        // Rows without a text field, such as card messages, yield null here instead of throwing.
        waitUntil("sent", () -> messages(WANG).stream().anyMatch(row -> "请按时服药，一周后复诊。".equals(row.has("text") ? row.get("text").getAsString() : null)));
    }

    /**
     * The inpatient card and payment reminder reach the chat as broadcasts carrying the message
     * objects; setPackage keeps them inside the app's own receivers.
     */
    @Test
    public void inpatientCardAndPaymentReminderFromTheirScreensAreSentAsCards() {
        TUIGroupChatActivity chat = openChat(openRoom(), "王芳");
        action(chat, "住院证");
        started(OpenInpatientCardActivity.class);
        CustomInPatientCardMessage card = new CustomInPatientCardMessage();
        card.business_name = "住院申请单";
        card.patient_name = "王芳";
        card.pid = "P2001";
        card.apply_time = "2026-12-01 11:00:00";
        chat.sendBroadcast(new Intent(APPConst.RECEIVER_SEND_INPATIENT_CARD).setPackage(chat.getPackageName()).putExtra("inpatient_card", card));
        // The card shows only the date part of apply_time, so the check compares against the date
        // alone.
        waitUntil("card shown", () -> "2026-12-01".equals(text(card(chat, R.id.tv_apply_time), R.id.tv_apply_time)));

        action(chat, "缴费提醒");
        // The payment-reminder action passes the chat's patient id to the cost screen.
        assertEquals("P2001", started(PatientCostDetailActivity.class).getStringExtra("pid"));
        CustomPatientPaymentMessage payment = new CustomPatientPaymentMessage();
        payment.business_name = "缴费提醒";
        payment.patient_name = "王芳";
        payment.dept_name = "心血管内科";
        chat.sendBroadcast(new Intent(APPConst.RECEIVER_SEND_PATIENT_PAYMENT).setPackage(chat.getPackageName()).putExtra("patient_payment", payment));
        waitUntil("reminder shown", () -> "心血管内科".equals(text(card(chat, R.id.tv_clinic), R.id.tv_clinic)));
        List<JsonObject> messages = messages(WANG);
        // Sent in that order, the inpatient card is the second-to-last message in the group and
        // the payment reminder the last.
        assertTrue(messages.get(messages.size() - 2).get("data").getAsString().contains("\"businessID\":\"inpatient_card\""));
        assertTrue(messages.get(messages.size() - 1).get("data").getAsString().contains("\"businessID\":\"patient_payment\""));
    }
}
