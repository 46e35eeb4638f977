/*
 * Tests the doctor's consultation room and its group chats by driving real activities under
 * Robolectric against a stub backend whose store the tests read and change directly. Each test
 * logs in, opens the room through ChatTestSupport, acts on views, and then checks both the screen
 * and the stored rows: the doctor's online switch, the in-progress and finished tabs, sending a
 * reply, push-opened chats and the case-writing buttons. Store changes made before a screen opens
 * shape what it loads, and changes made while it is open shape the next request. Server-side
 * effects are polled with waitUntil because the app answers asynchronously.
 */
package com.galvovex.doctor;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.View;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.galvovex.doctor.activity.ConsultActivity;
import com.galvovex.doctor.activity.MainActivity;
import com.google.gson.JsonObject;
import com.maxcion.pageloadadapter.PageLoadRecyclerVewAdapter;
import com.tencent.qcloud.tuicore.TUIConfig;
import com.tencent.qcloud.tuicore.util.APPConst;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.reconsult.PrescribeDetailActivity;
import com.tencent.qcloud.tuikit.tuichat.reconsult.PrescriptionActivity;
import com.tencent.qcloud.tuikit.tuichat.ui.page.TUIGroupChatActivity;

import org.junit.Test;

import stub.backend.ImRoutes;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The consultation room and the consultation chat. */
public class ConsultChatTest extends ChatTestSupport {

    /**
     * Looks the doctor row up again on each call, so a waitUntil condition built on it sees the
     * store's current value rather than a snapshot.
     */
    private JsonObject doctor() {
        return server.store.find("doctors", "doctor_id", "1001");
    }

    @Test
    public void onlineSwitchGoesOffOnlyWhenConfirmed() {
        // The switch starts checked, so the seeded doctor is online when the room opens.
        ConsultActivity room = openRoom();
        Switch online = room.findViewById(R.id.switch_tuwen);
        assertTrue(online.isChecked());
        online.performClick();
        // Cancelling the confirmation dialog must leave the switch checked and send nothing.
        lastDialog().findViewById(R.id.tv_cancel).performClick();
        assertTrue(online.isChecked());
        online.performClick();
        lastDialog().findViewById(R.id.tv_ok).performClick();
        // Only the confirmed path turns the stored is_online off, and the app's own online flag
        // follows it.
        waitUntil("offline on the server", () -> !doctor().get("is_online").getAsBoolean());
        assertFalse(TUIChatService.getIsonline());
        // Going back online needs no dialog: the click alone must bring the server flag back to
        // true.
        online.performClick();
        waitUntil("online on the server", () -> doctor().get("is_online").getAsBoolean());
    }

    @Test
    public void inProgressListShowsLiveConsultationsWithLastMessageAndUnread() {
        // The patient message is stored before the room opens, so the in-progress list must show
        // it as that row's last message.
        ImRoutes.postMessage(server.store, "consult_C20261201002", "patient_2002", "拍片需要空腹吗？", null);
        ConsultActivity room = openRoom();
        RecyclerView list = room.findViewById(R.id.conversation_list);
        View zhao = row(list, R.id.conversation_item_title, "赵强");
        assertEquals("拍片需要空腹吗？", text(zhao, R.id.conversation_item_msg));
        // The badge must equal the count of stored messages not sent by the doctor, computed here
        // from the store rather than hard-coded.
        assertEquals(unread("consult_C20261201002"), text(zhao, R.id.conversation_item_unread));
        assertEquals(unread("consult_C20261201001"), text(row(list, R.id.conversation_item_title, "王芳"), R.id.conversation_item_unread));
        // Only the two live consultations are listed, so any finished order in the seed data has
        // to be filtered out.
        assertEquals("finished consultations are not in progress", 2, list.getAdapter().getItemCount());
    }

    /**
     * Counts the group's stored messages whose sender is not doctor_1001 and returns the count as
     * text to compare with a badge. For example, three messages with one from the doctor give "2".
     */
    private String unread(String groupId) {
        return String.valueOf(messages(groupId).stream().filter(row -> !"doctor_1001".equals(row.get("sender").getAsString())).count());
    }

    @Test
    public void chatShowsPatientMessagesAndKeepsWhatTheDoctorSends() {
        ConsultActivity room = openRoom();
        TUIGroupChatActivity chat = openChat(room, "王芳");
        assertTrue(texts(chat).contains("现在每天吃一片氨氯地平，需要加药吗？"));
        int before = messages("consult_C20261201001").size();

        // The first send happens with an empty input; the size check after the real send proves it
        // added nothing.
        click(chat, R.id.chat_send_btn);
        type(chat, R.id.chat_message_input, "建议加用缬沙坦80mg，每日一次。");
        click(chat, R.id.chat_send_btn);
        waitUntil("sent text shown", () -> texts(chat).contains("建议加用缬沙坦80mg，每日一次。"));
        List<JsonObject> stored = messages("consult_C20261201001");
        // before + 1 holds only if the empty send stored nothing and the typed reply stored
        // exactly one row.
        assertEquals("the empty message was not sent", before + 1, stored.size());
        assertEquals("doctor_1001", stored.get(stored.size() - 1).get("sender").getAsString());
        // The order's stored status must become "04" once the doctor's reply has been sent.
        assertEquals("the reply started the consultation", "04",
                server.store.find("orders", "consultation_no", "C20261201001").get("status").getAsString());

        // Reopening the chat from the list reloads it, so the sent text has to come back from the
        // stored messages.
        chat.finish();
        TUIGroupChatActivity again = openChat(room, "王芳");
        waitUntil("kept text", () -> texts(again).contains("建议加用缬沙坦80mg，每日一次。"));
    }

    /** Twenty more finished consultations: the finished tab takes two pages. */
    private void twentyMoreFinished() {
        // Every copy is a deep copy of one finished order, so the template row in the store is
        // never changed.
        JsonObject template = server.store.find("orders", "consultation_no", "C20261110001");
        for (int i = 0; i < 20; i++) {
            JsonObject order = template.deepCopy();
            // 10 + i keeps the suffix two digits long, giving numbers C20261001010 to
            // C20261001029, which stay unique and distinct from the template.
            order.addProperty("consultation_no", "C202610010" + (10 + i));
            // Each copy is created one minute (60000 ms) before the previous one, so the copies
            // have a fixed order by time.
            order.addProperty("createdAt", String.valueOf(1790000000000L - i * 60000L));
            server.store.insert("orders", order);
        }
    }

    @Test
    public void finishedTabPagesTheServersListAndOpensTheReadOnlyChat() {
        twentyMoreFinished();
        ConsultActivity room = openRoom();
        click(room, R.id.ll_wanjie);
        RecyclerView list = room.findViewById(R.id.recycler_completed_convesation);
        // The first page holds 20 rows (see the getDataSize() == 20 wait below), so reaching 23
        // items needs the second page.
        waitUntil("two pages", () -> rows(list).size() > 0 && list.getAdapter().getItemCount() >= 23);
        View li = row(list, R.id.conversation_title, "李娜");
        assertEquals("线上复诊", text(li, R.id.tv_consult_type));
        assertEquals("已完成", text(li, R.id.tv_consult_status));

        // The history button opens the chat marked as loaded from the server, and that chat hides
        // the input bar.
        li.findViewById(R.id.tv_chat_history).performClick();
        TUIGroupChatActivity chat = follow(TUIGroupChatActivity.class);
        assertTrue(chat.getIntent().getBooleanExtra(APPConst.IM_IS_DATA_FROM_SERVER, false));
        waitUntil("history", () -> texts(chat).contains("您好，症状和活动有关，建议继续按原方案服药，近期复查心电图。"));
        assertEquals(View.GONE, chat.findViewById(R.id.chat_input_layout).getVisibility());
    }

    @Test
    public void aRefusedNextPageOfTheFinishedTabIsAskedAgain() {
        twentyMoreFinished();
        ConsultActivity room = openRoom();
        click(room, R.id.ll_wanjie);
        RecyclerView list = room.findViewById(R.id.recycler_completed_convesation);
        // Cast to read getDataSize(), which counts loaded data rather than adapter items.
        PageLoadRecyclerVewAdapter<?> adapter = (PageLoadRecyclerVewAdapter<?>) list.getAdapter();
        waitUntil("the first page", () -> adapter.getDataSize() == 20);
        JsonObject doctor = server.store.find("doctors", "doctor_id", "1001");
        String token = doctor.get("token").getAsString();
        // The token is wrong only while failedFooter runs, so the page request made there is
        // refused; it is restored before the retry click.
        doctor.addProperty("token", "expired");
        View retry = failedFooter(list);
        doctor.addProperty("token", token);
        retry.performClick();
        // The retry must load data past the first 20, which proves the refused page was requested
        // again.
        waitUntil("the second page", () -> tall(list).getChildCount() > 0 && adapter.getDataSize() > 20);
    }

    @Test
    public void pushOpensTheGroupsChatLiveOrCompletedByTheOrder() {
        loginDoctor();
        // The push payload travels as a JSON string in the extra, and only group_id is given; the
        // patient name and live or finished state must come from the order.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), ConsultActivity.class)
                .putExtra("cn.jpush.android.EXTRA", "{\"group_id\":\"consult_C20261201002\"}");
        ActivityController<ConsultActivity> room = Robolectric.buildActivity(ConsultActivity.class, push).setup();
        Intent live = started(TUIGroupChatActivity.class);
        assertEquals("consult_C20261201002", live.getStringExtra("chatId"));
        assertEquals("赵强", live.getStringExtra("chatName"));
        // A live consultation opens the chat with the server-data flag false.
        assertFalse(live.getBooleanExtra(APPConst.IM_IS_DATA_FROM_SERVER, true));

        // newIntent on the same controller checks that a push arriving at an open room is handled
        // too, this time for a finished order.
        room.newIntent(new Intent().putExtra("cn.jpush.android.EXTRA", "{\"group_id\":\"consult_C20261118001\"}"));
        Intent done = started(TUIGroupChatActivity.class);
        assertEquals("陈刚", done.getStringExtra("chatName"));
        assertTrue(done.getBooleanExtra(APPConst.IM_IS_DATA_FROM_SERVER, false));
        // For a finished order the chat is opened with the server-data flag set, and the shared
        // completed flag is set as well.
        assertTrue(TUIConfig.getIsCompleted());
    }

    @Test
    public void writeOrViewCaseOfAFinishedFollowUpOpensThePrescriptionScreens() {
        ConsultActivity room = openRoom();
        click(room, R.id.ll_wanjie);
        RecyclerView list = room.findViewById(R.id.recycler_completed_convesation);
        View li = row(list, R.id.conversation_title, "李娜");
        // The button's label depends on the order: one finished order shows "写病历", another shows
        // "查看病历", and a third has the button hidden.
        assertEquals("写病历", text(li, R.id.tv_write_prescribe));
        li.findViewById(R.id.tv_write_prescribe).performClick();
        started(PrescriptionActivity.class);
        // Tapping write case must store is_notice_ih_receive as true on the order before the
        // prescription screen is used.
        assertTrue("IH took the visit", server.store.find("orders", "consultation_no", "C20261125001").get("is_notice_ih_receive").getAsBoolean());
        // The chosen order and the write-only flag are handed to the chat module through
        // TUIChatService statics, which the prescription screens read.
        assertEquals("C20261125001", TUIChatService.getOrderDetailBean().data.consultation_no);
        assertTrue(TUIChatService.getIsOnlyWriteCase());

        View chen = row(list, R.id.conversation_title, "陈刚");
        assertEquals("查看病历", text(chen, R.id.tv_write_prescribe));
        assertEquals(View.GONE, row(list, R.id.conversation_title, "刘洋").findViewById(R.id.tv_write_prescribe).getVisibility());
        chen.findViewById(R.id.tv_write_prescribe).performClick();
        // The view-case button leads to the detail screen instead, and the shared order bean
        // switches to that row's order.
        started(PrescribeDetailActivity.class);
        assertEquals("C20261118001", TUIChatService.getOrderDetailBean().data.consultation_no);
    }
}

/** Driving the room and the chat, for the chat tests of issues 4 and 5. */
abstract class ChatTestSupport extends AppTest {
    /**
     * Logs the doctor in, taps the consult entry and turns the started intent into a running
     * ConsultActivity.
     */
    protected ConsultActivity openRoom() {
        MainActivity main = loginDoctor();
        click(main, R.id.ll_consult);
        return follow(ConsultActivity.class);
    }

    /** From the in-progress list of the room, the chat with the patient. */
    protected TUIGroupChatActivity openChat(ConsultActivity room, String patient) {
        // The tap only records a started intent; chat() below is what builds and runs the
        // activity.
        row(room.findViewById(R.id.conversation_list), R.id.conversation_item_title, patient).performClick();
        return chat(started(TUIGroupChatActivity.class));
    }

    /**
     * Holds the controller of the most recent chat() call and is replaced by each call, so tests
     * can drive that chat's lifecycle afterwards.
     */
    protected ActivityController<TUIGroupChatActivity> chatController;

    /** Opens the chat the intent starts and waits until it has loaded: its messages, then its order and the actions it adds. */
    protected TUIGroupChatActivity chat(Intent intent) {
        // setup() takes the activity through create, start and resume, but the message list fills
        // asynchronously, hence the wait.
        chatController = Robolectric.buildActivity(TUIGroupChatActivity.class, intent).setup();
        TUIGroupChatActivity chat = chatController.get();
        // Both the view and a non-empty adapter are required, because the list can exist before
        // any message is bound.
        waitUntil("messages", () -> chat.findViewById(R.id.chat_message_layout) != null
                && ((RecyclerView) chat.findViewById(R.id.chat_message_layout)).getAdapter().getItemCount() > 0);
        // settle() lets the later loads (the order and the input actions) finish before the test
        // acts.
        settle();
        return chat;
    }

    protected static List<String> texts(TUIGroupChatActivity chat) {
        List<String> texts = new ArrayList<>();
        // Only rows with a text body are collected, so cards and other message types are skipped;
        // the order is the order of the visible rows.
        for (View row : rows(chat.findViewById(R.id.chat_message_layout))) {
            if (row.findViewById(R.id.msg_body_tv) != null) {
                texts.add(text(row, R.id.msg_body_tv));
            }
        }
        return texts;
    }

    protected List<JsonObject> messages(String groupId) {
        // Reads the stored messages of one group straight from the store, bypassing the app.
        return server.store.all("im_messages", row -> groupId.equals(row.get("group_id").getAsString()));
    }

    /** Taps the chat's input action with this title, once the chat has added its actions. */
    protected void action(TUIGroupChatActivity chat, String title) {
        ViewGroup panel = chat.findViewById(R.id.chat_more_groups);
        View[] found = new View[1];
        // The actions are added after the chat loads, so the panel is polled; if two children
        // share the title, the last one found is tapped.
        waitUntil("action " + title, () -> {
            for (int i = 0; i < panel.getChildCount(); i++) {
                if (title.equals(text(panel.getChildAt(i), R.id.chat_more_title))) {
                    found[0] = panel.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        found[0].performClick();
        // Runs the work the click posted to the main looper before the caller checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The card (a message's content view) that holds a view with this id. */
    protected View card(TUIGroupChatActivity chat, int id) {
        RecyclerView list = chat.findViewById(R.id.chat_message_layout);
        waitUntil("card", () -> rows(list).stream().anyMatch(row -> row.findViewById(id) != null));
        // Takes the first row holding the id, then climbs from the view itself.
        View view = rows(list).stream().filter(row -> row.findViewById(id) != null).findFirst().get().findViewById(id);
        // Stops at the child of chat_msg_content_fl, so the returned view is the whole message
        // content; the id must lie inside such a frame.
        while (((View) view.getParent()).getId() != R.id.chat_msg_content_fl) {
            view = (View) view.getParent();
        }
        return view;
    }
}
