/*
 * Drives the doctor app's CA screen and signing tab under Robolectric and checks both the toasts
 * the app shows and the records held in server.store. openCaManager and setUpCa are static and
 * take the test as a parameter, so any AppTest can reach the CA screen, or get a certificate and
 * stamp, before its own steps. signList and signed are the probes each test uses: one for the list
 * UI, one for the server's signing state. A test that signs must call setUpCa first, because
 * without a certificate BJCASDK.sign refuses, which the last test checks.
 */
package com.galvovex.doctor;

import android.Manifest;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvovex.doctor.activity.CAManagerActivity;
import com.galvovex.doctor.activity.MainActivity;
import com.galvovex.doctor.activity.QRActivity;
import com.galvovex.doctor.activity.SignPrescribeDetailActivity;
import com.galvovex.doctor.adapter.CASignAdapter;
import com.galvovex.doctor.application.DemoApplication;
import com.galvovex.doctor.fragment.MyFragment;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.tencent.qcloud.tuicore.util.APPConst;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** CA management (certificate, stamp, auto-sign, scan) and the signing tab. */
public class SigningTest extends AppTest {

    /** From the 我的 tab, once the profile and the CA client id have arrived. */
    static CAManagerActivity openCaManager(AppTest test, MainActivity main) {
        test.click(main, R.id.ll_tab_my);
        // Both conditions are needed: the name shows the profile has loaded, and a non-empty
        // YWX_CLIENTID in DemoApplication.sp shows the CA client id is stored before the CA screen
        // opens.
        test.waitUntil("profile and CA client id", () -> "张明".equals(((TextView) main.findViewById(R.id.doctor_name)).getText().toString())
                && !DemoApplication.sp.getString(MyFragment.YWX_CLIENTID, "").isEmpty());
        test.click(main, R.id.ll_sign_manage);
        CAManagerActivity ca = test.follow(CAManagerActivity.class);
        // Returns only once TUIChatService.sp holds "2" under "process", so callers click on a
        // screen whose account state has arrived.
        test.waitUntil("CA account state", () -> "2".equals(TUIChatService.sp.getString("process", "")));
        return ca;
    }

    /** Certificate downloaded and stamp drawn in CA management, then back home. */
    static void setUpCa(AppTest test, MainActivity main) {
        CAManagerActivity ca = openCaManager(test, main);
        test.click(ca, R.id.down_ca);
        test.waitForToast("证书下载成功");
        test.click(ca, R.id.set_style);
        test.waitForToast("签章设置成功");
        // Finishing the CA screen leaves MainActivity in front for the caller's next clicks.
        ca.finish();
    }

    /**
     * Waits until the adapter holds exactly rows items. On a timeout the AssertionError is
     * rethrown with the count actually reached and the whole ca_sign_tasks table, so a failing run
     * shows what the server held.
     */
    private RecyclerView signList(MainActivity main, int rows) {
        RecyclerView list = main.findViewById(R.id.rl_sign);
        try {
            waitUntil(rows + " signing rows", () -> list.getAdapter().getItemCount() == rows);
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " had " + list.getAdapter().getItemCount() + " " + server.store.table("ca_sign_tasks"));
        }
        // A fixed 1000 by 4000 px measure and layout makes the RecyclerView create its row views,
        // which callers then reach with getChildAt.
        list.measure(1000, 4000);
        list.layout(0, 0, 1000, 4000);
        return list;
    }

    /**
     * Reads is_self_sign from the server's ca_sign_tasks record with that unique_id, so it
     * reflects what reached the server rather than what the list shows.
     */
    private boolean signed(String uniqueId) {
        return server.store.find("ca_sign_tasks", "unique_id", uniqueId).get("is_self_sign").getAsBoolean();
    }

    @Test
    public void caManagementCertificateStampAutoSignAndScan() {
        MainActivity main = loginDoctor();
        CAManagerActivity ca = openCaManager(this, main);
        // Before any download, the certificate check is refused with a toast naming the absent
        // certificate.
        click(ca, R.id.check_ca);
        assertEquals("用户证书不存在，请先下载证书～", lastToast());
        click(ca, R.id.down_ca);
        waitForToast("证书下载成功");
        click(ca, R.id.sign_auto);
        assertEquals("请先设置签名！", lastToast());
        click(ca, R.id.set_style);
        waitForToast("签章设置成功");
        assertEquals(View.VISIBLE, ca.findViewById(R.id.id_stamp_pic).getVisibility());
        assertFalse(TUIChatService.sp.getString(TUIChatService.CA_SIGN_NAME_INFO, "").isEmpty());

        // After the stamp, the first click turns auto-sign on. The test waits for the server's
        // ywx_doctors record to gain auto_sign_end, then clicks again, and this time the open
        // session is shown.
        click(ca, R.id.sign_auto);
        JsonObject account = server.store.find("ywx_doctors", "open_id", "ywx-1001");
        waitUntil("server auto-sign", () -> account.has("auto_sign_end"));
        click(ca, R.id.sign_auto);
        waitUntil("auto-sign shown", () -> String.valueOf(lastToast()).startsWith("自动签名已开启，有效期为:"));
        // BJCASDK.stopSignAuto posts to ywx/stop_sign_auto on its own thread and shows this toast
        // only after a successful HTTP response, so by the time the toast shows, the server record
        // must already have lost auto_sign_end.
        click(ca, R.id.stop_sign_auto);
        waitForToast("自动签名已关闭");
        assertFalse("auto-sign ended at the server", account.has("auto_sign_end"));

        // The camera permission is granted on the Robolectric application so the scan button can
        // open QRActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(ca, R.id.sys);
        QRActivity qr = follow(QRActivity.class);
        // A decoded result is handed to handleDecode in place of a camera frame. qrDispose answers
        // success for any non-empty text once a certificate exists.
        qr.handleDecode(new Result("ywx://sign?id=1", null, null, BarcodeFormat.QR_CODE), null, 1f);
        waitUntil("scan handled", () -> String.valueOf(lastToast()).contains("扫码处理成功"));
        assertTrue(qr.isFinishing());
    }

    @Test
    public void signingTabSignsOneThenAllAndListsTheSigned() {
        MainActivity main = loginDoctor();
        setUpCa(this, main);
        click(main, R.id.ll_tab_sign);
        // Two unsigned rows are expected: the first, showing 陈刚, is ca_9002, and the second is
        // ca_9001, as the later asserts confirm.
        RecyclerView list = signList(main, 2);
        assertEquals("陈刚", ((TextView) list.getChildAt(0).findViewById(R.id.tv_patient_name)).getText().toString());
        list.getChildAt(1).findViewById(R.id.tv_sign).performClick();
        waitUntil("one signed", () -> signed("ca_9001"));
        // Signing also moves prescription rx_9001 to status "2" on the server.
        assertEquals("2", server.store.find("prescriptions", "_id", "rx_9001").get("prescription_status").getAsString());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("the signed row leaves, the other stays", "ca_9002", ((CASignAdapter) list.getAdapter()).getItem(0).unique_id);

        settle(); // the answer to the one signed, and its toast, come first
        // Nothing is expected to listen on port 1, so the status update after signing cannot
        // connect, while BJCASDK.sign, which makes no request, still succeeds.
        String host = APPConst.URL_PRODUCT_SEVER;
        APPConst.URL_PRODUCT_SEVER = "http://127.0.0.1:1"; // the status update cannot reach the server
        try {
            main.findViewById(R.id.tv_sign_all).performClick();
        } finally { // the host comes back once the update has been sent, before its failure is told
            // Posting the restore, rather than assigning it in the finally block, lets the work
            // the click queued on the main thread read the unreachable host first.
            new Handler(Looper.getMainLooper()).post(() -> APPConst.URL_PRODUCT_SEVER = host);
        }
        waitUntil("the failure told", () -> String.valueOf(lastToast()).startsWith("修改签名列表失败"));
        settle();
        // The failed update leaves ca_9002 unsigned at the server even though the SDK signed it.
        assertFalse(signed("ca_9002"));

        click(main, R.id.tv_sign_all);
        waitUntil("all signed", () -> signed("ca_9002"));
        // With no unsigned rows left, the empty layout shows and the adapter holds zero items,
        // after which the completed tab must list three rows.
        waitUntil("empty unsigned list", () -> main.findViewById(R.id.rl_empty_layout).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());
        click(main, R.id.ll_sign_completed);
        signList(main, 3);
    }

    @Test
    public void detailScreenSigns() {
        MainActivity main = loginDoctor();
        setUpCa(this, main);
        click(main, R.id.ll_tab_sign);
        // Tapping the second row, ca_9001, opens its detail screen.
        signList(main, 2).getChildAt(1).performClick();
        SignPrescribeDetailActivity detail = follow(SignPrescribeDetailActivity.class);
        assertEquals("高脂血症;", ((TextView) detail.findViewById(R.id.tv_diagnose)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.tv_patient_info)).getText().toString().startsWith("男 66岁"));
        click(detail, R.id.btn_sign);
        waitUntil("signed from detail", () -> signed("ca_9001"));
        // Once the task is signed, the detail screen hides its sign bar.
        assertEquals(View.GONE, detail.findViewById(R.id.ll_sign).getVisibility());
    }

    @Test
    public void signingWithoutCertificateIsRefusedAndNothingChanges() {
        // setUpCa is skipped here, so BJCASDK.sign answers with its no-certificate failure and
        // neither task may change at the server.
        MainActivity main = loginDoctor();
        click(main, R.id.ll_tab_sign);
        signList(main, 2);
        click(main, R.id.tv_sign_all);
        waitForToast("用户证书不存在，请先下载证书");
        assertFalse(signed("ca_9001") || signed("ca_9002"));
    }
}
