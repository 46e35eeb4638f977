/*
 * UI tests of the doctor's account screens, run against a stub backend whose store holds tables
 * such as doctors, orders, evaluations, captchas and sms_codes. Each test drives the screens
 * through helpers inherited from AppTest, such as click, type, follow, waitUntil, lastDialog and
 * lastToast. It then checks both what the screens show and the rows the app wrote to the store.
 * Codes the app needs, such as picture and SMS codes, are read back from the store, and
 * asynchronous answers are awaited with waitUntil before anything is asserted.
 */
package com.galvovex.doctor;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.galvovex.doctor.activity.DoctorQRCodeActivity;
import com.galvovex.doctor.activity.EditSpecialtyActivity;
import com.galvovex.doctor.activity.ForgetPswActivity;
import com.galvovex.doctor.activity.LoginActivity;
import com.galvovex.doctor.activity.MainActivity;
import com.galvovex.doctor.activity.ModifyPhoneNumActivity;
import com.galvovex.doctor.activity.ModifyPswActivity;
import com.galvovex.doctor.activity.ModifySuccessActivity;
import com.galvovex.doctor.activity.MyEvaluateActivity;
import com.galvovex.doctor.activity.MyInfoDetailActivity;
import com.galvovex.doctor.activity.MyPrescriptionActivity;
import com.galvovex.doctor.activity.MyPrescriptionDetailActivity;
import com.galvovex.doctor.activity.PhotoViewActivity;
import com.galvovex.doctor.activity.VerfiyCodeActivity;
import com.galvovex.doctor.activity.VerifyActivity;
import com.galvovex.doctor.adapter.EvaluateAdapterNew;
import com.galvovex.doctor.application.DemoApplication;
import com.galvovex.doctor.bean.EvaluateBean;
import com.galvovex.doctor.utils.Const;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.qcloud.tuicore.util.APPConst;

import org.junit.Test;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static stub.backend.AccountRoutes.string;

/** The My tab, profile, password, phone, evaluations, update check, log-out and the joined screens. */
public class AccountTest extends AppTest {

    @Test
    public void myTabShowsTheDoctorAndTodaysAndAllConsultations() {
        // Removes every order of doctor 1001 first, so the counts below depend only on the two
        // orders added here.
        server.store.all("orders", row -> "1001".equals(string(row, "doctor_id"))).forEach(row -> server.store.remove("orders", row));
        // One order from now and one from three days ago, so the total reads 2 and today's count
        // reads 1.
        order(System.currentTimeMillis());
        order(System.currentTimeMillis() - 3 * 24 * 3600 * 1000L);
        MainActivity main = myTab();
        assertEquals("心血管内科|主任医师", text(main, R.id.doctor_des));
        // The counts arrive from the backend after the tab opens, so the total is awaited and
        // today's count is checked only after it.
        waitUntil("the consult counts", () -> "2".equals(text(main, R.id.tv_consult_totalcount)));
        assertEquals("1", text(main, R.id.tv_today_consult_num));
        assertEquals("1.0.33", text(main, R.id.tv_version));
    }

    @Test
    public void editedSpecialtyIsSubmittedForReview() {
        MyInfoDetailActivity detail = profile(myTab());
        assertEquals("13800000001", text(detail, R.id.tv_phone_num));
        assertEquals("已实名认证", text(detail, R.id.tv_status_smrz));
        assertEquals("加沃互联网医院", text(detail, R.id.tv_hospital));
        assertEquals("恭喜您，您的个人资料更新成功！", text(detail, R.id.tv_reviewing));
        // The review button stays hidden while nothing has been edited.
        assertEquals(View.GONE, detail.findViewById(R.id.btn_review).getVisibility());

        click(detail, R.id.rl_specialty);
        EditSpecialtyActivity edit = follow(EditSpecialtyActivity.class);
        assertEquals("高血压、冠心病的诊治", text(edit, R.id.et_specialty));
        type(edit, R.id.et_specialty, "高血压、心力衰竭");
        click(edit, R.id.tv_save);
        // Confirms the save dialog; the edit screen then finishes itself.
        lastDialog().findViewById(R.id.tv_save).performClick();
        assertTrue(edit.isFinishing());
        // Restarting the detail screen makes it read its state again, so the specialty row shows
        // as edited.
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(detail);
        assertEquals("已修改", text(detail, R.id.tv_good_at));

        // Submits for review; the button switches to the in-review label once the server answers.
        click(detail, R.id.btn_review);
        waitUntil("审核中", () -> "审核中".equals(text(detail, R.id.btn_review)));
        JsonObject doctor = doctor("1001");
        // The server keeps the edit as pending verify_ fields with verify_state "1", while the
        // live specialty stays unchanged.
        assertEquals("1", string(doctor, "verify_state"));
        assertEquals("高血压、心力衰竭", string(doctor, "verify_specialty"));
        assertFalse("an unedited introduction is not sent for review", doctor.has("verify_introduce"));
        assertEquals("高血压、冠心病的诊治", string(doctor, "specialty"));
    }

    @Test
    public void passwordChangeChecksTheNewPairTheRuleAndTheOldPassword() {
        click(myTab(), R.id.rl_modify_psw);
        ModifyPswActivity psw = follow(ModifyPswActivity.class);
        type(psw, R.id.et_psw, "Doctor@123");
        type(psw, R.id.et_new_psw, "Newpass@2026");
        type(psw, R.id.et_psw_commit, "Newpass@2027");
        click(psw, R.id.btn_modify);
        // Mismatched new and confirm fields are refused on the device, before any request is sent.
        assertEquals("前后两次密码不一致", lastToast());
        // An all-digit password fails the app's strength rule; the next test shows that letters
        // and digits without a special character pass.
        type(psw, R.id.et_new_psw, "12345678");
        type(psw, R.id.et_psw_commit, "12345678");
        click(psw, R.id.btn_modify);
        assertEquals("请输入8位以上字母、数字和特殊字符组合的密码", lastToast());

        // A wrong old password reaches the server, which refuses it, so the stored password stays
        // the same.
        type(psw, R.id.et_psw, "Wrong@123");
        type(psw, R.id.et_new_psw, "Newpass@2026");
        type(psw, R.id.et_psw_commit, "Newpass@2026");
        click(psw, R.id.btn_modify);
        waitForToast("原密码错误");
        assertEquals("Doctor@123", string(doctor("1001"), "password"));

        // Only the old-password field changes; the matching new pair typed above is reused.
        type(psw, R.id.et_psw, "Doctor@123");
        click(psw, R.id.btn_modify);
        waitForToast("密码修改成功");
        assertTrue(psw.isFinishing());
        assertEquals("Newpass@2026", string(doctor("1001"), "password"));
    }

    @Test
    public void newPasswordOfLettersAndDigitsOnlyIsAccepted() {
        click(myTab(), R.id.rl_modify_psw);
        ModifyPswActivity psw = follow(ModifyPswActivity.class);
        type(psw, R.id.et_psw, "Doctor@123");
        // Letters and digits only, with no special character.
        type(psw, R.id.et_new_psw, "Newpass2026");
        type(psw, R.id.et_psw_commit, "Newpass2026");
        click(psw, R.id.btn_modify);
        waitForToast("密码修改成功");
        assertEquals("Newpass2026", string(doctor("1001"), "password"));
    }

    @Test
    public void forgottenPasswordIsResetWithPictureAndSmsCodesAndLogsIn() {
        VerifyActivity verify = forgotPassword();
        type(verify, R.id.et_phoneNum, "13800000002");
        // The picture code is taken from the last captcha the stub server issued.
        type(verify, R.id.et_image_code, captcha(verify));
        click(verify, R.id.btn_next);
        // The SMS code is read from the store once the server has recorded it under the
        // forgot-password type.
        typeSmsCode(verify, smsCode("13800000002", APPConst.TYPE_SMS_CODE_FOR_FORGET_PSW));
        click(verify, R.id.btn_next);

        ForgetPswActivity reset = follow(ForgetPswActivity.class);
        type(reset, R.id.et_psw, "Reset@2026");
        type(reset, R.id.et_psw_commit, "Reset@2026");
        click(reset, R.id.btn_modify);
        // The reset sends the user back to login, where the new password is then used.
        LoginActivity login = follow(LoginActivity.class);
        waitForToast("密码修改成功,请重新登录");
        type(login, R.id.et_phoneNum, "13800000002");
        type(login, R.id.et_psw, "Reset@2026");
        click(login, R.id.btn_login);
        follow(MainActivity.class);
    }

    @Test
    public void wrongPictureOrSmsCodeIsRefused() {
        VerifyActivity verify = forgotPassword();
        String captcha = captcha(verify);
        type(verify, R.id.et_phoneNum, "13800000002");
        // Picks a code that must differ from the real one: "BBBB" when the real code is "AAAA",
        // otherwise "AAAA".
        type(verify, R.id.et_image_code, captcha.equals("AAAA") ? "BBBB" : "AAAA");
        click(verify, R.id.btn_next);
        waitForToast("图片验证码错误");
        // The error also shows in the countdown label, and no SMS row exists because the picture
        // code was checked first.
        assertEquals("图片验证码错误", text(verify, R.id.tv_count_seconds));
        assertTrue(server.store.table("sms_codes").isEmpty());

        click(verify, R.id.image_back);
        // After the back button, the correct picture code lets an SMS be sent.
        type(verify, R.id.et_image_code, captcha);
        click(verify, R.id.btn_next);
        String code = smsCode("13800000002", APPConst.TYPE_SMS_CODE_FOR_FORGET_PSW);
        // The same trick for the SMS code: a four-digit value that cannot match the real one.
        typeSmsCode(verify, code.equals("0000") ? "1111" : "0000");
        click(verify, R.id.btn_next);
        waitForToast("验证码错误");
        // The screen stays open after a wrong SMS code.
        assertFalse(verify.isFinishing());
    }

    @Test
    public void phoneChangeRefusesARegisteredNumberAndMakesTheNewOneTheLogin() {
        MyInfoDetailActivity detail = profile(myTab());
        click(detail, R.id.rl_modify_phoneNum);
        ModifyPhoneNumActivity modify = follow(ModifyPhoneNumActivity.class);
        assertEquals("当前手机号:13800000001", text(modify, R.id.tv_currrent_phonenum));
        type(modify, R.id.et_image_code, captcha(modify));
        type(modify, R.id.et_phoneNum, "13800000002");
        // A number already registered to another doctor is refused before any SMS is sent.
        click(modify, R.id.btn_next);
        waitForToast("该手机号已被注册！");

        type(modify, R.id.et_phoneNum, "13900000009");
        click(modify, R.id.btn_next);
        VerifyActivity verify = follow(VerifyActivity.class);
        // The code goes to the current number, not the new one, under the modify-phone type.
        typeSmsCode(verify, smsCode("13800000001", APPConst.TYPE_SMS_CODE_FOR_MODIFY_PHONE));
        click(verify, R.id.btn_next);
        ModifySuccessActivity success = follow(ModifySuccessActivity.class);
        assertEquals("13900000009", text(success, R.id.tv_new_phonenum));
        assertEquals("13900000009", string(doctor("1001"), "phone"));
        // The CA platform copy of the doctor, found by identity number, is updated in the
        // background, so it is awaited.
        waitUntil("the CA platform re-sync with the new number", () -> {
            JsonObject synced = server.store.find("ywx_doctors", "uid", "110101198001010011");
            return synced != null && "13900000009".equals(string(synced, "phone"));
        });

        click(success, R.id.btn_finish);
        // The profile screen opened after finishing reads the new number.
        assertEquals("13900000009", text(follow(MyInfoDetailActivity.class), R.id.tv_phone_num));
    }

    @Test
    public void evaluationsPageByTabAndOneIsShownOrHidden() {
        // 22 shown and 3 hidden evaluations give 25 on the default tab, loaded in pages of 20.
        evaluations(22, true);
        evaluations(3, false);
        click(myTab(), R.id.ll_my_evaluate);
        MyEvaluateActivity evaluate = follow(MyEvaluateActivity.class);
        RecyclerView list = evaluate.findViewById(R.id.recyclerView_evaluate);
        waitUntil("the first page", () -> listedEvaluations(list).size() == 20);
        // The second page brings the list to 25 rows.
        loadToTheEnd(list, 25);

        synchronized (server.store) { // the hidden tab is tapped before the shown tab's answer comes
            click(evaluate, R.id.tv_show_isshow);
            click(evaluate, R.id.tv_show_ishidden);
        }
        settle();
        // Only the hidden tab's three rows may remain; the delayed answer for the shown tab must
        // not mix in.
        waitUntil("the hidden ones", () -> listedEvaluations(list).size() == 3);
        assertTrue(listedEvaluations(list).stream().noneMatch(row -> row.is_show));
        String shown = listedEvaluations(list).get(0)._id;
        // Ticking the show box on a hidden row makes it shown, so it leaves this tab and the
        // store's is_show turns true.
        row(list, 0).findViewById(R.id.cb_is_show).performClick();
        waitUntil("the row leaves the hidden tab", () -> listedEvaluations(list).size() == 2);
        assertEquals("true", string(server.store.find("evaluations", "_id", shown), "is_show"));
    }

    @Test
    public void aNextPageOfEvaluationsRefusedIsAskedAgainInFull() {
        evaluations(25, true);
        click(myTab(), R.id.ll_my_evaluate);
        RecyclerView list = follow(MyEvaluateActivity.class).findViewById(R.id.recyclerView_evaluate);
        waitUntil("the first page", () -> listedEvaluations(list).size() == 20);
        // The token is broken only while the next page is requested, so that request fails and the
        // footer offers a retry.
        String token = string(doctor("1001"), "token");
        doctor("1001").addProperty("token", "expired");
        View retry = failedFooter(list);
        // The token is restored before the retry, which must ask again for the same page.
        doctor("1001").addProperty("token", token);
        retry.performClick();
        loadToTheEnd(list, 25);
        // Each of the 25 ids appears exactly once, so the retried page was neither skipped nor
        // added twice.
        assertEquals(25, listedEvaluations(list).stream().map(row -> row._id).distinct().count());
    }

    @Test
    public void hidingAnEvaluationOnTheShownTabSkipsNoneOnTheNextPage() {
        evaluations(22, true);
        click(myTab(), R.id.ll_my_evaluate);
        MyEvaluateActivity evaluate = follow(MyEvaluateActivity.class);
        RecyclerView list = evaluate.findViewById(R.id.recyclerView_evaluate);
        waitUntil("the first page of all", () -> listedEvaluations(list).size() == 20);
        click(evaluate, R.id.tv_show_isshow);
        waitUntil("the first page of the shown", () -> listedEvaluations(list).size() == 20);
        // Hiding the first shown row shrinks the loaded list to 19; the next page must not skip
        // any shown row.
        row(list, 0).findViewById(R.id.cb_is_show).performClick();
        waitUntil("the hidden row leaves", () -> listedEvaluations(list).size() == 19);
        // 22 shown minus the one now hidden leaves 21 rows.
        loadToTheEnd(list, 21);
        // Compared after sorting against the store's shown evaluations of doctor 1001, so order is
        // ignored but a missing or duplicated row fails.
        List<String> expected = server.store.all("evaluations", row -> "1001".equals(string(row, "doctor_id"))
                && row.get("is_show").getAsBoolean()).stream().map(row -> string(row, "_id")).sorted().collect(Collectors.toList());
        assertEquals(expected, listedEvaluations(list).stream().map(row -> row._id).sorted().collect(Collectors.toList()));
    }

    @Test
    public void manualUpdateCheckSaysNewest() {
        MainActivity main = myTab();
        click(main, R.id.rl_update);
        // The newest-version dialog has a current-version field but no server-version field, which
        // tells it apart from an update dialog.
        waitUntil("the newest-version dialog", () -> lastDialog() != null && lastDialog().isShowing()
                && lastDialog().findViewById(R.id.tv_current_version) != null && lastDialog().findViewById(R.id.tv_server_version) == null);
        assertEquals("当前版本：1.0.33", ((TextView) lastDialog().findViewById(R.id.tv_current_version)).getText().toString());
    }

    @Test
    public void logOutClearsTheLoginAndTheNextStartLandsOnLogin() {
        MainActivity main = myTab();
        click(main, R.id.ll_logout);
        // Confirms the log-out dialog.
        lastDialog().findViewById(R.id.tv_ok).performClick();
        LoginActivity login = follow(LoginActivity.class);
        assertTrue(login.getIntent().getBooleanExtra("LOGOUT", false));
        assertTrue(main.isFinishing());
        // The login flag is false and the token is emptied in shared preferences; the push device
        // on the server is cleared later, so it is awaited.
        assertFalse(DemoApplication.sp.getBoolean(Const.isLogin, true));
        assertEquals("", DemoApplication.sp.getString(Const.DOCTOR_TOKEN, null));
        waitUntil("the push device cleared", () -> "".equals(string(doctor("1001"), "device_no")));
        // The next start lands on the login screen.
        startApp();
        follow(LoginActivity.class);
    }

    @Test
    public void profileOpensThePhotoAndTheQrCode() {
        MyInfoDetailActivity detail = profile(myTab());
        click(detail, R.id.image_head);
        PhotoViewActivity photo = follow(PhotoViewActivity.class);
        assertEquals("", photo.getIntent().getStringExtra(Const.IMAGE_FULL_PATH));
        click(photo, R.id.image_back);
        assertTrue(photo.isFinishing());

        click(detail, R.id.rl_qrcode);
        follow(DoctorQRCodeActivity.class);
        // The QR code request is recorded in the store with the doctor id as eventKey.
        waitUntil("the QR code asked for", () -> server.store.find("qrcodes", "eventKey", "1001") != null);
        assertEquals("加沃互联网医院", string(server.store.find("qrcodes", "eventKey", "1001"), "orgName"));
    }

    @Test
    public void myTabOpensThePrescriptionReviewAndTheCodeBox() {
        MainActivity main = myTab();
        click(main, R.id.ll_my_prescription);
        MyPrescriptionActivity prescriptions = follow(MyPrescriptionActivity.class);
        RecyclerView list = prescriptions.findViewById(R.id.recyclerView_prescription);
        // The refused tab, whose first row shows the refused status.
        click(prescriptions, R.id.rl_refused);
        // Lays the list out by hand so its holders exist before they are looked up.
        layout(list);
        assertEquals("未通过", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.tv_prescription_status));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        MyPrescriptionDetailActivity review = follow(MyPrescriptionDetailActivity.class);
        click(review, R.id.tv_disagree);
        // After choosing the rb_5 option and confirming twice with no reason written, a toast asks
        // for a reason.
        lastDialog().findViewById(R.id.rb_5).performClick();
        lastDialog().findViewById(R.id.tv_ok).performClick();
        lastDialog().findViewById(R.id.tv_ok).performClick();
        assertEquals("请填写拒绝原因", lastToast());

        // A long press on the version label opens the code screen.
        main.findViewById(R.id.tv_version).performLongClick();
        VerfiyCodeActivity codeBox = follow(VerfiyCodeActivity.class);
        assertTrue(codeBox.findViewById(R.id.verify_code_view).isShown());
    }

    // ---- helpers ----

    private MainActivity myTab() {
        // After login the My tab is opened and awaited until the doctor's name shows, since the
        // profile arrives from the server.
        MainActivity main = loginDoctor();
        click(main, R.id.ll_tab_my);
        waitUntil("the doctor on the My tab", () -> "张明".equals(text(main, R.id.doctor_name)));
        return main;
    }

    private MyInfoDetailActivity profile(MainActivity main) {
        click(main, R.id.rl_my_info);
        return follow(MyInfoDetailActivity.class);
    }

    private VerifyActivity forgotPassword() {
        startApp();
        LoginActivity login = follow(LoginActivity.class);
        // Dismisses the dialog the login screen shows on start before tapping forgot-password.
        lastDialog().findViewById(R.id.tv_ok).performClick();
        click(login, R.id.tv_forget_psw);
        return follow(VerifyActivity.class);
    }

    /** The code of the picture the screen shows. */
    private String captcha(Activity activity) {
        // Waits until the picture is shown, then takes the last captcha row in the table as this
        // screen's code.
        waitUntil("a picture code", () -> ((ImageView) activity.findViewById(R.id.image_code)).getDrawable() != null);
        List<JsonElement> captchas = new ArrayList<>();
        server.store.table("captchas").forEach(captchas::add);
        return string(captchas.get(captchas.size() - 1).getAsJsonObject(), "code");
    }

    /** The SMS code last "sent" to the phone for the type, once the app has the server's reply to the sending. */
    private String smsCode(String phone, String type) {
        // Waits for at least one code, then settles so the app has handled the sending reply
        // before the newest code is read.
        waitUntil("an SMS code", () -> !sms(phone, type).isEmpty());
        settle();
        List<JsonObject> sent = sms(phone, type);
        return string(sent.get(sent.size() - 1), "code");
    }

    private List<JsonObject> sms(String phone, String type) {
        // Matches both the phone and the sysid type, so codes sent for other purposes are ignored.
        return server.store.all("sms_codes", row -> phone.equals(string(row, "phone")) && type.equals(string(row, "sysid")));
    }

    private void typeSmsCode(Activity activity, String code) {
        int[] boxes = {R.id.et_text1, R.id.et_text2, R.id.et_text3, R.id.et_text4};
        for (int i = 0; i < boxes.length; i++) {
            // One character per box, in order; the code needs at least four characters.
            type(activity, boxes[i], code.substring(i, i + 1));
        }
    }

    private JsonObject doctor(String id) {
        return server.store.find("doctors", "doctor_id", id);
    }

    private void order(long createdAt) {
        JsonObject order = new JsonObject();
        order.addProperty("doctor_id", "1001");
        // createdAt is stored as epoch milliseconds in a string.
        order.addProperty("createdAt", String.valueOf(createdAt));
        server.store.insert("orders", order);
    }

    /** Evaluations of doctor 1001 from the last days, replacing the seeded ones on the first call. */
    private void evaluations(int count, boolean shown) {
        // Only ids starting with "E" are removed, so rows this helper added earlier (s0, s1, … for
        // shown and h0, h1, … for hidden) stay.
        server.store.all("evaluations", row -> row.get("_id").getAsString().startsWith("E")).forEach(row -> server.store.remove("evaluations", row));
        for (int i = 0; i < count; i++) {
            JsonObject row = new JsonObject();
            row.addProperty("_id", (shown ? "s" : "h") + i);
            row.addProperty("doctor_id", "1001");
            row.addProperty("patient_name", "患者" + i);
            row.addProperty("score", 5);
            row.addProperty("content", "评价" + i);
            // Shown rows are i hours old and hidden ones i + 100 hours, so every hidden row is
            // older than every shown one; the ISO "T" becomes a space, and cutting to 19
            // characters drops fractions of a second.
            row.addProperty("createdAt", LocalDateTime.now().minusHours(i + (shown ? 0 : 100)).toString().replace('T', ' ').substring(0, 19));
            row.addProperty("is_show", shown);
            server.store.insert("evaluations", row);
        }
    }

    private static List<EvaluateBean.DataBean.ResultBean> listedEvaluations(RecyclerView list) {
        // Reads the adapter's own data, so loaded rows count whether or not they are laid out.
        return ((EvaluateAdapterNew) list.getAdapter()).getDataList();
    }

    private View row(RecyclerView list, int position) {
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Scrolls to the footer until the list holds the expected rows. */
    private void loadToTheEnd(RecyclerView list, int expected) {
        waitUntil(expected + " rows", () -> {
            // Each try scrolls to the last item, the footer, which lets the next page load, then
            // lays the list out; it repeats until the count matches.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            layout(list);
            return listedEvaluations(list).size() == expected;
        });
    }

    private static void layout(RecyclerView list) {
        // An exact 480 by 800 size, so layout does not depend on a window.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }
}
