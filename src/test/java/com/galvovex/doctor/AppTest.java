package com.galvovex.doctor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvovex.doctor.activity.LoginActivity;
import com.galvovex.doctor.activity.MainActivity;
import com.galvovex.doctor.application.DemoApplication;
import com.galvovex.doctor.utils.Const;
import com.tencent.imsdk.base.ThreadUtils;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessageManager;
import com.tencent.qcloud.tuicore.TUIConfig;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import stub.backend.BackendServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: the backend stand-in fresh from its seed, and a driver that follows the app's screens. */
@RunWith(AppTestRunner.class)
public abstract class AppTest {
    protected BackendServer server;

    /** The kit's statics as a fresh app has them (those the application sets itself apart). */
    private static final Map<Field, Object> FRESH = new HashMap<>();

    @Before
    public void resetBackend() throws Exception {
        freshIm();
        server = BackendServer.startOnce();
        server.store.reset();
    }

    /**
     * The IM stand-in keeps its login, listeners (of screens no test closes) and poller in
     * singletons, which outlive a test as they would not a restart of the app: the poller would
     * deliver this test's messages to the last test's chats with the last test's cursor.
     */
    private static void freshIm() throws Exception {
        V2TIMMessageManager im = V2TIMManager.getMessageManager();
        Thread poller = (Thread) field(V2TIMMessageManager.class, "poller").get(im);
        if (poller != null) {
            poller.interrupt();
            poller.join(15_000);
        }
        field(V2TIMMessageManager.class, "poller").set(im, null);
        ((Collection<?>) field(V2TIMMessageManager.class, "listeners").get(im)).clear();
        ((Collection<?>) field(V2TIMMessageManager.class, "sentIds").get(im)).clear();
        field(V2TIMMessageManager.class, "lastSeenSeq").set(im, 0L);
        field(V2TIMManager.class, "loginUser").set(V2TIMManager.getInstance(), null);
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** The kit keeps its state in statics, which outlive a test as they would not a restart of the app. */
    @Before
    public void freshKitState() throws Exception {
        for (Class<?> kit : new Class<?>[]{TUIChatService.class, TUIConfig.class}) {
            for (Field field : kit.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getName().matches("sp|appContext")) {
                    field.setAccessible(true);
                    if (FRESH.containsKey(field)) {
                        field.set(null, FRESH.get(field));
                    } else {
                        FRESH.put(field, field.get(null));
                    }
                }
            }
        }
    }

    /** The test's requests end before the next test resets the backend, whose store a late one would change. */
    @After
    public void settleLastRequests() {
        settle();
    }

    /** Runs the main looper and waits (up to 30 s, for a busy machine) until the condition holds. */
    protected void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits until no request of the app (OkHttp, its AsyncTasks, the IM stand-in's calls) is under
     * way and their answers have reached the screen: quiet on two looks 20 ms apart, as a task
     * just handed to a pool shows there only once its thread has taken it.
     */
    protected void settle() {
        Dispatcher http = TUICore.getInterceptOkHttpClient().dispatcher();
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        ThreadPoolExecutor im;
        try {
            im = (ThreadPoolExecutor) field(ThreadUtils.class, "POOL").get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        int[] quiet = {0};
        waitUntil("the app's requests", () -> {
            boolean idle = tasks.getActiveCount() + tasks.getQueue().size() + im.getActiveCount()
                    + http.runningCallsCount() + http.queuedCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
            quiet[0] = idle ? quiet[0] + 1 : 0;
            return quiet[0] == 2;
        });
    }

    /** Starts the app from its launcher. */
    protected Activity startApp() {
        return Robolectric.buildActivity(com.galvovex.doctor.activity.SplashActivity.class).setup().get();
    }

    /** The next activity the app starts, not opened. */
    protected Intent started(Class<?> expected) {
        Intent[] next = new Intent[1];
        waitUntil("start of " + expected.getSimpleName(),
                () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        org.junit.Assert.assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Waits for the next screen the app starts, opens it and returns it. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow(Class<T> expected) {
        return followController(expected).get();
    }

    /** As follow, keeping the screen's controller (to pause and resume it). */
    protected <T extends Activity> ActivityController<T> followController(Class<T> expected) {
        return Robolectric.buildActivity(expected, started(expected)).setup();
    }

    /** From the start: splash, login screen (consent given), phone and password, to the home screen. */
    protected MainActivity login(String phone, String password) {
        startApp();
        LoginActivity login = follow(LoginActivity.class);
        Dialog permit = lastDialog();
        if (permit != null && permit.isShowing()) {
            permit.findViewById(R.id.tv_ok).performClick();
        }
        type(login, R.id.et_phoneNum, phone);
        type(login, R.id.et_psw, password);
        click(login, R.id.btn_login);
        MainActivity main = follow(MainActivity.class);
        String imUser = "doctor_" + DemoApplication.sp.getString(Const.DOCTOR_ID, "");
        waitUntil("the IM login of " + imUser, () -> imUser.equals(V2TIMManager.getInstance().getLoginUser()));
        return main;
    }

    protected MainActivity loginDoctor() {
        return login("13800000001", "Doctor@123");
    }

    protected void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + id, view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected Dialog lastDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The TextView under root that shows exactly this text, or null. */
    protected static TextView find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lays the list out tall enough to hold all its rows. */
    protected static <T extends View> T tall(T list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    /** The rows of a list, laid out tall enough to hold them all. */
    protected static List<View> rows(RecyclerView list) {
        tall(list);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** The row of the list whose view id shows text, once it is there. */
    protected View row(RecyclerView list, int id, String text) {
        waitUntil("row " + text, () -> rows(list).stream().anyMatch(r -> r.findViewById(id) != null && text.equals(text(r, id))));
        return rows(list).stream().filter(r -> r.findViewById(id) != null && text.equals(text(r, id))).findFirst().get();
    }

    /** Lays the list out until its load-more footer shows the failed state; returns the view a tap on which retries. */
    protected View failedFooter(RecyclerView list) {
        View[] fail = new View[1];
        waitUntil("the failed footer", () -> {
            RecyclerView.ViewHolder footer = tall(list).findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1);
            fail[0] = footer == null ? null : footer.itemView.findViewById(R.id.load_more_load_fail_view);
            return fail[0] != null && fail[0].getVisibility() == View.VISIBLE;
        });
        return fail[0];
    }

    protected void waitForToast(String text) {
        waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
