/*
 * Shows one prescription's details from a JSON string passed in the fragment arguments. initData
 * parses the JSON with Gson and fills the header fields, a CODE_128 barcode of the pid, the
 * diagnosis text, the creation time and a Base64 signature image, then binds the prescription
 * orders to a PrescribeAdapter. The modify button passes the parsed bean to PrescriptionActivity
 * unless the first order's order_from is "ih". The delete button opens a selection dialog, then a
 * confirmation dialog that sends the chosen ids in a PUT request and finishes the activity.
 * onResume writes a medicine picked on another screen, read from TUIChatService, into the adapter
 * that initData built.
 */
package com.tencent.qcloud.tuikit.tuichat.reconsult.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.analysys.allgro.plugin.ASMProbeHelp;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.tencent.imsdk.base.ThreadUtils;
import com.tencent.qcloud.tuicore.TUIConfig;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.util.APPConst;
import com.tencent.qcloud.tuicore.util.SignUtil;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.CancelPrescriptionBean;
import com.tencent.qcloud.tuikit.tuichat.bean.OrderDetailBean;
import com.tencent.qcloud.tuikit.tuichat.bean.PrescribeDetailBean;
import com.tencent.qcloud.tuikit.tuichat.dialog.BaseDialog;
import com.tencent.qcloud.tuikit.tuichat.reconsult.PrescriptionActivity;
import com.tencent.qcloud.tuikit.tuichat.reconsult.adapter.CancelPrescribeAdapterNew;
import com.tencent.qcloud.tuikit.tuichat.reconsult.adapter.PrescribeAdapter;
import com.tencent.qcloud.tuikit.tuichat.searchlist.MedicineDetailBean;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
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
 * 处方详情
 */
public class PrescribeDetailFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set in initView to the hosting activity and used as the context for every toast, including
     * the one shown after the network reply.
     */
    private Context mContext;
    private ListView mPrescribeListView;
    private TextView mPayBySelfTextView, mPatientNameTextView, mSexAgeTextView, mDepartmentTextView, mPidTextView, mDiagnoseEditText;
    private TextView mDoctorNameTextView, mHospitalNameTextView, mPrescribeStatusTextView, mCreateDataTextView, mPidTextViewDes;
    private ImageView mDoctorNameImageView, mPidImageView;
    private Button mModifyPrescribeBtn, mDelPrescribeBtn;

    /**
     * Parsed once in initData. onClick reads it to find order_from and hands it to
     * PrescriptionActivity as an extra.
     */
    private PrescribeDetailBean mPrescribeDetailBean;
    private PrescribeAdapter mPrescribeAdapter;

    /**
     * The selection dialog opens first and the confirmation dialog opens on top of it. The
     * confirmation's OK handler dismisses both.
     */
    private Dialog mCancelPrescribeDialog, mCancelPrescribeSelectDialog;
    /**
     * First holds the raw detail JSON from the arguments. The cancel request's callback later
     * overwrites it with the response body.
     */
    private String mPrescribeDetailData;
    /**
     * Starts as an empty list so the selection dialog always has a list, even when parsing finds
     * no prescription_info. initData replaces it with the parsed orders.
     */
    private List<PrescribeDetailBean.DataBean.PrescriptionOrderBean> mPrescribeList = new ArrayList<>();
    /**
     * Reused for every confirmation. Only prescription_ids is assigned before it is serialised
     * with fastjson.
     */
    private CancelPrescriptionBean mCancelPrescriptionBean = new CancelPrescriptionBean();
    /**
     * Filled in initData with the code and _id of each order that is unpaid (pay_status < 1), has
     * prescription_status below 3 and has at least one detail line.
     */
    private List<String> mPrescribeCodeList, mPrescribeIDSList;
    /**
     * Rebuilt each time the selection dialog opens. Its getData returns the ids the user ticked.
     */
    private CancelPrescribeAdapterNew mAdapterNew;
    private boolean isFromHistory = false;

    @Override
    protected int initLayout() {
        return R.layout.fragment_fz_prescription_detail;
    }

    @Override
    protected void initView(View rootView) {
        mContext = getActivity();
        mModifyPrescribeBtn = (Button) rootView.findViewById(R.id.btn_modify_prescribe);
        mModifyPrescribeBtn.setOnClickListener(this);
        mDelPrescribeBtn = (Button) rootView.findViewById(R.id.btn_delete_prescribe);
        mDelPrescribeBtn.setOnClickListener(this);
        mPidImageView = (ImageView) rootView.findViewById(R.id.image_pid);
        mPidTextViewDes = (TextView) rootView.findViewById(R.id.tv_pid_des);
        mPrescribeListView = (ListView) rootView.findViewById(R.id.lv_prescribe);
        mPayBySelfTextView = (TextView) rootView.findViewById(R.id.tv_pay_byself);
        mPatientNameTextView = (TextView) rootView.findViewById(R.id.tv_patient_name);
        mSexAgeTextView = (TextView) rootView.findViewById(R.id.tv_sex_age);
        mDepartmentTextView = (TextView) rootView.findViewById(R.id.tv_keshi);
        mPidTextView = (TextView) rootView.findViewById(R.id.tv_pid);
        mDiagnoseEditText = (TextView) rootView.findViewById(R.id.tv_diagnose);
        mDoctorNameTextView = (TextView) rootView.findViewById(R.id.tv_doctor_name);
        mDoctorNameImageView = (ImageView) rootView.findViewById(R.id.image_doctor_name);
        mCreateDataTextView = (TextView) rootView.findViewById(R.id.tv_create_data);
        mHospitalNameTextView = (TextView) rootView.findViewById(R.id.tv_hospital_name);
    }

    @Override
    public void onClick(View view) {
        // destination stays empty unless at least one order exists. Only the first order's
        // order_from is checked.
        int i = view.getId();
        String destination = "";
        if (mPrescribeDetailBean != null && mPrescribeDetailBean.data != null && mPrescribeDetailBean.data.prescription_info != null && mPrescribeDetailBean.data.prescription_info.size() > 0){
            destination = mPrescribeDetailBean.data.prescription_info.get(0).order_from;
        }

        if (i == R.id.btn_modify_prescribe) {
            // For orders from "ih", a toast tells the user to edit them there and nothing else
            // happens.
            if (!TextUtils.isEmpty(destination) && "ih".equals(destination)) {
                Toast.makeText(mContext, "如需修改或者新增处方，请到IH里操作", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(getActivity(), PrescriptionActivity.class);
                intent.putExtra("prescribe_detail_data", mPrescribeDetailBean);
                // The global flag is set before the activity starts. This fragment's activity is
                // then finished, so Back does not return to this screen.
                TUIChatService.setIsFromModifyPrescribeDetail(true);
                startActivity(intent);
                getActivity().finish();
            }
        } else if (i == R.id.btn_delete_prescribe) {
            showCancelPrescribeSelectDialog();
        }
        // Click tracking runs for every click, whatever branch was taken. Any Throwable is
        // swallowed so tracking cannot break the click.
        try {
            ASMProbeHelp.getInstance().trackViewOnClick(view, false);
        } catch (Throwable throwable) {
        }
    }

    private void showCancelPrescribeDialog() {
        mCancelPrescribeDialog = new BaseDialog(getActivity(), R.layout.dialog_fz_cancel_prescribe);
        // Not cancelable, so Back and outside taps do nothing. Only tv_cancel or tv_ok closes the
        // dialog.
        mCancelPrescribeDialog.setCancelable(false);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        mCancelPrescribeDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        if (mCancelPrescribeDialog!=null){
            mCancelPrescribeDialog.show();
        }
        TextView cancelTextView = (TextView) mCancelPrescribeDialog.findViewById(R.id.tv_cancel);
        TextView okTextView = (TextView) mCancelPrescribeDialog.findViewById(R.id.tv_ok);
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCancelPrescribeDialog.dismiss();
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(view, false);
                } catch (Throwable throwable) {
                }
            }
        });
        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mAdapterNew always exists here, because this dialog opens only from the
                // selection dialog and only after a non-empty selection.
                List<String> prescribe_ids = mAdapterNew.getData();//选择的处方
                mCancelPrescriptionBean.prescription_ids = prescribe_ids;
                String param = JSON.toJSONString(mCancelPrescriptionBean);
                // The request is queued and runs in the background. Both dialogs and the activity
                // close without waiting for the reply.
                cancelPrescription(param);//作废处方
                mCancelPrescribeSelectDialog.dismiss();
                getActivity().finish();
                mCancelPrescribeDialog.dismiss();
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(view, false);
                } catch (Throwable throwable) {
                }
            }
        });
    }

    private void showCancelPrescribeSelectDialog() {
        mCancelPrescribeSelectDialog = new BaseDialog(getActivity(), R.layout.dialog_fz_cancel_prescribe_select);
        mCancelPrescribeSelectDialog.setCancelable(false);
        mCancelPrescribeSelectDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        if (mCancelPrescribeSelectDialog != null) {
            mCancelPrescribeSelectDialog.show();
        }
        // In this layout, the view with id btn_delete_prescribe acts as the confirm action and the
        // view with id tv_cancel just closes the dialog. The local names follow those ids as they
        // stand.
        ListView cancelListView = (ListView) mCancelPrescribeSelectDialog.findViewById(R.id.lv_cancel_prescribe);
        TextView cancelTextView = (TextView) mCancelPrescribeSelectDialog.findViewById(R.id.btn_delete_prescribe);
        TextView okTextView = (TextView) mCancelPrescribeSelectDialog.findViewById(R.id.tv_cancel);
        // The adapter lists every order in prescription_info, not just the filtered
        // mPrescribeIDSList.
        mAdapterNew = new CancelPrescribeAdapterNew(getActivity(), mPrescribeList);
        cancelListView.setAdapter(mAdapterNew);
        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCancelPrescribeSelectDialog.dismiss();
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(view, false);
                } catch (Throwable throwable) {
                }
            }
        });
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<String> prescribe_ids = mAdapterNew.getData();
                // The confirmation opens only when at least one id is ticked. A null or empty
                // selection shows a toast and leaves this dialog open.
                if (prescribe_ids!=null && prescribe_ids.size()>0){
                    showCancelPrescribeDialog();
                } else {
                    Toast.makeText(mContext,"请您选择要作废的处方",Toast.LENGTH_SHORT).show();
                }
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(view, false);
                } catch (Throwable throwable) {
                }
            }
        });
    }

    //作废处方
    private void cancelPrescription(String params) {
        String url;
        // APPConst.isDebug picks the test or production base URL. The same cancel path is appended
        // to either one.
        if (APPConst.isDebug) {
            url = APPConst.URL_TEST_SEVER + APPConst.URL_CANCEL_PRESCRIPTION;
        } else {
            url = APPConst.URL_PRODUCT_SEVER + APPConst.URL_CANCEL_PRESCRIPTION;
        }
        OkHttpClient client = TUICore.getInterceptOkHttpClient();
        // The signature is computed from the full URL and the method "put", so it has to match the
        // PUT used in the request below.
        String sign = SignUtil.signHeader(url, "put");
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params);
        String token = SignUtil.getToken();
        Request request = new Request.Builder().url(url)
                .put(requestBody)
                .addHeader("token", token)
                .addHeader("sign", sign)
                .build();
        Call call = client.newCall(request);
        // enqueue runs on OkHttp's own thread. A failure is only logged, with no message to the
        // user.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("PrescribeDetail", "处方作废失败==" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the background thread, and string() can be read only once.
                // The toast is posted to the main thread. The Thread object there serves only as a
                // Runnable, and its super.run() does nothing because it has no target.
                mPrescribeDetailData = response.body().string();
                ThreadUtils.runOnUiThread(new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            // Shows the server's "msg" field. If the body is not JSON or has no
                            // msg, the exception is logged and no toast appears.
                            JSONObject jsonObject = new JSONObject(mPrescribeDetailData);
                            String data = jsonObject.getString("msg");
                            Toast.makeText(mContext, data, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            Log.e("PrescribeDetail", "作废处方Exception111==" + e.toString());
                        }

                    }
                });
            }
        });
    }

    /**
     * Both colours are fully opaque ARGB values written into the barcode pixels.
     */
    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;
    private static BarcodeFormat barcodeFormat = BarcodeFormat.CODE_128;

    /**
     * 根据内容生成条形码图片(128码)
     *
     * @param contents 内容
     * @param width    宽度
     * @param height   高度
     * @return 返回条形码BM
     */
    public static Bitmap createBarcode(String contents, int width, int height) {
        // ZXing can return a matrix wider than requested when the code needs more modules, so the
        // bitmap size comes from the matrix, not from width and height.
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix matrix = null;
        try {
            matrix = writer.encode(contents, barcodeFormat, width, height);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        int width2 = matrix.getWidth();
        int height2 = matrix.getHeight();
        int[] pixels = new int[width2 * height2];
        for (int y = 0; y < height2; y++) {
            // Pixels are stored row by row: for a 400-wide matrix, pixel (5, 2) lands at index
            // 2*400+5 = 805.
            int offset = y * width2;
            for (int x = 0; x < width2; x++) {
                pixels[offset + x] = matrix.get(x, y) ? BLACK : WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width2, height2,
                Bitmap.Config.ARGB_8888);
        // The stride equals the row width, matching the layout of the pixel array.
        bitmap.setPixels(pixels, 0, width2, 0, 0, width2, height2);
        return bitmap;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The positions and the medicine bean are static values left in TUIChatService by the
        // selection screen. When a bean is present, updateItem puts it into order
        // prescribePosition at medicine slot medicinePosition.
        int medicinePosition = TUIChatService.getMedicinePosition();
        int prescribePosition = TUIChatService.getPrescribePosition();
        MedicineDetailBean.DataBean.ResultBean mMedicineBean = TUIChatService.getMedicineBean();
        if (mMedicineBean != null) {
            mPrescribeAdapter.updateItem(prescribePosition, medicinePosition, mMedicineBean);
        }
    }

    @Override
    protected void initData(Context context) {
        // The hospital name comes from the cached order detail. "处方笺" is added on a second line.
        OrderDetailBean orderDetailBean = TUIChatService.getOrderDetailBean();
        if (orderDetailBean != null
                && orderDetailBean.data != null
                && orderDetailBean.data.doctor_info != null) {
            mHospitalNameTextView.setText(orderDetailBean.data.doctor_info.org_name+"\n 处方笺");
        }

        // Reads the history flag and the JSON from the arguments. getBoolean returns false when
        // the key is absent.
        isFromHistory = getArguments().getBoolean("isFromHistory");
        mPrescribeDetailData = getArguments().getString("prescribe_detail");
        boolean isCompleted = TUIConfig.getIsCompleted();
        // If either the history flag or the global completed flag is set, both buttons are hidden,
        // so no modify or cancel is possible.
        if (isFromHistory || isCompleted) {
            //历史列表进的不能刻意删除处方
            mModifyPrescribeBtn.setVisibility(View.GONE);
            mDelPrescribeBtn.setVisibility(View.GONE);
        } else {
            mModifyPrescribeBtn.setVisibility(View.VISIBLE);
            mDelPrescribeBtn.setVisibility(View.VISIBLE);
        }
        // Gson returns null for null or empty input, and the check below then skips all the
        // filling.
        mPrescribeDetailBean = new Gson().fromJson(mPrescribeDetailData, PrescribeDetailBean.class);
        if (mPrescribeDetailBean != null && mPrescribeDetailBean.data != null
                && mPrescribeDetailBean.data.prescription_info != null) {
            mPrescribeList = mPrescribeDetailBean.data.prescription_info;
            int size = mPrescribeDetailBean.data.prescription_info.size();
            mPrescribeCodeList = new ArrayList<>();
            mPrescribeIDSList = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                String pay_status = mPrescribeDetailBean.data.prescription_info.get(i).pay_status;
                // Both statuses arrive as strings and are parsed to ints. Example: pay_status "0",
                // prescription_status "2" and two detail lines pass the filter;
                // prescription_status "3" does not.
                int prescription_status = Integer.parseInt(mPrescribeDetailBean.data.prescription_info.get(i).prescription_status);
                int payStatus = Integer.parseInt(pay_status);
                if (payStatus < 1 && prescription_status < 3) {
                    if (mPrescribeDetailBean.data.prescription_info.get(i).prescription_detail != null
                            && mPrescribeDetailBean.data.prescription_info.get(i).prescription_detail.size() > 0){
                        mPrescribeCodeList.add(mPrescribeDetailBean.data.prescription_info.get(i).prescription_code);
                        mPrescribeIDSList.add(mPrescribeDetailBean.data.prescription_info.get(i)._id);
                    }
                }
            }
            mPrescribeAdapter = new PrescribeAdapter(getActivity(), mPrescribeDetailBean.data.prescription_info);
            mPrescribeListView.setAdapter(mPrescribeAdapter);
            // The list height is set only after setAdapter, so the helper measures the bound rows.
            PrescriptionActivity.setListViewHeightBasedOnChildren(mPrescribeListView);
            // Codes become labels through lookup maps from the basic config. charge_type picks the
            // insurance label shown in 【】, and sex picks the sex label.
            Map insureTypeMap = (Map) TUIConfig.getBasicConfigMap().get(APPConst.CODE_MEDICAL_INSURE_TYPE);
            String insureType = (String) insureTypeMap.get(mPrescribeDetailBean.data.charge_type);
            mPayBySelfTextView.setText("【" + insureType + "】");
            mPatientNameTextView.setText("姓名:" + mPrescribeDetailBean.data.patient_name);
            Map sexTypeMap = (Map) TUIConfig.getBasicConfigMap().get(APPConst.CODE_SEX);
            String sex = (String) sexTypeMap.get(mPrescribeDetailBean.data.sex);
            // A sex code with no label is shown as "未知".
            sex = TextUtils.isEmpty(sex) ? "未知" : sex;
            // Age and unit are joined without a space, e.g. sex "男", age 30 and unit "岁" give "男
            // 30岁".
            mSexAgeTextView.setText(sex + " " + mPrescribeDetailBean.data.age + mPrescribeDetailBean.data.age_unit);
            mDepartmentTextView.setText("科别:" + mPrescribeDetailBean.data.dept_name);

            // A 400x80 barcode of the pid is drawn. The same pid is also shown as text under it
            // and in the card-number label.
            Bitmap bitmap = createBarcode(mPrescribeDetailBean.data.pid, 400, 80);
            mPidImageView.setImageBitmap(bitmap);
            mPidTextViewDes.setText(mPrescribeDetailBean.data.pid);
            mPidTextView.setText("门诊卡号:" + mPrescribeDetailBean.data.pid);

            String diagnosis = "";
            // Every diagnosis name is followed by ";", the last one included: ["A", "B"] becomes
            // "A;B;".
            for (int index = 0; index < mPrescribeDetailBean.data.case_history.diagnosis_list.size(); index++) {
                diagnosis += mPrescribeDetailBean.data.case_history.diagnosis_list.get(index).diagnosis_name + ";";
            }
            mDiagnoseEditText.setText(diagnosis);
            mDoctorNameTextView.setText(mPrescribeDetailBean.data.doctor_name);

            // The creation time is taken from the first order, read as epoch milliseconds and
            // formatted in the device's default time zone.
            long createTime = mPrescribeDetailBean.data.prescription_info.get(0).createdAt;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String time = sdf.format(new Date(createTime));
            mCreateDataTextView.setText(time);

            try {
                // ca_image is decoded from Base64 into the doctor's image. Bad Base64 throws and
                // is silently caught. Bytes that BitmapFactory cannot decode give null, which
                // clears the image.
                byte[] bitmapArray = Base64.decode(mPrescribeDetailBean.data.ca_image, Base64.DEFAULT);
                Bitmap bitmap1 = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
                mDoctorNameImageView.setImageBitmap(bitmap1);
            } catch (Exception e) {
            }
        }
    }
}
