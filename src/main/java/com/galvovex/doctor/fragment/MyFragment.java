/*
 * Builds the doctor's "My" tab, loads the doctor's profile and consultation counts, and routes
 * taps on its entries to other screens or dialogs. initView binds the views and their click
 * listeners. initData, and onHiddenChanged each time the tab is shown again, start asynchronous
 * OkHttp requests. Their callbacks run off the main thread, so the profile result goes to mHandler
 * and the counts go through runOnUiThread. Most clicks first send an analytics event and then
 * navigate. The logout dialog clears the stored session and returns to LoginActivity.
 */
package com.galvovex.doctor.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.org.bjca.sdk.core.kit.BJCASDK;
import cn.org.bjca.sdk.core.values.EnvType;

import com.analysys.AnalysysAgent;
import com.analysys.allgro.plugin.ASMProbeHelp;
import com.bumptech.glide.Glide;
import com.galvovex.doctor.R;
import com.galvovex.doctor.activity.CAManagerActivity;
import com.galvovex.doctor.activity.ConsultActivity;
import com.galvovex.doctor.activity.LoginActivity;
import com.galvovex.doctor.activity.MainActivity;
import com.galvovex.doctor.activity.ModifyPswActivity;
import com.galvovex.doctor.activity.MyEvaluateActivity;
import com.galvovex.doctor.activity.MyInfoDetailActivity;
import com.galvovex.doctor.activity.MyPrescriptionActivity;
import com.galvovex.doctor.activity.VerfiyCodeActivity;
import com.galvovex.doctor.application.DemoApplication;
import com.galvovex.doctor.bean.ConfigBean;
import com.galvovex.doctor.bean.ConsultBaseBean;
import com.galvovex.doctor.bean.MyDoctorInfoBean;
import com.galvovex.doctor.bean.UserInfo;
import com.galvovex.doctor.utils.Const;
import com.galvovex.doctor.utils.Constants;
import com.galvovex.doctor.utils.DoctorSignUtil;
import com.galvovex.doctor.utils.UpdateUtils;
import com.google.gson.Gson;
import com.tencent.qcloud.tuicore.TUIConfig;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.util.APPConst;
import com.tencent.qcloud.tuicore.util.SignUtil;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.dialog.BaseDialog;
import com.tencent.qcloud.tuikit.tuichat.reconsult.MyTemplateActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 我的
 */
public class MyFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Preferences key shared by two paths: getConfigInfo writes the client id under it, and the
	 * sign-management click reads it back (default "").
	 */
	public static String YWX_CLIENTID = "ywx_clientid";
	public static String YWX_CLIENT_SECRET = "ywx_client_secret";
	public static String CLIENTID_GJ_TEST = "YOUR_CLIENT_ID_TEST";
	public static String CLIENTID_GJ_PRODUCTION = "YOUR_CLIENT_ID_PRODUCTION";
	private RelativeLayout mFeedBackLayout;
	private RelativeLayout mPrivacyLayout;
	private RelativeLayout mRecommendLayout;
	private LinearLayout mWorkLayout;
	private LinearLayout mOrderLayout;
	private LinearLayout mHuizhenLayout;
	private LinearLayout mSaleLayout;
	private RelativeLayout mAgreementLayout;

	/**
	 * These are static, so the latest initView overwrites them for every instance. Count callbacks
	 * always write to the views of whichever fragment was bound last.
	 */
	private static TextView mTodayConsultNumTextView;
	private static TextView mConsultTotalTextView;

	private LinearLayout mEvaluateLayout;
	private RelativeLayout mMyInfoRelativeLayout;
	private CircleImageView mDoctorImageView;
	private TextView mDoctorNameTextView;
	private TextView mDoctorDeparment;
	private LinearLayout mSignManageLinearLayout;
	private RelativeLayout mLogoutRelativeLayout;
	private RelativeLayout mModifyPswRelativeLayout;
	private RelativeLayout mUpdateRelativeLayout;
	private TextView mVersionNameTextView;
	private LinearLayout mTemplateLayout;
	private LinearLayout mMoBanLayout;

	/**
	 * Both are set only by mHandler's success branch and stay null until a profile response
	 * arrives. doctorInfo keeps the raw JSON, which the sign-management click forwards to
	 * CAManagerActivity.
	 */
	private MyDoctorInfoBean doctorInfoBean;
	private String doctorInfo;
	/**
	 * Assigned in initData, so the evaluate and update clicks, which use it, depend on initData
	 * having run first.
	 */
	private Context mContext;

	@Override
	protected int initLayout() {
		return R.layout.fragment_my_new;
	}

	@Override
	protected void initView(View view) {
		// Records a page view each time the view is built; onHiddenChanged records another one
		// when the tab reappears.
		AnalysysAgent.pageView(getContext(), "我的");

		mFeedBackLayout = view.findViewById(R.id.rl_yjfk);
		mFeedBackLayout.setOnClickListener(this);

		mPrivacyLayout = view.findViewById(R.id.ll_privacy_layout);
		mPrivacyLayout.setOnClickListener(this);

		mVersionNameTextView = view.findViewById(R.id.tv_version);
		// A long press on the version label opens VerfiyCodeActivity. The lambda returns true to
		// consume the event, so no normal click follows it.
		mVersionNameTextView.setOnLongClickListener(v -> { startActivity(new Intent(getActivity(), VerfiyCodeActivity.class)); return true; });
		view.findViewById(R.id.ll_my_prescription).setOnClickListener(v -> startActivity(new Intent(getActivity(), MyPrescriptionActivity.class)));
		//使用包管理器获取当前版本信息
		try {
			// Any failure here is swallowed, including a null getActivity() or an unknown package
			// name, and the label then keeps its layout text.
			PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			String versionName = packageInfo.versionName;
			mVersionNameTextView.setText(versionName);
		} catch (Exception e) {

		}

		mRecommendLayout = view.findViewById(R.id.ll_recommend_to_colleagues);
		mRecommendLayout.setOnClickListener(this);

		mWorkLayout = view.findViewById(R.id.ll_work_layout);
		mOrderLayout = view.findViewById(R.id.ll_order_layout);
		mHuizhenLayout = view.findViewById(R.id.ll_myhz_layout);
		mSaleLayout = view.findViewById(R.id.ll_tssh_layout);
		mTemplateLayout = view.findViewById(R.id.ll_template_layout);

		mWorkLayout.setOnClickListener(this);
		mOrderLayout.setOnClickListener(this);
		mHuizhenLayout.setOnClickListener(this);
		mSaleLayout.setOnClickListener(this);
		mTemplateLayout.setOnClickListener(this);

		mAgreementLayout = view.findViewById(R.id.ll_user_agreement);
		mAgreementLayout.setOnClickListener(this);

		mTodayConsultNumTextView = view.findViewById(R.id.tv_today_consult_num);
		mConsultTotalTextView = view.findViewById(R.id.tv_consult_totalcount);

		mEvaluateLayout = view.findViewById(R.id.ll_my_evaluate);
		mEvaluateLayout.setOnClickListener(this);
		mMyInfoRelativeLayout = view.findViewById(R.id.rl_my_info);
		mMyInfoRelativeLayout.setOnClickListener(this);
		mDoctorImageView = view.findViewById(R.id.image_doctor);
		mDoctorNameTextView = view.findViewById(R.id.doctor_name);
		mDoctorDeparment = view.findViewById(R.id.doctor_des);
		mSignManageLinearLayout = view.findViewById(R.id.ll_sign_manage);
		mSignManageLinearLayout.setOnClickListener(this);
		mLogoutRelativeLayout = view.findViewById(R.id.ll_logout);
		mLogoutRelativeLayout.setOnClickListener(this);
		mModifyPswRelativeLayout = view.findViewById(R.id.rl_modify_psw);
		mModifyPswRelativeLayout.setOnClickListener(this);
		mUpdateRelativeLayout = view.findViewById(R.id.rl_update);
		mUpdateRelativeLayout.setOnClickListener(this);
		// This looks up the same id as mTemplateLayout, so both fields point to one view. Setting
		// the listener again only replaces it with the same listener.
		mMoBanLayout = view.findViewById(R.id.ll_template_layout);
		mMoBanLayout.setOnClickListener(this);

		//显示互联网医院管理制度
		if (APPConst.ZB_ORG_CODE.equals(APPConst.ORG_CODE)) {
			View layoutZB = view.findViewById(R.id.zb_layout);
			layoutZB.setVisibility(View.VISIBLE);
			view.findViewById(R.id.zb_system_1).setOnClickListener(this);
			view.findViewById(R.id.zb_system_2).setOnClickListener(this);
			view.findViewById(R.id.zb_system_3).setOnClickListener(this);
			view.findViewById(R.id.zb_system_4).setOnClickListener(this);
		} else {
			View layoutZB = view.findViewById(R.id.zb_layout);
			layoutZB.setVisibility(View.GONE);
		}

	}

	/**
	 * Starts a signed GET for the profile of doctor_id and returns at once. The parsed result is
	 * applied later, when the callback posts a message to mHandler.
	 */
	private String queryDoctorInfo(String doctor_id, String tokenValue) {
		String url;
		// Every request in this class chooses its host the same way: the test server when
		// APPConst.isDebug is set, the production server otherwise.
		if (APPConst.isDebug) {
			url = APPConst.URL_TEST_SEVER + Const.URL_QUERY_DOCTOR_INFO + doctor_id;
		} else {
			url = APPConst.URL_PRODUCT_SEVER + Const.URL_QUERY_DOCTOR_INFO + doctor_id;
		}

		OkHttpClient client = TUICore.getInterceptOkHttpClient();
		// This request is signed with DoctorSignUtil for method "get", while the other requests in
		// this class use SignUtil.
		String sign = DoctorSignUtil.signHeader(url, "get");
		String token = tokenValue;

		Request.Builder builder = new Request.Builder().url(url).addHeader("sign", sign).addHeader("token", token);
		// enqueue runs the callbacks on an OkHttp worker thread, so they only package results into
		// Messages. Views are touched only later, in mHandler.
		client.newCall(builder.build()).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.e("mylog", "查询医生信息fail==" + e.toString());
				Message msg = new Message();
				Bundle bundle = new Bundle();
				msg.what = CODE_QUERY_DOCTOR_INFO_FAIL;
				bundle.putString("errorData", e.toString());
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// Any HTTP status that returns a body goes down the success path. Business success
				// is decided only by the parsed code field in mHandler.
				String responseString = response.body().string();
				Message msg = new Message();
				Bundle bundle = new Bundle();
				msg.what = CODE_QUERY_DOCTOR_INFO_SUCCESS;
				bundle.putString("doctorInfo", responseString);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		});
		// Returns the field as it stands now: null, or the JSON from an earlier completed query,
		// never the response to this call.
		return doctorInfo;
	}

	/**
	 * Message.what values that the request callbacks and mHandler use to tell failure from
	 * success.
	 */
	private static final int CODE_QUERY_DOCTOR_INFO_FAIL = 2010;
	private static final int CODE_QUERY_DOCTOR_INFO_SUCCESS = 2011;

	/**
	 * The Handler is created together with the fragment, so handleMessage runs on that thread's
	 * looper, where it is safe to update views and show toasts.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case CODE_QUERY_DOCTOR_INFO_FAIL:
					String errorData = msg.getData().getString("errorData");
					// Shows either the IOException text or a server msg that the success branch
					// reposted as a failure.
					Toast.makeText(getContext(), errorData, Toast.LENGTH_SHORT).show();
					break;
				case CODE_QUERY_DOCTOR_INFO_SUCCESS:
					// The raw JSON is stored before parsing, so CAManagerActivity still receives
					// it even if the parse below throws.
					doctorInfo = msg.getData().getString("doctorInfo");
					try {
						Gson gson = new Gson();
						doctorInfoBean = gson.fromJson(doctorInfo, MyDoctorInfoBean.class);
						// On code 200 the profile is pushed into TUIChatService's shared state and
						// into Constants before the header views are filled.
						if (doctorInfoBean != null && doctorInfoBean.code == 200) {
							TUIChatService.setOrgCode(doctorInfoBean.data.org_code);
							TUIChatService.setEvaluate(doctorInfoBean.data.evaluate);
							TUIChatService.setServiceTotal(doctorInfoBean.data.service_total);
							TUIChatService.setDoctorName(doctorInfoBean.data.name);
							Constants.setDoctorInfoBean(doctorInfoBean);
							String image = doctorInfoBean.data.picture;
							mDoctorNameTextView.setText(doctorInfoBean.data.name);

							// Joins department and title with a bar, for example clinic_name
							// "Cardiology" and title "Chief" give "Cardiology|Chief".
							mDoctorDeparment.setText(doctorInfoBean.data.clinic_name + "|" + doctorInfoBean.data.title);

							String url;
							// Chooses the fallback avatar: the exact gender value "女" picks the
							// girl image; any other value, including null, picks the boy image.
							if ("女".equals(doctorInfoBean.data.gender_name)) {
								url = Const.URL_IMAGE_GIRL_DOCTOR_DEFAULT;
							} else {
								url = Const.URL_IMAGE_BOY_DOCTOR_DEFAULT;
							}

							// Glide first loads data.picture. If that load fails, it loads the
							// gender default chosen above through the error request.
							Glide.with(context).load(doctorInfoBean.data.picture).error(Glide.with(context).load(url)).into(mDoctorImageView);
						} else if (doctorInfoBean != null && (doctorInfoBean.code == 2001 || doctorInfoBean.code == 2002 || doctorInfoBean.code == 2006)) {
							Message msg1 = new Message();
							Bundle bundle1 = new Bundle();
							msg1.what = CODE_QUERY_DOCTOR_INFO_FAIL;
							bundle1.putString("errorData", doctorInfoBean.msg);
							msg1.setData(bundle1);
							mHandler.sendMessage(msg1);
						}
					} catch (Exception e) {

					}
			}
		}
	};

	@Override
	protected void initData(Context context) {
		getConfigInfo();
		mContext = context;
		getConsultCount(TUIChatService.getDoctorID());
		queryDoctorInfo(TUIChatService.getDoctorID(), SignUtil.getToken());
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Only the transition to visible refreshes the data; hiding the tab does nothing.
		if (!hidden) {
			AnalysysAgent.pageView(getContext(), "我的");
			getConsultCount(TUIChatService.getDoctorID());
			queryDoctorInfo(TUIChatService.getDoctorID(), SignUtil.getToken());
		}
	}


	/**
	 * POSTs {"doctor_id": id} to the consult-count endpoint and writes the returned today and
	 * total counts into the two static labels.
	 */
	private void getConsultCount(String doctor_id) {
		String url;
		if (APPConst.isDebug) {
			url = APPConst.URL_TEST_SEVER + APPConst.URL_GET_CONSULT_COUNT;
		} else {
			url = APPConst.URL_PRODUCT_SEVER + APPConst.URL_GET_CONSULT_COUNT;
		}

		OkHttpClient client = TUICore.getInterceptOkHttpClient();
		String sign = SignUtil.signHeader(url, "post");
		String token = SignUtil.getToken();
		JSONObject paramsJson = null;
		try {
			paramsJson = new JSONObject();
			paramsJson.put("doctor_id", doctor_id);
		} catch (Exception e) {
		}
		// For doctor_id "42" the body sent is {"doctor_id":"42"}.
		String value = paramsJson.toString();
		RequestBody body = RequestBody
				.create(MediaType.parse("application/json; charset=utf-8"), value);
		Request.Builder builder = new Request.Builder().url(url)
				.post(body).addHeader("sign", sign).addHeader("token", token);

		client.newCall(builder.build()).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.e("mylog", "获取咨询数失败==" + e.toString());
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String value = response.body().string();
				Gson gson = new Gson();
				ConsultBaseBean consultBaseBean;
				try {
					consultBaseBean = gson.fromJson(value, ConsultBaseBean.class);
				} catch (Exception e) {
					Log.e("mylog", "获取咨询数失败==" + e.toString());
					return;
				}
				// Counts are shown only when the body parses, code is 200 and data is present;
				// every other case leaves the labels unchanged.
				if (consultBaseBean != null && consultBaseBean.code == 200 && consultBaseBean.data != null) {
					final int today_num = consultBaseBean.data.today_nums;
					final int service_total = consultBaseBean.data.service_total;
					// Read on the worker thread. If the fragment is already detached this is null
					// and the update is skipped, so the callback does not crash.
					final android.app.Activity activity = getActivity();
					if (activity == null) {
						return;
					}
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Concatenating with "" turns the ints into text, so 5 becomes "5".
							mTodayConsultNumTextView.setText(today_num + "");
							mConsultTotalTextView.setText(service_total + "");
						}
					});
				}
			}
		});
	}


	/**
	 * 获取未签名列表
	 *
	 * @param doctor_id
	 * @param tokenValue
	 */
	private void getUnsignList(String doctor_id, String tokenValue) {
		String url;
		if (APPConst.isDebug) {
			url = APPConst.URL_TEST_YWX_SERVER + APPConst.URL_YWX_UNSIGN_LIST;
		} else {
			url = APPConst.URL_PRODUCT_YWX_SERVER + APPConst.URL_YWX_UNSIGN_LIST;
		}

		OkHttpClient client = TUICore.getInterceptOkHttpClient();
		String sign = SignUtil.signHeader(url, "post");
		String token = SignUtil.getToken();
		JSONObject paramsJson = null;
		try {
			paramsJson = new JSONObject();
		} catch (Exception e) {
		}
		// The object has no fields, so the body is "{}".
		String value = paramsJson.toString();
		RequestBody body = RequestBody
				.create(MediaType.parse("application/json; charset=utf-8"), value);
		Request.Builder builder = new Request.Builder().url(url)
				.post(body).addHeader("sign", sign).addHeader("token", token);

		client.newCall(builder.build()).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.e("mylog", "获取咨询数失败==" + e.toString());
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String value = response.body().string();
				Gson gson = new Gson();
				ConsultBaseBean consultBaseBean = gson.fromJson(value, ConsultBaseBean.class);
				if (consultBaseBean.code == 200) {
					final int today_num = consultBaseBean.data.today_nums;
					final int service_total = consultBaseBean.data.service_total;
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mTodayConsultNumTextView.setText(today_num + "");
							mConsultTotalTextView.setText(service_total + "");
						}
					});
				}
			}
		});
	}


	/**
	 * Static GET of the org's base configuration. It stores the returned ywx client id in
	 * DemoApplication preferences under YWX_CLIENTID.
	 */
	public static void getConfigInfo() {
		String url;
		if (APPConst.isDebug) {
			url = APPConst.URL_TEST_SEVER + APPConst.URL_GET_CONFIG_INFO;
		} else {
			url = APPConst.URL_PRODUCT_SEVER + APPConst.URL_GET_CONFIG_INFO;
		}
		OkHttpClient client = TUICore.getInterceptOkHttpClient();
		String sign = SignUtil.signHeader(url, "get");
		String token = SignUtil.getToken();
		final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
		// The org_code query is appended after signHeader has run, so the signature covers the URL
		// without its query string.
		url = url + "?org_code=" + APPConst.ORG_CODE;
		Request request = new Request.Builder().url(url).addHeader("sign", sign).addHeader("token", token).build();
		Log.e("mylog", "url_get_config_info==" + url);
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.e("mylog", "查询基础配置失败==" + e.toString());
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String data = response.body().string();
				Log.e("mylog", "查询基础配置成功==" + data);
				try {
					Gson gson = new Gson();
					ConfigBean bean = gson.fromJson(data, ConfigBean.class);
					// commit writes synchronously. If data or its client id field is missing, the
					// exception is swallowed and any earlier stored value stays.
					DemoApplication.sp.edit().putString(MyFragment.YWX_CLIENTID, bean.data.ywx_client_id).commit();
				} catch (Exception e) {

				}
			}
		});
	}


	/**
	 * Points the CA SDK at an environment: exactly "0" selects INTEGRATE, and any other value,
	 * null included, selects PUBLIC.
	 */
	public static void initCASDK(String isIntegrate) {
		if ("0".equals(isIntegrate)) {
			BJCASDK.getInstance().setServerUrl(EnvType.INTEGRATE);
		} else {
			BJCASDK.getInstance().setServerUrl(EnvType.PUBLIC);
		}
	}


	@Override
	public void onClick(View v) {
		// Dispatches on the tapped view's id. Tracked entries build a property map with title,
		// page, target, module, element name and a rank, then send it as a "btn_click" event
		// before acting.
		switch (v.getId()) {
			case R.id.ll_logout:
				Map<String, Object> logoutClick = new HashMap<>();
				logoutClick.put("$title", "我的");
				logoutClick.put("$url", "com.galvovex.doctor.fragment.MyFragment");
				logoutClick.put("$element_target_url", "com.galvovex.doctor.activity.LoginActivity");
				logoutClick.put("module", "系统设置");
				logoutClick.put("$element_name", "退出登录");
				logoutClick.put("$element_content", "退出登录");
				logoutClick.put("rank", 7);
				AnalysysAgent.track(TUIChatService.getAppContext(), "btn_click", logoutClick);
				showLogoutDialog();
				break;
			case R.id.ll_sign_manage:
				Map<String, Object> ca = new HashMap<>();
				ca.put("$title", "我的");
				ca.put("$url", "com.galvovex.doctor.fragment.MyFragment");
				ca.put("$element_target_url", "com.galvovex.doctor.activity.CAManagerActivity");
				ca.put("module", "icon");
				ca.put("$element_name", "我的签章");
				ca.put("$element_content", "我的签章");
				ca.put("rank", 5);
				AnalysysAgent.track(TUIChatService.getAppContext(), "btn_click", ca);
				// The CA SDK environment is set here, just before CAManagerActivity opens, so it
				// follows the same debug flag as the HTTP hosts.
				if (APPConst.isDebug) {//开发环境
					initCASDK("0");
				} else {//正式环境
					initCASDK("1");
				}
				Intent intent = new Intent(getActivity(), CAManagerActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("doctorInfo", doctorInfo);
				// Empty when getConfigInfo has never stored a value. The id is also copied into
				// TUIChatService's preferences under the key "ywx_clienID".
				String clientId = DemoApplication.sp.getString(YWX_CLIENTID, "");
				Log.e("mylog", "ywx_clienID==" + clientId);
				TUIChatService.sp.edit().putString("ywx_clienID", clientId).commit();
				intent.putExtra("clientId", clientId);
				startActivity(intent);
				break;
			case R.id.ll_my_evaluate:
				Map<String, Object> evaluate = new HashMap<>();
				evaluate.put("$title", "我的");
				evaluate.put("$url", "com.galvovex.doctor.fragment.MyFragment");
				evaluate.put("$element_target_url", "com.galvovex.doctor.activity.MyEvaluateActivity");
				evaluate.put("module", "icon");
				evaluate.put("$element_name", "我的评价");
				evaluate.put("$element_content", "我的评价");
				evaluate.put("rank", 6);
				AnalysysAgent.track(TUIChatService.getAppContext(), "btn_click", evaluate);
				startActivity(new Intent(mContext, MyEvaluateActivity.class));
				break;
			case R.id.rl_modify_psw:
				Map<String, Object> modifyPsw = new HashMap<>();
				modifyPsw.put("$title", "我的");
				modifyPsw.put("$url", "com.galvovex.doctor.fragment.MyFragment");
				modifyPsw.put("$element_target_url", "com.galvovex.doctor.activity.ModifyPswActivity");
				modifyPsw.put("module", "系统设置");
				modifyPsw.put("$element_name", "修改密码");
				modifyPsw.put("$element_content", "修改密码");
				modifyPsw.put("rank", 2);
				AnalysysAgent.track(TUIChatService.getAppContext(), "btn_click", modifyPsw);
				startActivity(new Intent(getActivity(), ModifyPswActivity.class));
				break;
			case R.id.rl_my_info:
				Map<String, Object> myInfo = new HashMap<>();
				myInfo.put("$title", "我的");
				myInfo.put("$url", "com.galvovex.doctor.fragment.MyFragment");
				myInfo.put("$element_target_url", "com.galvovex.doctor.activity.MyInfoDetailActivity");
				myInfo.put("module", "系统设置");
				myInfo.put("$element_name", "个人信息");
				myInfo.put("$element_content", "个人信息");
				myInfo.put("rank", 1);
				AnalysysAgent.track(TUIChatService.getAppContext(), "btn_click", myInfo);
				startActivity(new Intent(getActivity(), MyInfoDetailActivity.class));
				break;
			case R.id.rl_yjfk:
				showFeedBackDialog(getContext());
				break;
			case R.id.ll_user_agreement:
				Map<String, Object> userAgreement = new HashMap<>();
				userAgreement.put("$title", "我的");
				userAgreement.put("$url", "com.galvovex.doctor.fragment.MyFragment");
				userAgreement.put("$element_target_url", "com.galvovex.doctor.activity.AgreementActivity");
				userAgreement.put("module", "系统设置");
				userAgreement.put("$element_name", "用户协议");
				userAgreement.put("$element_content", "用户协议");
				userAgreement.put("rank", 5);
				AnalysysAgent.track(TUIChatService.getAppContext(), "btn_click", userAgreement);
				// LoginActivity's static helper fetches and shows the document by org code and
				// title; the privacy and ZB policy entries below use it the same way.
				LoginActivity.getAgreementInfo(APPConst.ORG_CODE, "医生端用户协议");
				break;
			case R.id.ll_privacy_layout:
				Map<String, Object> privacy = new HashMap<>();
				privacy.put("$title", "我的");
				privacy.put("$url", "com.galvovex.doctor.fragment.MyFragment");
				privacy.put("$element_target_url", "com.galvovex.doctor.activity.AgreementActivity");
				privacy.put("module", "系统设置");
				privacy.put("$element_name", "隐私政策");
				privacy.put("$element_content", "隐私政策");
				privacy.put("rank", 6);
				AnalysysAgent.track(TUIChatService.getAppContext(), "btn_click", privacy);
				LoginActivity.getAgreementInfo(APPConst.ORG_CODE, "医生端隐私政策");
				break;
			case R.id.ll_recommend_to_colleagues:
				// This and the work, order, consultation and after-sale entries only show a fixed
				// toast and send no analytics event.
				Toast.makeText(getActivity(), "暂未开通", Toast.LENGTH_SHORT).show();
				break;
			case R.id.rl_update:
				Map<String, Object> rl_update = new HashMap<>();
				rl_update.put("$title", "我的");
				rl_update.put("$url", "com.galvovex.doctor.fragment.MyFragment");
				rl_update.put("module", "系统设置");
				rl_update.put("$element_name", "版本更新");
				rl_update.put("$element_content", "版本更新");
				rl_update.put("rank", 4);
				AnalysysAgent.track(TUIChatService.getAppContext(), "btn_click", rl_update);
				// Marks the update check as user-started before UpdateUtils.updateAPP runs with
				// mode "1".
				TUIConfig.setUpdateFromClick(true);
				UpdateUtils.updateAPP(mContext, "1");
				break;
			case R.id.ll_work_layout:
				Toast.makeText(getActivity(), "暂未开通", Toast.LENGTH_SHORT).show();
				break;
			case R.id.ll_order_layout:
				Toast.makeText(getActivity(), "暂未开通", Toast.LENGTH_SHORT).show();
				break;
			case R.id.ll_myhz_layout:

				Toast.makeText(getActivity(), "暂未开通", Toast.LENGTH_SHORT).show();

				break;
			case R.id.ll_tssh_layout:
				Toast.makeText(getActivity(), "暂未开通", Toast.LENGTH_SHORT).show();
				break;
			case R.id.ll_template_layout:
				Map<String, Object> template = new HashMap<>();
				template.put("$title", "我的");
				template.put("$url", "com.galvovex.doctor.fragment.MyFragment");
				template.put("$element_target_url", "com.tencent.qcloud.tuikit.tuichat.reconsult.MyTemplateActivity");
				template.put("module", "icon");
				template.put("$element_name", "模板设置");
				template.put("$element_content", "模板设置");
				template.put("rank", 7);
				AnalysysAgent.track(TUIChatService.getAppContext(), "btn_click", template);
				startActivity(new Intent(getContext(), MyTemplateActivity.class));
				break;

			// Reachable only when initView registered these views, which happens in the ZB org
			// branch.
			case R.id.zb_system_1:
				Map<String, Object> zb_1 = new HashMap<>();
				zb_1.put("$title", "我的");
				zb_1.put("$url", "com.galvovex.doctor.fragment.MyFragment");
				zb_1.put("$element_target_url", "com.galvovex.doctor.activity.AgreementActivity");
				zb_1.put("module", "系统设置");
				zb_1.put("$element_name", "互联网医院在线处方管理制度");
				zb_1.put("$element_content", "互联网医院在线处方管理制度");
				zb_1.put("rank", 7);
				AnalysysAgent.track(TUIChatService.getAppContext(), "btn_click", zb_1);
				LoginActivity.getAgreementInfo(APPConst.ORG_CODE, "互联网医院在线处方管理制度");
				break;
			case R.id.zb_system_2:
				Map<String, Object> zb_2 = new HashMap<>();
				zb_2.put("$title", "我的");
				zb_2.put("$url", "com.galvovex.doctor.fragment.MyFragment");
				zb_2.put("$element_target_url", "com.galvovex.doctor.activity.AgreementActivity");
				zb_2.put("module", "系统设置");
				zb_2.put("$element_name", "互联网医院不良事件防范处置流程");
				zb_2.put("$element_content", "互联网医院不良事件防范处置流程");
				zb_2.put("rank", 8);
				AnalysysAgent.track(TUIChatService.getAppContext(), "btn_click", zb_2);
				LoginActivity.getAgreementInfo(APPConst.ORG_CODE, "互联网医院不良事件防范处置流程");
				break;
			case R.id.zb_system_3:
				Map<String, Object> zb_3 = new HashMap<>();
				zb_3.put("$title", "我的");
				zb_3.put("$url", "com.galvovex.doctor.fragment.MyFragment");
				zb_3.put("$element_target_url", "com.galvovex.doctor.activity.AgreementActivity");
				zb_3.put("module", "系统设置");
				zb_3.put("$element_name", "互联网医院突发事件应急预案");
				zb_3.put("$element_content", "互联网医院突发事件应急预案");
				zb_3.put("rank", 9);
				AnalysysAgent.track(TUIChatService.getAppContext(), "btn_click", zb_3);
				LoginActivity.getAgreementInfo(APPConst.ORG_CODE, "互联网医院突发事件应急预案");
				break;
			case R.id.zb_system_4:
				Map<String, Object> zb_4 = new HashMap<>();
				zb_4.put("$title", "我的");
				zb_4.put("$url", "com.galvovex.doctor.fragment.MyFragment");
				zb_4.put("$element_target_url", "com.galvovex.doctor.activity.AgreementActivity");
				zb_4.put("module", "系统设置");
				zb_4.put("$element_name", "互联网医院管理制度");
				zb_4.put("$element_content", "互联网医院管理制度");
				zb_4.put("rank", 10);
				AnalysysAgent.track(TUIChatService.getAppContext(), "btn_click", zb_4);
				LoginActivity.getAgreementInfo(APPConst.ORG_CODE, "互联网医院管理制度");
				break;
		}
		// Runs after the switch for every click, matched or not. Throwable is caught so an
		// analytics probe failure cannot break the click.
		try {
			ASMProbeHelp.getInstance().trackViewOnClick(v, false);
		} catch (Throwable throwable) {
		}
	}

	/**
	 * Shows a feedback dialog that cannot be cancelled, so only its two buttons close it. OK shows
	 * a success toast; the shown code sends nothing to a server.
	 */
	public static void showFeedBackDialog(final Context context) {
		final Dialog serviceDesDialog = new BaseDialog(context, R.layout.dialog_feedback);
		serviceDesDialog.setCancelable(false);
		serviceDesDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		serviceDesDialog.show();
		serviceDesDialog.show();
		serviceDesDialog.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				serviceDesDialog.dismiss();
				Toast.makeText(context, "反馈成功", Toast.LENGTH_SHORT).show();
				try {
					ASMProbeHelp.getInstance().trackViewOnClick(v, false);
				} catch (Throwable throwable) {
				}
			}
		});
		serviceDesDialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				serviceDesDialog.dismiss();
				try {
					ASMProbeHelp.getInstance().trackViewOnClick(v, false);
				} catch (Throwable throwable) {
				}
			}
		});
	}

	private void showLogoutDialog() {
		// Uses the app's own BaseDialog and the inherited context, not the chat module's
		// BaseDialog used by the feedback dialog.
		final Dialog finishDialog = new com.galvovex.doctor.dialog.BaseDialog(context, R.layout.dialog_logout);
		finishDialog.setCancelable(false);
		finishDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		finishDialog.show();
		finishDialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishDialog.dismiss();
				try {
					ASMProbeHelp.getInstance().trackViewOnClick(v, false);
				} catch (Throwable throwable) {
				}
			}
		});
		finishDialog.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logout order: stop push, clear the device number on the server, wipe user state,
				// stored ids and tokens and CA certificates, then open LoginActivity and close the
				// main and consult screens.
				JPushInterface.stopPush(getActivity().getApplicationContext());
				// modifyDoctorDeviceNo builds its request synchronously, so its URL and headers
				// take TUIChatService's doctor id and SignUtil's token as they are now, before the
				// clearing below.
				modifyDoctorDeviceNo("");
				UserInfo.getInstance().cleanUserInfo();
				UserInfo.getInstance().setToken("");
				UserInfo.getInstance().setAutoLogin(false);
				// Each preference change is committed synchronously, so the values are on disk
				// before LoginActivity starts.
				DemoApplication.sp.edit().putBoolean(Const.isLogin, false).commit();
				DemoApplication.sp.edit().putString(Const.DOCTOR_ID, "").commit();
				DemoApplication.sp.edit().putString(Const.DOCTOR_TOKEN, "").commit();
				DemoApplication.sp.edit().putString(Const.DOCTOR_PHONE, "").commit();
				DemoApplication.sp.edit().putLong(Const.UNREAD_COUNT, 0L).commit();
				TUIConfig.sp.edit().putString(APPConst.HZ_TOKEN, "").commit();
				BJCASDK.getInstance().clearCert(getContext());
				TUIChatService.sp.edit().putString(TUIChatService.CA_SIGN_NAME_INFO, "").commit();
				TUIConfig.sp.edit().putString(APPConst.HZ_TOKEN, "").commit();
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				// LoginActivity gets NEW_TASK and the "LOGOUT" extra. The static finish calls then
				// close MainActivity and ConsultActivity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("LOGOUT", true);
				startActivity(intent);
				MainActivity.finishMainActivity();
				ConsultActivity.finishActivity();

				finishDialog.dismiss();
				try {
					ASMProbeHelp.getInstance().trackViewOnClick(v, false);
				} catch (Throwable throwable) {
				}
			}
		});
	}

	/**
	 * Sends a signed PUT with {"device_no": value} to the modify endpoint for the current doctor
	 * id. Logout passes "" to clear the value. The outcome is only logged.
	 */
	public static void modifyDoctorDeviceNo(String device_no) {
		String url;
		if (APPConst.isDebug) {
			url = APPConst.URL_TEST_SEVER + APPConst.URL_DOCTOR_MODIFY_SPECIALTY;
		} else {
			url = APPConst.URL_PRODUCT_SEVER + APPConst.URL_DOCTOR_MODIFY_SPECIALTY;
		}
		// The doctor id is appended straight after the endpoint path, so for id "42" the URL ends
		// with that path followed by "42".
		url = url + TUIChatService.getDoctorID();

		OkHttpClient client = TUICore.getInterceptOkHttpClient();
		String sign = SignUtil.signHeader(url, "put");
		String token = SignUtil.getToken();
		JSONObject paramsJson = null;
		try {
			paramsJson = new JSONObject();
			paramsJson.put("device_no", device_no);
		} catch (Exception e) {
		}
		String value = paramsJson.toString();
		RequestBody body = RequestBody
				.create(MediaType.parse("application/json; charset=utf-8"), value);
		Request.Builder builder = new Request.Builder().url(url)
				.put(body).addHeader("sign", sign).addHeader("token", token);

		client.newCall(builder.build()).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.e("mylog", "医生修改失败==" + e.toString());
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				Log.e("mylog", "医生修改成功==" + response.body().string());
			}
		});
	}
}
