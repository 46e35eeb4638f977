/*
 * Exercises start and login: which screen a start lands on with and without a saved login, and the
 * consent dialog that gates login and is remembered in DemoApplication.sp. It also covers the
 * agreement texts opened from the login and 我的 screens, the login result kept in preferences, and
 * the update dialog that follows the server's app_versions record. Several tests change server or
 * process state between two startApp calls to check what the second start does.
 */
package com.galvovex.doctor;

import android.app.Activity;
import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.galvovex.doctor.activity.AgreementActivity;
import com.galvovex.doctor.activity.LoginActivity;
import com.galvovex.doctor.activity.MainActivity;
import com.galvovex.doctor.application.DemoApplication;
import com.galvovex.doctor.utils.Const;
import com.google.gson.JsonObject;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Start routing, consent, agreements, login, update check. */
public class StartAndLoginTest extends AppTest {

    @Test
    public void firstStartLandsOnLoginAndSavedLoginOnHome() {
        startApp();
        follow(LoginActivity.class);

        // The login is saved and its screen closed. The doctor id is then cleared in
        // TUIChatService, so the second start must restore it as 1002 while landing on
        // MainActivity.
        login("13800000002", "Doctor@456").finish();
        TUIChatService.setDoctorID(null);
        startApp();
        follow(MainActivity.class);
        assertEquals("1002", TUIChatService.getDoctorID());
    }

    @Test
    public void loginWaitsForConsentWhichIsRemembered() {
        startApp();
        LoginActivity login = follow(LoginActivity.class);
        Dialog permit = lastDialog();
        assertTrue(permit.isShowing());
        // Cancelling consent and then resetting ShadowDialog's record means the next dialog found
        // is a new one.
        permit.findViewById(R.id.tv_cancel).performClick();
        ShadowDialog.reset();
        type(login, R.id.et_phoneNum, "13800000001");
        type(login, R.id.et_psw, "Doctor@123");
        click(login, R.id.btn_login);
        assertTrue("consent asked again", lastDialog() != null && lastDialog().isShowing());
        lastDialog().findViewById(R.id.tv_ok).performClick();
        // Accepting stores isAllowChecked, which a later start reads to skip the dialog.
        assertTrue(DemoApplication.sp.getBoolean(Const.isAllowChecked, false));

        ShadowDialog.reset();
        startApp();
        follow(LoginActivity.class);
        assertNull("no consent dialog on a later start", lastDialog());
    }

    @Test
    public void agreementLinkShowsTheServersText() {
        startApp();
        LoginActivity login = follow(LoginActivity.class);
        TextView allow = login.findViewById(R.id.tv_allow);
        ClickableSpan[] links = ((Spanned) allow.getText()).getSpans(0, allow.getText().length(), ClickableSpan.class);
        // The second ClickableSpan in tv_allow is the privacy policy link; its onClick is expected
        // to start AgreementActivity with title and content extras.
        links[1].onClick(allow);
        AgreementActivity agreement = follow(AgreementActivity.class);
        assertEquals("隐私政策", agreement.getIntent().getStringExtra("title"));
        assertTrue(agreement.getIntent().getStringExtra("content").contains("我们仅为提供诊疗服务收集必要的个人信息"));
    }

    @Test
    public void userAgreementOpensFromTheMyTabAfterAStartWithASavedLogin() throws Exception {
        login("13800000001", "Doctor@123").finish();
        // The saved login makes the next start go straight to MainActivity, so LoginActivity's
        // statics are cleared first.
        restartWithoutTheLoginScreen();
        startApp();
        MainActivity main = follow(MainActivity.class);
        click(main, R.id.ll_tab_my);
        click(main, R.id.ll_user_agreement);
        AgreementActivity agreement = follow(AgreementActivity.class);
        assertEquals("用户协议", agreement.getIntent().getStringExtra("title"));
        assertTrue(agreement.getIntent().getStringExtra("content").contains("欢迎使用加沃互联网医院医生端"));
    }

    @Test
    public void loginOpensHomeAndStoresTheDoctor() {
        MainActivity main = loginDoctor();
        assertNotNull(main);
        assertTrue(DemoApplication.sp.getBoolean(Const.isLogin, false));
        assertEquals("1001", DemoApplication.sp.getString(Const.DOCTOR_ID, ""));
        assertEquals("1001", main.getIntent().getStringExtra("doctor_id"));
        // The IM user sig is stored some time after the home screen opens, so the test waits for
        // it.
        waitUntil("the IM user sig", () -> DemoApplication.sp.getString(Const.IM_USER_SIGN, "").startsWith("sig-doctor_1001"));
    }

    @Test
    public void wrongPasswordOrEmptyFieldIsRefused() {
        startApp();
        LoginActivity login = follow(LoginActivity.class);
        // Consent is accepted first so the dialog does not hold back the login button.
        lastDialog().findViewById(R.id.tv_ok).performClick();
        click(login, R.id.btn_login);
        assertEquals("手机号或者密码不能为空", lastToast());
        type(login, R.id.et_phoneNum, "13800000001");
        type(login, R.id.et_psw, "wrong-password");
        click(login, R.id.btn_login);
        waitForToast("手机号或密码错误");
        // A wrong password leaves isLogin false and the login screen open.
        assertFalse(DemoApplication.sp.getBoolean(Const.isLogin, false));
        assertFalse(login.isFinishing());
    }

    @Test
    public void updateDialogShowsOnlyForANewerVersion() {
        // Consent is stored up front, so the only dialog a start can still show is the update
        // dialog.
        DemoApplication.sp.edit().putBoolean(Const.isAllowChecked, true).commit();
        startApp();
        follow(LoginActivity.class);
        // A fixed wait gives the version check time to answer before asserting that no dialog
        // appeared.
        sleepAndIdle();
        assertNull("no dialog when the server has this version", lastDialog());

        JsonObject version = server.store.find("app_versions", "type", "1");
        // Raising the server's type "1" record to version 34, named 1.0.34, makes the next start
        // see a newer version.
        version.addProperty("version_code", 34);
        version.addProperty("version_name", "1.0.34");
        startApp();
        follow(LoginActivity.class);
        // The wait also requires tv_server_version inside the dialog, which tells the update
        // dialog apart from any other.
        waitUntil("the update dialog", () -> lastDialog() != null && lastDialog().findViewById(R.id.tv_server_version) != null);
        assertTrue(((TextView) lastDialog().findViewById(R.id.tv_server_version)).getText().toString().contains("1.0.34"));
    }

    /** A new process has not set the login screen's statics, as a start with a saved login never opens it. */
    private static void restartWithoutTheLoginScreen() throws Exception {
        for (String name : new String[]{"mContext", "mActivity"}) {
            // Field.set with a null target writes a static field. getDeclaredField throws
            // NoSuchFieldException if LoginActivity declares no field of that name, which fails
            // the test.
            Field field = LoginActivity.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    private void sleepAndIdle() {
        // Waits at least 1500 ms of wall time by giving waitUntil a condition that only the clock
        // makes true, so the pause goes through the same helper as every other wait here.
        long end = System.currentTimeMillis() + 1500;
        waitUntil("a moment", () -> System.currentTimeMillis() > end);
    }
}
