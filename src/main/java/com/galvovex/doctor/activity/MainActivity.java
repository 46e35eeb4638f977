/*
 * Runs the home screen. initData takes the doctor id and token from the Intent or from stored
 * values, and builds or reuses the two tab fragments. It then starts the IM login, the profile
 * request and the config requests. Replies arrive on OkHttp threads: the profile reply is posted
 * to the main thread through mHandler, while config replies write straight into TUIConfig's maps.
 * mOpenConsult links a tap on the consultation entry to the next profile reply, and
 * mImSignListener retries the IM login whenever the user sig is written to DemoApplication.sp
 * until onDestroy unregisters it.
 */
package com.galvovex.doctor.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.doctor.R;
import com.galvovex.doctor.application.DemoApplication;
import com.galvovex.doctor.fragment.MyFragment;
import com.galvovex.doctor.fragment.SignFragment;
import com.galvovex.doctor.utils.Const;
import com.galvovex.doctor.utils.UpdateUtils;
import com.google.gson.Gson;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.qcloud.tuicore.CommonDataBean;
import com.tencent.qcloud.tuicore.TUIConfig;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuicore.util.APPConst;
import com.tencent.qcloud.tuicore.util.SignUtil;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.MyDoctorInfoBean;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Home after login. Tab "首页" holds the entries to the consultation room, the expert
 * consultation (HZ) and the referral (ZZ); tabs "签名" and "我的" are SignFragment and MyFragment,
 * switched with show/hide. On start it logs the doctor in to IM, reads the doctor's profile into
 * TUIChatService and the dictionaries of the common config into TUIConfig.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "MainActivity";
    /**
     * Static handle to the "sp_main" preference file, assigned in initData; it is null until the
     * first home screen has started.
     */
    public static SharedPreferences sp_main;
    public static final String SP_DOCTOR_SPECIALTY = "doctor_specialty";
    public static final String SP_DOCTOR_SPECIALTY_MODIFY = "doctor_specialty_modify";
    public static final String SP_DOCTOR_INTRODUCE = "doctor_introduce";
    public static final String SP_DOCTOR_INTRODUCE_MODIFY = "doctor_introduce_modify";
    /** Dictionaries of the common config the screens translate codes with. */
    private static final String[] CONFIG_CODES = {APPConst.CODE_SEX, APPConst.CODE_BUSINESS_TYPE,
            APPConst.CODE_ORDER_STATUS, APPConst.CODE_MEDICAL_INSURE_TYPE, APPConst.CODE_MEDICINE_CHANNEL};

    /**
     * Weak, so finishMainActivity can reach the current home screen without keeping a destroyed
     * one in memory; each initData replaces it.
     */
    private static WeakReference<MainActivity> instance;
    /**
     * OkHttp callbacks run on background threads, and doctorInfoLoaded touches views and starts
     * activities, so its calls are posted to this main-thread handler.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private View mHomeLayout;
    /**
     * The order matches the indexes of selectTab: 0 home, 1 sign, 2 my.
     */
    private TextView[] mTabTextViews;
    private Fragment mSignFragment;
    private Fragment mMyFragment;
    private String mDoctorId;
    private String mToken;
    /** Set while the consultation room waits for the doctor-info reply. */
    private boolean mOpenConsult;
    /** LoginActivity stores the IM user sig after this screen has started; log in when it does. */
    private final SharedPreferences.OnSharedPreferenceChangeListener mImSignListener = (prefs, key) -> {
        // Only the user sig key triggers a retry, and loginIM still returns early until the app id
        // and doctor id are also present. The listener is held in a field because
        // SharedPreferences keeps only a weak reference to registered listeners.
        if (Const.IM_USER_SIGN.equals(key)) {
            loginIM();
        }
    };

    /** Closes the home screen (logout). */
    public static void finishMainActivity() {
        // Both checks are needed: the reference is null before any home screen has started, and
        // get() is null once the activity has been collected.
        if (instance != null && instance.get() != null) {
            instance.get().finish();
        }
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        mHomeLayout = findViewById(R.id.ll_home);
        mTabTextViews = new TextView[]{findViewById(R.id.tv_tab_home), findViewById(R.id.tv_tab_sign),
                findViewById(R.id.tv_tab_my)};
        // The three home entries and the three tab buttons all go to onClick, which tells them
        // apart by view id.
        int[] clickIds = {R.id.ll_consult, R.id.ll_hz, R.id.ll_zz, R.id.ll_tab_home, R.id.ll_tab_sign, R.id.ll_tab_my};
        for (int id : clickIds) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    protected void initData() {
        instance = new WeakReference<>(this);
        sp_main = getSharedPreferences("sp_main", MODE_PRIVATE);
        // The Intent extra wins; a start without it falls back to the id stored under
        // Const.DOCTOR_ID.
        mDoctorId = getIntent().getStringExtra("doctor_id");
        if (TextUtils.isEmpty(mDoctorId)) {
            mDoctorId = DemoApplication.sp.getString(Const.DOCTOR_ID, "");
        }
        // Set before any request, so TUIChatService holds the id before a reply arrives.
        TUIChatService.setDoctorID(mDoctorId);
        mToken = getIntent().getStringExtra("token");
        if (TextUtils.isEmpty(mToken)) {
            // The token falls back to SignUtil.getToken and is then sent as the token header of
            // every request in this class.
            mToken = SignUtil.getToken();
        }

        FragmentManager fm = getFragmentManager();
        // When the activity is recreated, the FragmentManager restores the tagged fragments, and
        // finding them by tag avoids adding a second pair. Both must be found; otherwise a new
        // pair is created and added, each hidden.
        mSignFragment = fm.findFragmentByTag(Const.FRAGMENT_SIGN);
        mMyFragment = fm.findFragmentByTag(Const.FRAGMENT_MY);
        if (mSignFragment == null || mMyFragment == null) {
            mSignFragment = new SignFragment();
            mMyFragment = new MyFragment();
            fm.beginTransaction()
                    .add(R.id.fl_main_content, mSignFragment, Const.FRAGMENT_SIGN).hide(mSignFragment)
                    .add(R.id.fl_main_content, mMyFragment, Const.FRAGMENT_MY).hide(mMyFragment)
                    .commit();
        }
        // This must run after the fragments exist, because selectTab hides both of them; index 0
        // leaves only the home layout visible.
        selectTab(0);

        // Registered before the first loginIM, so a user sig stored later still leads to a login.
        DemoApplication.sp.registerOnSharedPreferenceChangeListener(mImSignListener);
        loginIM();
        queryDoctorInfo();
        loadBasicConfig();
        if (getIntent().getBooleanExtra("is_update", false)) {
            UpdateUtils.updateAPP(this, "1");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_consult) {
            // The flag is set before the request, so doctorInfoLoaded opens ConsultActivity with
            // the fresh profile instead of only updating TUIChatService.
            mOpenConsult = true;
            queryDoctorInfo();
        } else if (id == R.id.ll_hz) {
            startActivity(new Intent(this, HZMainActivity.class));
        } else if (id == R.id.ll_zz) {
            startActivity(new Intent(this, ZZMainActivity.class));
        } else if (id == R.id.ll_tab_home) {
            selectTab(0);
        } else if (id == R.id.ll_tab_sign) {
            selectTab(1);
        } else if (id == R.id.ll_tab_my) {
            selectTab(2);
        }
    }

    /** 0 home, 1 signing, 2 my; a fragment that becomes visible reloads in onHiddenChanged. */
    private void selectTab(int index) {
        // Both fragments are hidden first, then at most one is shown. For example, index 2 commits
        // hide(sign), hide(my), show(my): My is visible, the home layout goes GONE and only the
        // third tab text turns text_blue. Any index other than 1 or 2 shows neither fragment.
        FragmentTransaction ft = getFragmentManager().beginTransaction().hide(mSignFragment).hide(mMyFragment);
        if (index == 1) {
            ft.show(mSignFragment);
        } else if (index == 2) {
            ft.show(mMyFragment);
        }
        ft.commit();
        mHomeLayout.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
        for (int i = 0; i < mTabTextViews.length; i++) {
            mTabTextViews[i].setTextColor(getResources().getColor(i == index ? R.color.text_blue : R.color.text_des1));
        }
    }

    /** IM login as "doctor_<id>" with the app id and user sig stored at login. */
    private void loginIM() {
        // Zero and the empty string are the defaults when nothing is stored, so the login is
        // skipped until both values are saved; mImSignListener calls this again once the sig is
        // written.
        int sdkAppId = DemoApplication.sp.getInt(Const.IM_APP_ID, 0);
        String userSig = DemoApplication.sp.getString(Const.IM_USER_SIGN, "");
        if (sdkAppId == 0 || TextUtils.isEmpty(userSig) || TextUtils.isEmpty(mDoctorId)) {
            return;
        }
        TUILogin.init(this, sdkAppId, null, null);
        // The IM user id is the doctor id prefixed with "doctor_", so id 123 logs in as
        // doctor_123; both outcomes are only logged.
        TUILogin.login("doctor_" + mDoctorId, userSig, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "IM login success doctor_" + mDoctorId);
            }

            @Override
            public void onError(int code, String desc) {
                Log.e(TAG, "IM login fail " + code + " " + desc);
            }
        });
    }

    private static String serverUrl(String path) {
        // APPConst.isDebug chooses the test or the production base URL, and path is appended as
        // is.
        return (APPConst.isDebug ? APPConst.URL_TEST_SEVER : APPConst.URL_PRODUCT_SEVER) + path;
    }

    /**
     * GET the doctor's profile: fills TUIChatService (organisation, clinic, doctor code, online
     * state, ...) and, when asked, opens the consultation room with the reply as "doctorInfo".
     */
    private void queryDoctorInfo() {
        String url = serverUrl(APPConst.URL_QUERY_DOCTOR_INFO) + mDoctorId;
        // The sign header is computed over the full URL, id included, and the method name "get".
        Request request = new Request.Builder().url(url)
                .addHeader("sign", SignUtil.signHeader(url, "get")).addHeader("token", mToken).build();
        TUICore.getInterceptOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "doctor info fail==" + e);
                // A network failure is passed on as a null reply, so a waiting consultation tap
                // still gets its toast.
                mHandler.post(() -> doctorInfoLoaded(null));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the OkHttp thread because string() does blocking I/O. A
                // reply with any HTTP status lands here, and its result is judged by the code
                // inside the JSON.
                String doctorInfo = response.body().string();
                mHandler.post(() -> doctorInfoLoaded(doctorInfo));
            }
        });
    }

    private void doctorInfoLoaded(String doctorInfo) {
        MyDoctorInfoBean bean = null;
        try {
            // Gson returns null for a null string, and malformed JSON throws and is logged, so
            // both cases leave bean null.
            bean = new Gson().fromJson(doctorInfo, MyDoctorInfoBean.class);
        } catch (Exception e) {
            Log.e(TAG, "doctor info reply==" + e);
        }
        // Only code 200 with a data record counts; in any other case TUIChatService keeps the
        // values it already held.
        boolean ok = bean != null && bean.code == 200 && bean.data != null;
        if (ok) {
            TUIChatService.setDoctorName(bean.data.name);
            TUIChatService.setDoctorCode(bean.data.code);
            TUIChatService.setOrgCode(bean.data.org_code);
            TUIChatService.setOrgName(bean.data.org_name);
            TUIChatService.setClinicCode(bean.data.clinic_code);
            TUIChatService.setDepartment(bean.data.clinic_code);
            TUIChatService.setIsOnline(bean.data.is_online);
        }
        // A startup call leaves mOpenConsult false and only fills TUIChatService. The flag is
        // cleared before acting, so one tap opens at most one ConsultActivity, and isFinishing
        // keeps a closing activity from starting it.
        if (mOpenConsult && !isFinishing()) {
            mOpenConsult = false;
            if (ok) {
                Intent intent = new Intent(this, ConsultActivity.class);
                // The raw JSON text is passed, not the parsed bean.
                intent.putExtra("doctorInfo", doctorInfo);
                startActivity(intent);
            } else {
                // The server's msg is shown when the reply parsed and carries one; otherwise the
                // fixed text is shown.
                Toast.makeText(this, bean != null && bean.msg != null ? bean.msg : "获取医生信息失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * GET each dictionary of the common config (?code=APPConst.CODE_*) into
     * TUIConfig.getBasicConfigMap() as entry code to name; the medicine channels are also kept
     * whole as TUIConfig.getCommonDataBean().
     */
    private void loadBasicConfig() {
        String url = serverUrl(APPConst.URL_GET_COMMON_CONFIG_DATA_CONST);
        // One sign is computed over the URL without the query string and reused for all five
        // requests.
        String sign = SignUtil.signHeader(url, "get");
        for (final String code : CONFIG_CODES) {
            // An empty map is put in before the request, so the callback's get(code) always finds
            // one; putIfAbsent keeps a map that was already filled.
            TUIConfig.getBasicConfigMap().putIfAbsent(code, new ConcurrentHashMap<>());
            Request request = new Request.Builder().url(url + "?code=" + code)
                    .addHeader("sign", sign).addHeader("token", mToken).build();
            // The five requests run in parallel, and their callbacks write into the maps on OkHttp
            // threads without going through mHandler.
            TUICore.getInterceptOkHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A failed request leaves that code's map as it was.
                    Log.e(TAG, "config " + code + " fail==" + e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        CommonDataBean bean = new Gson().fromJson(response.body().string(), CommonDataBean.class);
                        // A reply without data is ignored.
                        if (bean == null || bean.data == null) {
                            return;
                        }
                        Map<String, String> entries = TUIConfig.getBasicConfigMap().get(code);
                        // Entries from every group merge into one map, and a code seen again
                        // overwrites the earlier name. For example, if two groups both list code
                        // 1, the later name is kept.
                        for (CommonDataBean.DataBeanX group : bean.data) {
                            if (group.data == null) {
                                continue;
                            }
                            for (CommonDataBean.DataBeanX.DataBean entry : group.data) {
                                // Null codes and names are skipped; a ConcurrentHashMap, as
                                // created above, rejects null keys and values.
                                if (entry.code != null && entry.name != null) {
                                    entries.put(entry.code, entry.name);
                                }
                            }
                        }
                        // Only the medicine-channel reply is also kept whole, groups included, as
                        // TUIConfig.getCommonDataBean().
                        if (APPConst.CODE_MEDICINE_CHANNEL.equals(code)) {
                            TUIConfig.setCommonDataBean(bean);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "config " + code + " reply==" + e);
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered first, so a later write of the user sig cannot call loginIM on a destroyed
        // screen.
        DemoApplication.sp.unregisterOnSharedPreferenceChangeListener(mImSignListener);
        super.onDestroy();
    }
}
