/*
 * Shows a patient's case record from a JSON string passed in the "prescribe_detail" argument.
 * initView caches every view, then initData parses the JSON with Gson into a PrescribeDetailBean
 * and fills the header, patient details, case history, signature image and a medicine list. The
 * hospital name comes separately from the order detail held by TUIChatService. Drug items from all
 * prescriptions are flattened into MedicineDetailBean result beans and shown through
 * PrescribeMedicineAdapter.
 */
package com.tencent.qcloud.tuikit.tuichat.reconsult.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tencent.qcloud.tuicore.TUIConfig;
import com.tencent.qcloud.tuicore.util.APPConst;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.OrderDetailBean;
import com.tencent.qcloud.tuikit.tuichat.bean.PrescribeDetailBean;
import com.tencent.qcloud.tuikit.tuichat.reconsult.PrescriptionActivity;
import com.tencent.qcloud.tuikit.tuichat.reconsult.adapter.PrescribeMedicineAdapter;
import com.tencent.qcloud.tuikit.tuichat.searchlist.MedicineDetailBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CaseDetailFragment extends BaseFragment {
    private ImageView mPidImageView;
    private TextView mPidTextViewDes;
    private TextView mPatientNameTextView;
    private TextView mAgeSexTextView;
    private TextView mDepartmentTextView;
    private TextView mPidTextView;
    private TextView mCurrentTextView;
    private TextView mPastTextView;
    private TextView mAllergyTextView;
    private TextView mDiagnoseTextView;
    private TextView mTimeTextView;
    private TextView mDealOpinionTextView;
    private ListView mMedicineListView;
    /**
     * Raw JSON read from the arguments, kept only for parsing in initData.
     */
    private String mPrescribeDetailData;

    private TextView mDoctorNameTextView;
    private ImageView mDoctorNameImageView;
    private TextView mHospitalNameTextView;
    private TextView mComplaintsTextView;
    private TextView mDoctorAdviceTextView;

    @Override
    protected int initLayout() {
        return R.layout.fragment_fz_case_detail;
    }

    @Override
    protected void initView(View view) {
        mPidImageView = view.findViewById(R.id.image_pid);
        mPidTextViewDes = view.findViewById(R.id.tv_pid_des);
        mPatientNameTextView = view.findViewById(R.id.tv_patient_name);
        mAgeSexTextView = view.findViewById(R.id.tv_sex_age);
        mDepartmentTextView = view.findViewById(R.id.tv_keshi);
        mPidTextView = view.findViewById(R.id.tv_pid);
        mCurrentTextView = view.findViewById(R.id.tv_current);
        mPastTextView = view.findViewById(R.id.tv_past_history);
        mAllergyTextView = view.findViewById(R.id.tv_allergy_history);
        mDiagnoseTextView = view.findViewById(R.id.tv_diagnose);
        mDealOpinionTextView = view.findViewById(R.id.tv_deal_opinion);
        mMedicineListView = view.findViewById(R.id.lv_medicine);
        mDoctorAdviceTextView = view.findViewById(R.id.tv_zhutuo);
        mDoctorNameTextView = view.findViewById(R.id.tv_doctor_name);
        mDoctorNameImageView = view.findViewById(R.id.image_doctor_name);
        mComplaintsTextView = view.findViewById(R.id.tv_complaints);
        mTimeTextView = view.findViewById(R.id.tv_time);
        mHospitalNameTextView = view.findViewById(R.id.tv_hospital_name);
    }

    @Override
    protected void initData(Context context) {
        OrderDetailBean mOrderDetailBean = TUIChatService.getOrderDetailBean();
        if (mOrderDetailBean != null
                && mOrderDetailBean.data != null
                && mOrderDetailBean.data.doctor_info != null
        ) {
            // Set only when the order detail, its data and doctor_info are all present; the org
            // name is followed by a newline and a fixed caption, otherwise the view keeps its
            // layout text.
            mHospitalNameTextView.setText(mOrderDetailBean.data.doctor_info.org_name + "\n \u95e8\u8bca\u75c5\u5386");
        }
        // The arguments must carry this key; Gson returns null for a null or empty string, so a
        // missing value skips all the filling below.
        mPrescribeDetailData = getArguments().getString("prescribe_detail");
        Log.e("lzh", "mPrescribeDetailData==" + mPrescribeDetailData);


        PrescribeDetailBean detailBean = new Gson().fromJson(mPrescribeDetailData, PrescribeDetailBean.class);
        if (detailBean != null) {

            // The pid is passed to PrescribeDetailFragment.createBarcode with 400 and 80, and the
            // resulting bitmap goes to the pid image; the same pid is also shown as plain text.
            Bitmap bitmap = PrescribeDetailFragment.createBarcode(detailBean.data.pid, 400, 80);
            mPidImageView.setImageBitmap(bitmap);

            mPidTextViewDes.setText(detailBean.data.pid);
            mPidTextView.setText("\u95e8\u8bca\u5361\u53f7:" + detailBean.data.pid);
            mPatientNameTextView.setText("\u59D3\u540D\uFF1A" + detailBean.data.patient_name);
            mDoctorNameTextView.setText(detailBean.data.doctor_name);

            // The record's sex code is looked up in the shared basic config map under
            // APPConst.CODE_SEX; a missing mapping or empty label falls back to a fixed
            // placeholder.
            Map<String, String> sexMap = (Map<String, String>) TUIConfig.getBasicConfigMap().get(APPConst.CODE_SEX);
            String sex = sexMap.get(detailBean.data.sex);

            if (TextUtils.isEmpty(sex)) {
                sex = "未知";
            }
            // Age and unit are joined without a space, e.g. label "F", age 30 and unit "Y" give "F
            // 30Y".
            mAgeSexTextView.setText(sex + " " + detailBean.data.age + detailBean.data.age_unit);
            mDepartmentTextView.setText("\u79D1\u522B:" + detailBean.data.dept_name);
            mPidTextView.setText("\u95e8\u8bca\u5361\u53f7:" + detailBean.data.pid);


            // Each diagnosis name is followed by a semicolon, e.g. names A and B give "A;B;"; an
            // empty list leaves the view blank.
            String diagnose = "";
            for (int i = 0; i < detailBean.data.case_history.diagnosis_list.size(); i++) {
                diagnose += detailBean.data.case_history.diagnosis_list.get(i).diagnosis_name + ";";
            }
            mDiagnoseTextView.setText(diagnose);

            // The record time is taken from the first prescription only, as epoch milliseconds
            // formatted in the device time zone; with no prescription the time view keeps its
            // layout text.
            if (!detailBean.data.prescription_info.isEmpty()) {
                long time = detailBean.data.prescription_info.get(0).createdAt;
                String format = "yyyy-MM-dd HH:mm:ss";
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
                String data2String = simpleDateFormat.format(new Date(time));
                mTimeTextView.setText((data2String));
            }

            try {
                // ca_image is Base64 text of an image; if the bytes are not a decodable image,
                // decodeByteArray returns null and the image is cleared, and any exception leaves
                // the image as it was.
                byte[] decode = Base64.decode(detailBean.data.ca_image, Base64.DEFAULT);
                Bitmap bitmap2 = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                mDoctorNameImageView.setImageBitmap(bitmap2);
            } catch (Exception e) {
            }

            // Each history field shows a fixed placeholder when null or empty, instead of a blank
            // line.
            mCurrentTextView.setText(TextUtils.isEmpty(detailBean.data.case_history.present_history) ? "\u65E0" : detailBean.data.case_history.present_history);
            mPastTextView.setText(TextUtils.isEmpty(detailBean.data.case_history.past_history) ? "\u65E0" : detailBean.data.case_history.past_history);
            mAllergyTextView.setText(TextUtils.isEmpty(detailBean.data.case_history.allergy_history) ? "\u65E0" : detailBean.data.case_history.allergy_history);
            mComplaintsTextView.setText(TextUtils.isEmpty(detailBean.data.case_history.complaints) ? "\u65E0" : detailBean.data.case_history.complaints);

            mDealOpinionTextView.setText(TextUtils.isEmpty(detailBean.data.case_history.deal_opinion) ? "\u65E0" : detailBean.data.case_history.deal_opinion);
            mDoctorAdviceTextView.setText(TextUtils.isEmpty(detailBean.data.case_history.advice) ? "\u65E0" : detailBean.data.case_history.advice);

            // Every drug from every prescription is collected into this one list, in prescription
            // order and then item order.
            List<MedicineDetailBean.DataBean.ResultBean> mMedicineList = new ArrayList<>();

            int count = detailBean.data.prescription_info.size();
            mMedicineList.clear();
            for (int j = 0; j < count; j++) {
                // Prescriptions without a detail list add nothing and do not rebuild the adapter.
                if (detailBean.data.prescription_info.get(j).prescription_detail != null) {
                    int count2 = detailBean.data.prescription_info.get(j).prescription_detail.size();
                    for (int i = 0; i < count2; i++) {
                        MedicineDetailBean.DataBean.ResultBean bean2 = new MedicineDetailBean.DataBean.ResultBean();
                        PrescribeDetailBean.DataBean.PrescriptionOrderBean.PrescriptionDetailBean bean = detailBean.data.prescription_info.get(j).prescription_detail.get(i);
                        bean2.specification = bean.medicine_specification;
                        bean2.price = bean.trade_price;
                        bean2.medicine_name = bean.medicine_name;
                        bean2.frequency_name = bean.frequency_name;
                        bean2.frequency_code = bean.frequency_code;
                        bean2.advice = bean.advice;
                        bean2.medicine_channel_name = bean.medicine_channel_name;
                        bean2.medicine_channel_code = bean.medicine_channel_code;
                        bean2.unit_name = bean.unit_name;
                        // Numeric fields are turned into strings with + "", so an amount of 2
                        // becomes "2".
                        bean2.unit_amount = bean.unit_amount + "";
                        bean2.dose_package_conversion_rate = bean.dose_package_conversion_rate;
                        bean2.use_medicine_day = bean.use_medicine_day + "";
                        bean2.dose_unit_name = bean.dose_unit_name;
                        bean2.dose_unit_code = bean.dose_unit_code;
                        bean2.dose = bean.dose + "";
                        bean2.medicine_class = bean.medicine_class;

                        bean2.medicine_code = bean.medicine_code;
                        bean2.package_amount = bean.package_amount + "";
                        bean2.package_unit_name = bean.package_unit_name;
                        bean2.package_unit_code = bean.package_unit_code;
                        bean2.total_unit_code = bean.total_unit_code;
                        bean2.total_unit_name = bean.total_unit_name;
                        // The item advice is copied into both advice and mDoctorAdvice.
                        bean2.mDoctorAdvice = bean.advice;
                        bean2.mMedicineCount = bean.medicine_amount + "";
                        // Prescription and payment status come from the parent prescription, so
                        // all items of one prescription share them.
                        bean2.prescription_status = detailBean.data.prescription_info.get(j).prescription_status;
                        bean2.pay_status = detailBean.data.prescription_info.get(j).pay_status;
                        // Built from a fixed prefix followed by the amount, frequency, channel
                        // name and days, separated by spaces. For example, amount 2, frequency
                        // "tid", channel "oral" and 3 days give the prefix followed by "2 tid oral
                        // 3".
                        String takeDes = "一次" + bean.medicine_amount + " " +
                                bean.frequency_name + " " + bean.medicine_channel_name
                                + " " + bean.use_medicine_day;
                        bean2.mTakeDescription = takeDes;

                        mMedicineList.add(bean2);
                    }
                    // The list keeps growing across prescriptions, so the adapter set after the
                    // last prescription with details shows every item gathered; each pass replaces
                    // the previous adapter.
                    PrescribeMedicineAdapter prescribeMedicineAdapter = new PrescribeMedicineAdapter(R.color.white, getActivity(), mMedicineList, 0);
                    mMedicineListView.setAdapter(prescribeMedicineAdapter);
                    // Called after each adapter is set, so the height helper from
                    // PrescriptionActivity sees the current rows.
                    PrescriptionActivity.setListViewHeightBasedOnChildren(mMedicineListView);
                }
            }
        }
    }
}
