/*
 * Drives the quick-reply flows of a doctor's consultation chat end to end on Robolectric: opening
 * the chat, the 快捷回复 list and its tabs, the reply detail, create, edit, delete, collect, the
 * search screens, the AI summary and the image viewers. Each test reaches the screen by tapping
 * through from login with the helpers openChat, ready, openQuickReplies and openSearch, in that
 * order, and then reads views and the fake server's store. Paged lists are checked by their
 * adapter's data count through data, and rows are found by their shown text through row and shows.
 * Server data is seeded or changed through server.store before the chat is opened.
 */
package com.galvovex.doctor;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galvovex.doctor.activity.ConsultActivity;
import com.google.gson.JsonObject;
import com.maxcion.pageloadadapter.PageLoadRecyclerVewAdapter;
import com.tencent.qcloud.tuicore.util.ImageUtil;
import com.tencent.qcloud.tuikit.tuichat.component.photoview.OrderImageScanActivity;
import com.tencent.qcloud.tuikit.tuichat.component.photoview.PhotoViewScanActivity;
import com.tencent.qcloud.tuikit.tuichat.kjhf.AISummaryActivity;
import com.tencent.qcloud.tuikit.tuichat.kjhf.CreateReplyActivity;
import com.tencent.qcloud.tuikit.tuichat.kjhf.QuickReplyActivity;
import com.tencent.qcloud.tuikit.tuichat.kjhf.ReplyDetailActivity;
import com.tencent.qcloud.tuikit.tuichat.kjhf.SearchMoreReplyActivity;
import com.tencent.qcloud.tuikit.tuichat.kjhf.SearchReplyNewActivity;
import com.tencent.qcloud.tuikit.tuichat.kjhf.SearchResultActivity;
import com.tencent.qcloud.tuikit.tuichat.ui.page.TUIGroupChatActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Quick replies from a consultation chat, their search, the AI summary and the order images. */
public class QuickReplyTest extends AppTest {
    /**
     * Height in pixels that laidOut gives a list, large enough that all loaded rows get laid out
     * and so bound, which also brings the list's end into view.
     */
    private static final int TALL = 100_000;

    /** From the start to the chat with the patient. */
    private ActivityController<TUIGroupChatActivity> openChat(String patient) {
        // Logs in, opens the consultations and taps the conversation whose row shows the patient's
        // name; the controller is returned so tests can pause and resume the chat.
        click(loginDoctor(), R.id.ll_consult);
        RecyclerView list = follow(ConsultActivity.class).findViewById(R.id.conversation_list);
        // The conversation list fills in asynchronously, so row would find nothing before at least
        // one item is there.
        waitUntil("conversations", () -> list.getAdapter().getItemCount() > 0);
        row(list, patient).performClick();
        return followController(TUIGroupChatActivity.class);
    }

    /** The chat once its order is loaded and its input actions are set. */
    private TUIGroupChatActivity ready(TUIGroupChatActivity chat) {
        // The 快捷回复 entry appears in chat_more_groups only once the chat has finished setting up,
        // so every test that taps a chat control waits on it first.
        waitUntil("the 快捷回复 action", () -> row(chat.findViewById(R.id.chat_more_groups), "快捷回复") != null);
        return chat;
    }

    /** The chat's 快捷回复 action, then the list of the 全部 tab. */
    private ActivityController<QuickReplyActivity> openQuickReplies(TUIGroupChatActivity chat) {
        row(ready(chat).findViewById(R.id.chat_more_groups), "快捷回复").performClick();
        ActivityController<QuickReplyActivity> quick = followController(QuickReplyActivity.class);
        // Returns only when the first tab's list holds data, so callers can read counts at once.
        waitUntil("templates", () -> data(quick.get(), R.id.rl_kjhf_list) > 0);
        return quick;
    }

    /**
     * Taps the search bar of the quick-reply screen and returns the search screen it starts.
     */
    private SearchReplyNewActivity openSearch(QuickReplyActivity quick) {
        click(quick, R.id.ll_search_reply);
        return follow(SearchReplyNewActivity.class);
    }

    /** The list shows its first page, then, scrolled to its end, all rows. */
    private void pages(Activity activity, int listId, int first, int all) {
        // The first wait proves the list stopped at one page (for example 20 of 22); only after
        // laidOut shows the end does the second page arrive and the count reach all.
        waitUntil("page 1", () -> data(activity, listId) == first);
        laidOut(activity, listId);
        waitUntil("page 2", () -> data(activity, listId) == all);
    }

    private ReplyDetailActivity openDetail(Activity list, int listId, String title) {
        // The list is laid out first so that a row far down is bound and row can find it by its
        // title.
        row(laidOut(list, listId), title).performClick();
        ReplyDetailActivity detail = follow(ReplyDetailActivity.class);
        // The detail fills its title after loading, so the wait proves it opened on the tapped
        // reply.
        waitUntil("the detail", () -> title.equals(text(detail, R.id.tv_title)));
        return detail;
    }

    /** The list laid out tall enough to show all rows, as scrolling to its end does (which asks for the next page). */
    private RecyclerView laidOut(Activity activity, int listId) {
        // Both specs are EXACTLY, so the list is 1080 by TALL regardless of its content; layout
        // then binds every row that fits.
        RecyclerView list = activity.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(TALL, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, TALL);
        return list;
    }

    /**
     * Counts the items the paging adapter holds, not the list's children, so it also counts rows
     * that are not laid out; the cast assumes the list uses a PageLoadRecyclerVewAdapter.
     */
    private int data(Activity activity, int listId) {
        return ((PageLoadRecyclerVewAdapter<?>) ((RecyclerView) activity.findViewById(listId)).getAdapter()).getDataSize();
    }

    /** The child of the list (a row, a tag, an action) that shows exactly this text; null when none. */
    private View row(View list, String text) {
        // The view must be a ViewGroup, or the cast throws; only direct children are returned, but
        // the match may sit at any depth below them through shows.
        ViewGroup group = (ViewGroup) list;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (shows(group.getChildAt(i), text)) {
                return group.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * A TextView matches only on an exact, whole-text match; a ViewGroup matches when any
     * descendant does, through row; any other view never matches.
     */
    private boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return text.equals(((TextView) view).getText().toString());
        }
        return view instanceof ViewGroup && row(view, text) != null;
    }

    /**
     * Looks the id up in the content of the latest popup window, which here is the edit/delete
     * menu opened just before.
     */
    private View menuItem(int id) {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /** The full-screen viewer at the given 1-based page of all; swiping to the last page; every picture loaded. */
    private void assertViewerPages(int page, int all) {
        // text_num shows the 1-based page over the total, e.g. page 2 of 2 gives "2/2";
        // setCurrentItem takes the 0-based index, so all - 1 is the last page.
        OrderImageScanActivity scan = follow(OrderImageScanActivity.class);
        ViewPager pager = scan.findViewById(R.id.view_pager);
        assertEquals(page + "/" + all, text(scan, R.id.text_num));
        assertEquals(all, pager.getAdapter().getCount());
        pager.setCurrentItem(all - 1);
        assertEquals(all + "/" + all, text(scan, R.id.text_num));
        // Checks only the pages the pager currently holds as children; each is done when its
        // progress bar is GONE and its photo has a drawable.
        waitUntil("the pictures", () -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i).findViewById(R.id.progress_bar).getVisibility() != View.GONE
                        || ((ImageView) pager.getChildAt(i).findViewById(R.id.photo_view)).getDrawable() == null) {
                    return false;
                }
            }
            return true;
        });
    }

    /** My own templates 随访模板i labelled 随访标签i, older than the seeded ones. */
    private void addTemplates(int count, String disease) {
        // Each row copies qr_1 with deepCopy so the seeded row is not changed, then gets a unique
        // _id; createdAt falls by 1 per index, so template 0 is the newest of the added ones and
        // 24 the oldest.
        for (int i = 0; i < count; i++) {
            JsonObject row = server.store.find("reply_templates", "_id", "qr_1").deepCopy();
            row.addProperty("_id", "extra_" + i);
            row.addProperty("title", "随访模板" + i);
            row.addProperty("label", "随访标签" + i);
            row.addProperty("disease_name", disease);
            row.addProperty("createdAt", 1790000000000L - i);
            server.store.insert("reply_templates", row);
        }
    }

    @Test
    public void quickReplyFromTheChatPagesByTabAndFillsTheInputBox() {
        // With 20 added, the 全部 tab's first page is exactly 20 rows, and the 个人 tab pages from 20
        // to 22, i.e. the 20 added plus 2 seeded own templates.
        addTemplates(20, "");
        ActivityController<TUIGroupChatActivity> chat = openChat("赵强");
        QuickReplyActivity quick = openQuickReplies(chat.get()).get();
        assertEquals(20, data(quick, R.id.rl_kjhf_list));
        click(quick, R.id.ll_collect);
        waitUntil("the collected", () -> data(quick, R.id.rl_kjhf_list) == 1);
        assertTrue(row(laidOut(quick, R.id.rl_kjhf_list), "高血压饮食建议") != null);

        click(quick, R.id.ll_personal);
        pages(quick, R.id.rl_kjhf_list, 20, 22);
        assertNull("only my own templates", row(laidOut(quick, R.id.rl_kjhf_list), "冠心病急救提醒"));

        ReplyDetailActivity detail = openDetail(quick, R.id.rl_kjhf_list, "高血压用药提醒");
        // Using with no part selected only toasts, and the detail stays open.
        click(detail, R.id.tv_use);
        assertEquals("请至少选择一个模板使用！", lastToast());
        click(detail, R.id.tv_template_i);
        click(detail, R.id.tv_template_iii);
        click(detail, R.id.tv_use);
        // Using the selection closes both the detail and the quick-reply screen, back to the chat.
        assertTrue(detail.isFinishing() && quick.isFinishing());
        // Pausing and resuming the chat is what lets it show the chosen text, which the assertion
        // then reads from the input box.
        chat.pause().resume();
        assertEquals("请按时服用降压药，每天早晨固定时间服用。如血压持续高于160/100mmHg，请及时就诊。",
                text(chat.get(), R.id.chat_message_input));
    }

    @Test
    public void tabsTappedBeforeTheirRepliesComeShowOnlyTheLastTabsReplies() {
        // 20 added rows make every tab's first page full, so a late answer for another tab would
        // push the count above 20.
        addTemplates(20, "");
        QuickReplyActivity quick = openQuickReplies(openChat("赵强").get()).get();
        // Lets the first tab's loading finish so its answer cannot arrive during the tab switches.
        settle();
        RecyclerView list = quick.findViewById(R.id.rl_kjhf_list);
        // A 400 px high list, unlike laidOut, is short enough that scrolling by 2000 reaches its
        // end and asks for a next page.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 400);
        synchronized (server.store) { // the server answers once both tabs are tapped
            click(quick, R.id.ll_collect);
            list.scrollBy(0, 2000);
            click(quick, R.id.ll_personal);
        }
        // Waits for at least 20 and then settles, so a late answer for an earlier tab or page
        // still shows up as a count above 20 in the equality check.
        waitUntil("the personal tab's first page", () -> data(quick, R.id.rl_kjhf_list) >= 20);
        settle();
        assertEquals(20, data(quick, R.id.rl_kjhf_list));
        // 高血压饮食建议 is the one reply in the collected tab, so finding it here would mean the
        // collected tab's late answer was shown.
        assertNull("another doctor's collected reply", row(laidOut(quick, R.id.rl_kjhf_list), "高血压饮食建议"));
    }

    @Test
    public void createEditAndDeleteOwnReply() {
        ActivityController<QuickReplyActivity> quick = openQuickReplies(openChat("赵强").get());
        click(quick.get(), R.id.tv_add);
        CreateReplyActivity create = follow(CreateReplyActivity.class);
        type(create, R.id.et_template_title, "失眠建议");
        type(create, R.id.et_template_i, "睡前避免饮用咖啡和浓茶。");
        // Choosing the clinic option is what the stored template_type 2 and clinic_code NK01 are
        // checked against.
        click(create, R.id.rb_keshi);
        click(create, R.id.btn_save);
        waitForToast("新建成功");
        JsonObject saved = server.store.find("reply_templates", "title", "失眠建议");
        assertEquals(2, saved.get("template_type").getAsInt());
        assertEquals("NK01", saved.get("clinic_code").getAsString());
        // Pausing and resuming reloads the list, which then shows the new reply at position 0.
        quick.pause().resume();
        waitUntil("the new reply listed first", () -> shows(laidOut(quick.get(), R.id.rl_kjhf_list).getChildAt(0), "失眠建议"));

        ReplyDetailActivity detail = openDetail(quick.get(), R.id.rl_kjhf_list, "失眠建议");
        click(detail, R.id.btn_delete_edit_reply_template);
        // The edit and delete actions are in a popup menu opened by the button, so menuItem reads
        // them from the latest popup window.
        menuItem(R.id.ll_edit_template).performClick();
        CreateReplyActivity edit = follow(CreateReplyActivity.class);
        assertEquals("睡前避免饮用咖啡和浓茶。", text(edit, R.id.et_template_i));
        type(edit, R.id.et_template_title, "失眠生活建议");
        click(edit, R.id.btn_save);
        waitForToast("更新成功");
        // Saving the edit starts a new detail screen, which follow picks up.
        detail = follow(ReplyDetailActivity.class);
        // detail is reassigned, so the lambda below needs this effectively final copy.
        ReplyDetailActivity edited = detail;
        waitUntil("the edited title", () -> "失眠生活建议".equals(text(edited, R.id.tv_title)));

        click(edited, R.id.btn_delete_edit_reply_template);
        menuItem(R.id.ll_delete_template).performClick();
        // Deleting asks for confirmation in a dialog, whose ok button sends the delete.
        lastDialog().findViewById(R.id.tv_ok).performClick();
        waitForToast("删除成功");
        assertTrue(edited.isFinishing());
        assertNull(server.store.find("reply_templates", "_id", saved.get("_id").getAsString()));
    }

    @Test
    public void collectAndUncollect() {
        QuickReplyActivity quick = openQuickReplies(openChat("赵强").get()).get();
        ReplyDetailActivity detail = openDetail(quick, R.id.rl_kjhf_list, "复诊提醒");
        assertEquals("收藏模板", text(detail, R.id.tv_collect_des));
        // 复诊提醒 is shown with its second template part hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.tv_template_ii).getVisibility());
        click(detail, R.id.ll_collect);
        waitUntil("collected", () -> "已收藏".equals(text(detail, R.id.tv_collect_des)));
        // The collect row links template qr_2 to doctor 1001, the logged-in doctor.
        assertEquals("1001", server.store.find("reply_collects", "quick_reply_template_id", "qr_2").get("doctor_id").getAsString());
        click(detail, R.id.ll_collect);
        waitUntil("uncollected", () -> "收藏模板".equals(text(detail, R.id.tv_collect_des)));
        assertNull(server.store.find("reply_collects", "quick_reply_template_id", "qr_2"));
        // The edit/delete button is hidden for a template that the logged-in doctor does not own.
        assertEquals("another doctor's template cannot be edited", View.GONE,
                openDetail(quick, R.id.rl_kjhf_list, "冠心病急救提醒").findViewById(R.id.btn_delete_edit_reply_template).getVisibility());
    }

    @Test
    public void searchByWordThenByDiseasePagesThrough() {
        // The 20 added templates carry the disease 高血压, so the disease result pages 20 then 23
        // rows, the 20 plus 3 seeded with that disease.
        addTemplates(20, "高血压");
        SearchReplyNewActivity search = openSearch(openQuickReplies(openChat("赵强").get()).get());
        ViewGroup history = search.findViewById(R.id.history_layout);
        // The search history is loaded from the server, so its two tags appear only after an
        // answer.
        waitUntil("the server's history", () -> history.getChildCount() == 2);
        assertTrue("newest first", shows(history.getChildAt(0), "复诊") && shows(history.getChildAt(1), "咳嗽"));
        // Typing alone starts the search; no search key is sent.
        type(search, R.id.et_search_reply_template, "复诊");
        waitUntil("results", () -> search.findViewById(R.id.scroll_layout).getVisibility() == View.VISIBLE && data(search, R.id.recycler_title) > 0);
        assertEquals(1, data(search, R.id.recycler_template));
        assertEquals(1, data(search, R.id.recycler_tag));
        assertEquals(View.GONE, search.findViewById(R.id.ll_disease).getVisibility());
        // Searching records the word in the server's history with a fresh createdAt, checked to be
        // later than a fixed instant.
        assertTrue(server.store.find("reply_search_history", "content", "复诊").get("createdAt").getAsLong() > 1795270000000L);

        type(search, R.id.et_search_reply_template, "高血压");
        waitUntil("the disease", () -> data(search, R.id.recycler_disease) == 1);
        // The disease row is laid out first so that row can find and tap it.
        row(laidOut(search, R.id.recycler_disease), "高血压").performClick();
        SearchResultActivity result = follow(SearchResultActivity.class);
        pages(result, R.id.rl_result_list, 20, 23);
    }

    @Test
    public void moreTitlesAndMoreLabelsPageThrough() {
        // 25 added templates make the search screen cap each section at 5 and the more screen page
        // 20 then 25.
        addTemplates(25, "");
        SearchReplyNewActivity search = openSearch(openQuickReplies(openChat("赵强").get()).get());
        type(search, R.id.et_search_reply_template, "随访");
        waitUntil("5 titles and 5 labels", () -> data(search, R.id.recycler_title) == 5 && data(search, R.id.recycler_tag) == 5);
        // Both more screens, titles and labels, are put through the same checks in one loop.
        for (int moreId : new int[]{R.id.tv_more_title, R.id.tv_more_tag}) {
            click(search, moreId);
            SearchMoreReplyActivity more = follow(SearchMoreReplyActivity.class);
            waitUntil("page 1", () -> data(more, R.id.rl_result) == 20);
            // Of 随访模板0 to 随访模板24, only number 24 contains "24", so the narrowed list holds exactly
            // one row.
            type(more, R.id.et_search_reply_template, "24");
            waitUntil("one page", () -> data(more, R.id.rl_result) == 1);
            // Going back to the broad word restarts paging, so pages again sees 20 then 25.
            type(more, R.id.et_search_reply_template, "随访");
            pages(more, R.id.rl_result, 20, 25);
            assertEquals(moreId == R.id.tv_more_tag ? "标签" : "模板标题", text(more, R.id.tv_des));
            if (moreId == R.id.tv_more_tag) {
                // Tapping a label opens the result list of the templates that carry it, here the
                // single 随访模板24.
                row(laidOut(more, R.id.rl_result), "随访标签24").performClick();
                SearchResultActivity result = follow(SearchResultActivity.class);
                waitUntil("the labelled template", () -> data(result, R.id.rl_result_list) == 1);
                openDetail(result, R.id.rl_result_list, "随访模板24");
            }
        }
    }

    @Test
    public void aiSummaryOpensFromTheConsultationStartTip() {
        TUIGroupChatActivity chat = ready(openChat("赵强").get());
        // The consultation-start tip is a message row; the chat list is laid out tall so that row
        // can find it.
        View tip = row(laidOut(chat, R.id.chat_message_layout), "咨询开始");
        tip.findViewById(R.id.rl_doctor_status).performClick();
        AISummaryActivity ai = follow(AISummaryActivity.class);
        assertEquals("男  42岁", text(ai, R.id.tv_patient_info));
        assertEquals("咳嗽两周，夜间加重，无发热。", text(ai, R.id.tv_present_history));
        assertEquals("无", text(ai, R.id.tv_previous_history));
        // With two summary pictures, the second row of images stays hidden.
        assertEquals(View.GONE, ai.findViewById(R.id.ll_detail_image2).getVisibility());
        // Tapping the second picture opens the viewer at page 2 of 2.
        ai.findViewById(R.id.order_detail_image2).performClick();
        assertViewerPages(2, 2);
    }

    @Test
    public void orderImagesOpenFullScreenAndPage() {
        TUIGroupChatActivity chat = ready(openChat("赵强").get());
        // The show-detail link opens a dialog of the order, whose first image opens the viewer at
        // page 1 of 3.
        laidOut(chat, R.id.chat_message_layout).findViewById(R.id.tv_show_detail).performClick();
        lastDialog().findViewById(R.id.order_detail_image1).performClick();
        assertViewerPages(1, 3);
    }

    /** Native graphics: the gallery shows the fetched original by its file URI, which only they decode. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void chatImagesOpenInTheGalleryWhichFetchesTheOriginal() {
        // Each message row that holds an image has a content_image_iv; the loop keeps the last
        // non-null one.
        RecyclerView messages = laidOut(ready(openChat("赵强").get()), R.id.chat_message_layout);
        View lastImage = null;
        for (int i = 0; i < messages.getChildCount(); i++) {
            View image = messages.getChildAt(i).findViewById(R.id.content_image_iv);
            lastImage = image != null ? image : lastImage;
        }
        lastImage.performClick();
        PhotoViewScanActivity gallery = follow(PhotoViewScanActivity.class);
        // The tapped image is the second of the chat's two, so the gallery opens at "2/2".
        assertEquals("the chat's two images, at the tapped one", "2/2", text(gallery, R.id.text_num));
        assertEquals("查看原图", text(gallery, R.id.view_original_btn));
        click(gallery, R.id.view_original_btn);
        // The button turns INVISIBLE once the original is fetched, and the file at the path for
        // msg_reply_3 must then be non-empty.
        waitUntil("the original", () -> gallery.findViewById(R.id.view_original_btn).getVisibility() == View.INVISIBLE);
        assertEquals("已完成", text(gallery, R.id.view_original_btn));
        assertTrue(new File(ImageUtil.generateImagePath("msg_reply_3", 0)).length() > 0);
    }

    /** Native graphics, as in the test above: the fetched original is shown by its file URI. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theFirstChatImageAlsoOffersItsOriginal() {
        RecyclerView messages = laidOut(ready(openChat("赵强").get()), R.id.chat_message_layout);
        View firstImage = null;
        // Stops at the first row holding an image, so the gallery opens at "1/2".
        for (int i = 0; i < messages.getChildCount() && firstImage == null; i++) {
            firstImage = messages.getChildAt(i).findViewById(R.id.content_image_iv);
        }
        firstImage.performClick();
        PhotoViewScanActivity gallery = follow(PhotoViewScanActivity.class);
        assertEquals("1/2", text(gallery, R.id.text_num));
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.view_original_btn).getVisibility());
        click(gallery, R.id.view_original_btn);
        waitUntil("the original", () -> gallery.findViewById(R.id.view_original_btn).getVisibility() == View.INVISIBLE);
        // The original for msg_reply_2 is stored at the path generated for that message and index
        // 0.
        assertTrue(new File(ImageUtil.generateImagePath("msg_reply_2", 0)).length() > 0);
    }

    @Test
    public void moreTemplateContentsShowTheTitlesThatLackTheWord() {
        // 5 added templates give the search screen its full 5 contents for 血压, while the more
        // screen lists all 7 matches.
        addTemplates(5, "");
        SearchReplyNewActivity search = openSearch(openQuickReplies(openChat("赵强").get()).get());
        type(search, R.id.et_search_reply_template, "血压");
        waitUntil("5 contents", () -> data(search, R.id.recycler_template) == 5);
        click(search, R.id.tv_more_template);
        SearchMoreReplyActivity more = follow(SearchMoreReplyActivity.class);
        waitUntil("all 7", () -> data(more, R.id.rl_result) == 7);
        RecyclerView list = laidOut(more, R.id.rl_result);
        // Checks one title with the word and two without it, so the more list shows each matching
        // template by its title.
        assertTrue("each title shown, with the word or without", row(list, "高血压用药提醒") != null && row(list, "复诊提醒") != null && row(list, "随访模板4") != null);
    }

    @Test
    public void aiSummaryWithNinePicturesShowsEightAndViewsAll() {
        // Builds nine picture paths, summary_0.png to summary_8.png.
        String[] pictures = new String[9];
        for (int i = 0; i < 9; i++) {
            pictures[i] = "/files/images/summary_" + i + ".png";
        }
        // Changes the stored order before the chat opens, joining the paths with 、 into pic_url,
        // so the summary loads nine pictures.
        server.store.find("orders", "consultation_no", "C20261201002").getAsJsonObject("pre_summary")
                .addProperty("pic_url", String.join("、", pictures));
        TUIGroupChatActivity chat = ready(openChat("赵强").get());
        row(laidOut(chat, R.id.chat_message_layout), "咨询开始").findViewById(R.id.rl_doctor_status).performClick();
        AISummaryActivity ai = follow(AISummaryActivity.class);
        // With nine pictures the second row of images is shown.
        assertEquals(View.VISIBLE, ai.findViewById(R.id.ll_detail_image2).getVisibility());
        // The eighth image opens the viewer at page 8 of 9.
        ai.findViewById(R.id.order_detail_image8).performClick();
        assertViewerPages(8, 9);
    }

    @Test
    public void emptyTitleAndFruitlessSearchAreTold() {
        QuickReplyActivity quick = openQuickReplies(openChat("赵强").get()).get();
        click(quick, R.id.tv_add);
        CreateReplyActivity create = follow(CreateReplyActivity.class);
        type(create, R.id.et_template_i, "睡前避免饮用咖啡和浓茶。");
        // Saving with a content but no title only toasts, and the create screen stays open.
        click(create, R.id.btn_save);
        assertEquals("请填写模板标题", lastToast());
        assertFalse(create.isFinishing());

        SearchReplyNewActivity search = openSearch(quick);
        // A word with no match both toasts and shows the empty layout.
        type(search, R.id.et_search_reply_template, "骨折");
        waitForToast("未搜索到内容");
        assertEquals(View.VISIBLE, search.findViewById(R.id.rl_empty_layout).getVisibility());
    }
}
