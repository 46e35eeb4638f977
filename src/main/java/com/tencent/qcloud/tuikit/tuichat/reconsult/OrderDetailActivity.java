/*
 * Shows a read-only summary of one consultation order: doctor, patient, insurance type, diagnosis,
 * medical histories, weight, message, payment time and up to eight image thumbnails. initView
 * binds every widget from the layout and hides the image captions. initData then reads the order
 * bean held by TUIChatService and writes it into those widgets, so initView must run first or
 * every field initData touches is still null. The insurance name comes from a code lookup in the
 * shared TUIConfig map. Each thumbnail is loaded with Glide, and tapping one opens
 * OrderImageScanActivity at that image's position.
 */
package com.tencent.qcloud.tuikit.tuichat.reconsult;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.analysys.allgro.plugin.ASMProbeHelp;
import com.bumptech.glide.Glide;
import com.tencent.qcloud.tuicore.TUIConfig;
import com.tencent.qcloud.tuicore.util.APPConst;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.OrderDetailBean;
import com.tencent.qcloud.tuikit.tuichat.component.photoview.OrderImageScanActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener only for the back layout; each image slot gets its own anonymous
 * listener in initData.
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout mBackLayout;

    private TextView mDoctorNameTextView, mDoctorDesTextView, mPatientNameTextView, mPayBySelfTextView, mPIDTextView,
            mDiagnoseTitleTextView, mDiagnoseDepartValueTextView, mDiagnoseDesTextView, mDiagnoseValueTextView, mIsLocalTextView;
    private TextView mCurrentTextView, mHistoryTextView, mWeightTextView, mWeightDesTextView, mAllergyTextView, mOrderTimeTextView,
            mCurrentDetailTextView, mHistoryDetailTextView, mAllergyDetailTextView, mPicDesTextView, mBigPicTextView;
    private RelativeLayout mLocalHospitalLayout, mOtherDiagnoseLayout, mWeightLayout;
    /**
     * Eight thumbnail slots, filled in order from the order's image_list; slots beyond the image
     * count are left as the layout defines them.
     */
    private ImageView mDetailImageView1, mDetailImageView2, mDetailImageView3, mDetailImageView4, mDetailImageView5, mDetailImageView6, mDetailImageView7, mDetailImageView8;
    /**
     * Thumbnail rows: initData shows only the first row for one to four images, both rows for five
     * or more, and neither for none.
     */
    private LinearLayout mDetailImageLayout1, mDetailImageLayout2;
    private TextView mContentTextView;
    /**
     * Toggled together with the diagnosis description header, so it shows exactly when that header
     * does.
     */
    private View view1;


    private OrderDetailBean mOrderDetailBean;

    /**
     * Built with the eight slots only when the order has images; the slot listener uses indexOf on
     * it to recover which slot was tapped.
     */
    private List<ImageView> imageViewDetailList;
    /**
     * Raw list that refers to the bean's image_list and is handed whole to the image viewer as a
     * string-list extra; the cast requires image_list to be an ArrayList.
     */
    private ArrayList mImageList;


    @Override
    protected int initLayout() {
        return R.layout.activity_fz_consult_list;
    }

    @Override
    protected void initView() {

        view1 = findViewById(R.id.view1);

        mContentTextView = (TextView)findViewById(R.id.tv_content);
        mBackLayout = (LinearLayout)findViewById(R.id.image_back);
        // Routes taps on the back layout to onClick below, which finishes the activity.
        mBackLayout.setOnClickListener(this);

        mDoctorNameTextView = (TextView)findViewById(R.id.tv_doctor_name);
        mDoctorDesTextView = (TextView)findViewById(R.id.tv_doctor_des);

        mPatientNameTextView = (TextView)findViewById(R.id.tv_patient_name);
        mPayBySelfTextView = (TextView)findViewById(R.id.tv_pay_byself);
        mPIDTextView = (TextView)findViewById(R.id.tv_pid);

        mIsLocalTextView = (TextView)findViewById(R.id.tv_visit_this_hospital);
        mDiagnoseDesTextView = (TextView)findViewById(R.id.tv_diagnose_des);
        mDiagnoseTitleTextView = (TextView)findViewById(R.id.tv_diagnose_title);
        mDiagnoseValueTextView = (TextView)findViewById(R.id.tv_diagnose_value);
        mLocalHospitalLayout = (RelativeLayout)findViewById(R.id.rl_local);

        mOtherDiagnoseLayout = (RelativeLayout)findViewById(R.id.rl_other_diagnose_des);

        mDiagnoseDepartValueTextView = (TextView)findViewById(R.id.tv_diagnose_depart_value);


        mCurrentTextView = (TextView)findViewById(R.id.tv_current);
        mCurrentDetailTextView = (TextView)findViewById(R.id.tv_current_detail);

        mHistoryTextView = (TextView)findViewById(R.id.tv_history);
        mHistoryDetailTextView = (TextView)findViewById(R.id.tv_history_detail);

        mAllergyTextView = (TextView)findViewById(R.id.tv_allergy);
        mAllergyDetailTextView = (TextView)findViewById(R.id.tv_allergy_detail);

        mWeightLayout = (RelativeLayout)findViewById(R.id.rl_weight_layout);
        mWeightTextView = (TextView)findViewById(R.id.tv_weight);
        mWeightDesTextView = (TextView)findViewById(R.id.tv_weight_des);

        mOrderTimeTextView = (TextView)findViewById(R.id.tv_commit_time);
        mDetailImageLayout1 = (LinearLayout)findViewById(R.id.ll_detail_image1);
        mDetailImageLayout2 = (LinearLayout)findViewById(R.id.ll_detail_image2);
        mDetailImageView1 = (ImageView)findViewById(R.id.order_detail_image1);
        mDetailImageView2 = (ImageView)findViewById(R.id.order_detail_image2);
        mDetailImageView3 = (ImageView)findViewById(R.id.order_detail_image3);
        mDetailImageView4 = (ImageView)findViewById(R.id.order_detail_image4);
        mDetailImageView5 = (ImageView)findViewById(R.id.order_detail_image5);
        mDetailImageView6 = (ImageView)findViewById(R.id.order_detail_image6);
        mDetailImageView7 = (ImageView)findViewById(R.id.order_detail_image7);
        mDetailImageView8 = (ImageView)findViewById(R.id.order_detail_image8);

        mPicDesTextView = (TextView)findViewById(R.id.tv_current_source_des);
        mBigPicTextView = (TextView)findViewById(R.id.tv_big_image);

        // Captions above the image grid start hidden; initData shows them only when the order has
        // at least one image.
        mPicDesTextView.setVisibility(View.GONE);
        mBigPicTextView.setVisibility(View.GONE);


    }

    @Override
    protected void initData() {
        // The bean is read from shared service state, set before this screen opens; without it
        // or its data the screen stays empty.
        mOrderDetailBean =  TUIChatService.getOrderDetailBean();

        // With no bean or no data nothing is written, so the views keep their layout defaults
        // apart from the two captions hidden in initView.
        if (mOrderDetailBean != null && mOrderDetailBean.data != null ) {
            // doctor_info and patient_info must be non-null here.
            mDoctorNameTextView.setText(mOrderDetailBean.data.doctor_info.name);
            mDoctorDesTextView.setText(mOrderDetailBean.data.doctor_info.clinic_name + "|" + mOrderDetailBean.data.doctor_info.title);
            mPatientNameTextView.setText(mOrderDetailBean.data.patient_info.name);
            // The basic config map stores, under CODE_MEDICAL_INSURE_TYPE, a map from insurance
            // code to display name; insure_type_code is looked up in it, and a code with no entry
            // yields a null name.
            Map<String , String> mMedicalInsureTypeMap = (Map<String, String>) TUIConfig.getBasicConfigMap().get(APPConst.CODE_MEDICAL_INSURE_TYPE);
            String insureTypeName = mMedicalInsureTypeMap.get(mOrderDetailBean.data.insure_type_code);
            mPayBySelfTextView.setText(insureTypeName);
            mPIDTextView.setText(mOrderDetailBean.data.patient_info.pid);

            // No visit_record means the patient was not seen here: the local-hospital row is
            // hidden and the flag reads 否, and the diagnosis block appears only if an outside
            // diagnosis string exists.
            if (mOrderDetailBean.data.visit_record == null ) {
                mLocalHospitalLayout.setVisibility(View.GONE);
                mIsLocalTextView.setText("否");

                String diagnosis = mOrderDetailBean.data.diagnosis;
                if (!TextUtils.isEmpty(diagnosis)) {
                    Log.e("OrderDetailActivity" , "外院诊断记录");
                    mOtherDiagnoseLayout.setVisibility(View.VISIBLE);
                    view1.setVisibility(View.VISIBLE);
                    mDiagnoseDesTextView.setVisibility(View.VISIBLE);
                    mDiagnoseDesTextView.setText("外院就诊病例");
                    mDiagnoseTitleTextView.setText("外院诊断");
                    mDiagnoseValueTextView.setText(diagnosis);
                } else {
                    // With neither a visit record nor an outside diagnosis, the whole diagnosis
                    // section is hidden: the block, its header and view1.
                    mOtherDiagnoseLayout.setVisibility(View.GONE);
                    mDiagnoseDesTextView.setVisibility(View.GONE);
                    view1.setVisibility(View.GONE);
                }
            } else {
                // Both branches write the same title and value views; this one fills them with
                // this hospital's labels and the visit's disease name.
                view1.setVisibility(View.VISIBLE);
                mDiagnoseDesTextView.setVisibility(View.VISIBLE);
                mLocalHospitalLayout.setVisibility(View.VISIBLE);
                mIsLocalTextView.setText("是");
                mDiagnoseDesTextView.setText("本院就诊信息");
                mDiagnoseTitleTextView.setText("就诊诊断");
                String visitDate = mOrderDetailBean.data.visit_record.visit_date;
                String visitDept = mOrderDetailBean.data.visit_record.visit_dept;
                // Date and department joined by one space; string concatenation turns a null part
                // into the text null.
                String departInfo = visitDate + " " + visitDept;
                mDiagnoseDepartValueTextView.setText(departInfo);
                String diseaseName = mOrderDetailBean.data.visit_record.disease_name;
                mDiagnoseValueTextView.setText(diseaseName);
            }


            // Each history follows one rule: null or empty text sets the label to 否 and hides the
            // detail line, otherwise the label reads 有 and the detail shows the text. If
            // inquiry_sheet is null these six views are not touched.
            if (mOrderDetailBean.data.inquiry_sheet != null) {
                String current = mOrderDetailBean.data.inquiry_sheet.present_history;
                String history = mOrderDetailBean.data.inquiry_sheet.previous_history;
                String  allergy = mOrderDetailBean.data.inquiry_sheet.allergy_history;

                if (TextUtils.isEmpty(current)) {
                    mCurrentTextView.setText("否");
                    mCurrentDetailTextView.setVisibility(View.GONE);
                } else {
                    mCurrentDetailTextView.setVisibility(View.VISIBLE);
                    mCurrentTextView.setText("有");
                    mCurrentDetailTextView.setText(current);
                }

                if (TextUtils.isEmpty(history)) {
                    mHistoryTextView.setText("否");
                    mHistoryDetailTextView.setVisibility(View.GONE);
                } else {
                    mHistoryDetailTextView.setVisibility(View.VISIBLE);
                    mHistoryTextView.setText("有");
                    mHistoryDetailTextView.setText(history);
                }

                if (TextUtils.isEmpty(allergy)) {
                    mAllergyTextView.setText("否");
                    mAllergyDetailTextView.setVisibility(View.GONE);
                } else {
                    mAllergyDetailTextView.setVisibility(View.VISIBLE);
                    mAllergyTextView.setText("有");
                    mAllergyDetailTextView.setText(allergy);
                }
            }



            String weight = mOrderDetailBean.data.weight;

            // Null or empty weight hides the row; otherwise the unit is appended, so a weight of
            // 65 displays as 65kg.
            if (TextUtils.isEmpty(weight)) {
                mWeightLayout.setVisibility(View.GONE);
            } else {
                mWeightLayout.setVisibility(View.VISIBLE);
                mWeightTextView.setText(weight + "kg");
            }

            mContentTextView.setText(mOrderDetailBean.data.content);

            // new Date reads pay_time as milliseconds since the epoch, and the formatter uses the
            // device's default time zone.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String orderTime = simpleDateFormat.format(new Date(mOrderDetailBean.data.pay_time));
            mOrderTimeTextView.setText(orderTime);

            // A null image_list counts as zero images, which skips the whole thumbnail block and
            // hides both rows below.
            int sourceListNumber = 0;
            if (mOrderDetailBean.data.image_list != null) {
                 sourceListNumber = mOrderDetailBean.data.image_list.size();
            }

            imageViewDetailList = new ArrayList<>();

            // Slots are added in display order so that index i of image_list maps to slot i, which
            // the click listener relies on.
            if (sourceListNumber > 0){
                imageViewDetailList.add(mDetailImageView1);
                imageViewDetailList.add(mDetailImageView2);
                imageViewDetailList.add(mDetailImageView3);
                imageViewDetailList.add(mDetailImageView4);
                imageViewDetailList.add(mDetailImageView5);
                imageViewDetailList.add(mDetailImageView6);
                imageViewDetailList.add(mDetailImageView7);
                imageViewDetailList.add(mDetailImageView8);

                mPicDesTextView.setVisibility(View.VISIBLE);
                mBigPicTextView.setVisibility(View.VISIBLE);

                // Kept in a field so the listeners, which run later, can pass the full list to the
                // viewer.
                mImageList = (ArrayList) mOrderDetailBean.data.image_list;

                // imageViewDetailList always holds exactly eight views, so only the first eight
                // source images are shown as thumbnails.
                for (int i = 0; i < sourceListNumber && i < imageViewDetailList.size(); i++) {

                    // Load a 150x150 thumbnail of the image
                    String downUrl = mOrderDetailBean.data.image_list.get(i)+"?imageView2/1/w/150/h/150";
                    // Each slot gets its URL, image and listener in the same pass, so only slots
                    // that have an image become clickable.
                    ImageView imageView = imageViewDetailList.get(i);
                    // Uses the application context from TUIChatService and shows the default
                    // picture until the download completes.
                    Glide.with(TUIChatService.getAppContext()).load(downUrl)
                            .placeholder(TUIChatService.getAppContext().getResources().getDrawable(R.drawable.icon_default_pic))
                            .into(imageView);

                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The slot index equals the image's index in mImageList, so the viewer
                            // opens on the tapped image; the full list is passed, including any
                            // images past the eighth that have no slot.
                            int position = imageViewDetailList.indexOf(view);
                            Intent intent = new Intent(OrderDetailActivity.this, OrderImageScanActivity.class);
                            intent.putExtra("current_position",position);
                            intent.putStringArrayListExtra("image_list",mImageList);
                            startActivity(intent);
                            // Tracking runs after the viewer has been started, and any Throwable
                            // from it is swallowed, so a tracking failure never cancels the
                            // navigation.
                            try {
                                ASMProbeHelp.getInstance().trackViewOnClick(view, false);
                            } catch (Throwable e) {}
                        }
                    });
                }
            }
            // Row visibility by image count: 0 hides both rows, 1 to 4 shows only the first, and 5
            // or more shows both; for example, 3 images leave the second row gone.
            if (sourceListNumber > 4) {
                mDetailImageLayout1.setVisibility(View.VISIBLE);
                mDetailImageLayout2.setVisibility(View.VISIBLE);
            } else {
                mDetailImageLayout2.setVisibility(View.GONE);
                if (sourceListNumber > 0) {
                    mDetailImageLayout1.setVisibility(View.VISIBLE);
                } else {
                    mDetailImageLayout1.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the back layout registers this listener, so any other id skips the finish and only
        // reaches the tracking call.
        if (view.getId() == R.id.image_back) {
            finish();
        }
        // Called for every click here; errors are ignored so that tracking cannot stop the click
        // from being handled.
        try {
            ASMProbeHelp.getInstance().trackViewOnClick(view, false);
        } catch (Throwable e) {}
    }
}
