package com.galvovex.doctor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galvovex.doctor.activity.LoginActivity;
import com.galvovex.doctor.activity.MainActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stub.backend.BackendServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: the backend stand-in fresh from its seed, and a driver that follows the app's screens. */
@RunWith(AppTestRunner.class)
public abstract class AppTest {
    protected BackendServer server;

    @Before
    public void resetBackend() throws Exception {
        server = BackendServer.startOnce();
        server.store.reset();
    }

    /** Runs the main looper and waits (up to 10 s) until the condition holds. */
    protected void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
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

    /** Starts the app from its launcher. */
    protected Activity startApp() {
        return Robolectric.buildActivity(com.galvovex.doctor.activity.SplashActivity.class).setup().get();
    }

    private Intent next;

    /** Waits for the next screen the app starts, opens it and returns it. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow(Class<T> expected) {
        return followController(expected).get();
    }

    /** As follow, keeping the screen's controller (to pause and resume it). */
    protected <T extends Activity> ActivityController<T> followController(Class<T> expected) {
        waitUntil("a started activity", () -> (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertNotNull(next.getComponent());
        org.junit.Assert.assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup();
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
        return follow(MainActivity.class);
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

    protected void waitForToast(String text) {
        waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
