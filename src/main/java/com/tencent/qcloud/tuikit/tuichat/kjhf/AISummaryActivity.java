/*
 * Shows a summary of the order held by TUIChatService, filled from its data.pre_summary fields:
 * gender and age, main_suit, the present, past, allergy and medication history strings, the
 * examination text, and up to eight picture thumbnails. initView binds every view to a field, and
 * initData reads those fields, so initView has to run first. Empty history values show "无" instead
 * of blank text. Tapping a thumbnail opens OrderImageScanActivity with the whole URL list and the
 * tapped index, and tapping the back layout finishes the screen.
 */
package com.tencent.qcloud.tuikit.tuichat.kjhf;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.analysys.allgro.plugin.ASMProbeHelp;
import com.bumptech.glide.Glide;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.OrderDetailBean;
import com.tencent.qcloud.tuikit.tuichat.component.photoview.OrderImageScanActivity;
import com.tencent.qcloud.tuikit.tuichat.reconsult.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Read-only screen. Apart from its views it keeps only the thumbnail list and the parsed URL list,
 * and its only interactions are the back layout and the thumbnail clicks.
 */
public class AISummaryActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout mBackLayout;
    private ImageView mDetailImageView1;
    private ImageView mDetailImageView2;
    private ImageView mDetailImageView3;
    private ImageView mDetailImageView4;
    private ImageView mDetailImageView5;
    private ImageView mDetailImageView6;
    private ImageView mDetailImageView7;
    private ImageView mDetailImageView8;
    private LinearLayout mDetailImageLayout2;
    private LinearLayout mDetailImageLayout1;
    /**
     * Thumbnail views in display order. A view's index here is also the index of its URL in
     * mImageList, and the thumbnail click handler relies on that.
     */
    private List<ImageView> imageViewDetailList;
    private TextView mBigPicTextView;
    private TextView mPatientInfoTextView;
    private TextView mMainComplaintTextView;
    private TextView mPresentHistoryTextView;
    private TextView mPatientQuestionTextView1;
    private TextView mPatientQuestionTextView2;
    private TextView mPatientQuestionTextView3;
    private TextView mAssistantExaminationTextView;
    private TextView mDrugsHistoryTextView;
    private TextView mAllergyHistoryTextView;
    private TextView mPreviousHistoryTextView;
    /**
     * URLs split from pic_url, untrimmed and without the thumbnail suffix. This is the list the
     * image viewer receives.
     */
    private ArrayList mImageList;


    @Override
    protected int initLayout() {
        return R.layout.activity_ai_summary;
    }

    @Override
    protected void initView() {
        mBackLayout = findViewById(R.id.image_back);
        mBackLayout.setOnClickListener(this);
        mDetailImageLayout1 = findViewById(R.id.ll_detail_image1);
        mDetailImageLayout2 = findViewById(R.id.ll_detail_image2);
        mDetailImageView1 = findViewById(R.id.order_detail_image1);
        mDetailImageView2 = findViewById(R.id.order_detail_image2);
        mDetailImageView3 = findViewById(R.id.order_detail_image3);
        mDetailImageView4 = findViewById(R.id.order_detail_image4);
        mDetailImageView5 = findViewById(R.id.order_detail_image5);
        mDetailImageView6 = findViewById(R.id.order_detail_image6);
        mDetailImageView7 = findViewById(R.id.order_detail_image7);
        mDetailImageView8 = findViewById(R.id.order_detail_image8);
        mBigPicTextView = findViewById(R.id.tv_big_image);
        // Hidden at first; initData shows it only when the split yields at least one URL.
        mBigPicTextView.setVisibility(View.GONE);
        mPatientInfoTextView = findViewById(R.id.tv_patient_info);
        mMainComplaintTextView = findViewById(R.id.tv_main_complaint);
        mPresentHistoryTextView = findViewById(R.id.tv_present_history);
        mPreviousHistoryTextView = findViewById(R.id.tv_previous_history);
        mAllergyHistoryTextView = findViewById(R.id.tv_allergy_history);
        mDrugsHistoryTextView = findViewById(R.id.tv_drugs_history);
        mAssistantExaminationTextView = findViewById(R.id.tv_assistant_examination);
        mPatientQuestionTextView1 = findViewById(R.id.tv_patient_question1);
        mPatientQuestionTextView2 = findViewById(R.id.tv_patient_question2);
        mPatientQuestionTextView3 = findViewById(R.id.tv_patient_question3);
    }

    @Override
    protected void initData() {
        // The order comes from static state on TUIChatService, not from the intent. It is
        // dereferenced down to data.pre_summary with no null checks, so it has to be set before
        // this screen starts.
        OrderDetailBean orderDetailBean = TUIChatService.getOrderDetailBean();
        //pre_summary
        String gender = orderDetailBean.data.pre_summary.gender;
        String age = orderDetailBean.data.pre_summary.age;
        // age is a count of months held as a decimal string, and parseInt throws
        // NumberFormatException on null or non-numeric text. For example "30" gives year 2 and
        // mouth 6.
        int year = Integer.parseInt(age)/12;
        int mouth = Integer.parseInt(age)%12;
        // Each part appears only when it is nonzero: 30 months gives "2岁6个月", 24 gives "2岁", 5
        // gives "5个月", and 0 gives an empty string, so only the gender is shown.
        String ageStr = (year > 0 ? year + "岁" : "") + (mouth > 0 ? mouth + "个月" : "");
        String main_suit = orderDetailBean.data.pre_summary.main_suit;
        // present_history is a nested object that can be null. A null object and an empty
        // main_symptoms both fall back to "无".
        if(orderDetailBean.data.pre_summary.present_history != null){
            String main_symptoms = orderDetailBean.data.pre_summary.present_history.main_symptoms;
            if(TextUtils.isEmpty(main_symptoms)){
                mPresentHistoryTextView.setText("无");
            }else {
                mPresentHistoryTextView.setText(main_symptoms);
            }
        }else {
            mPresentHistoryTextView.setText("无");
        }

        String medication_history = orderDetailBean.data.pre_summary.medication_history;
        String past_history = orderDetailBean.data.pre_summary.past_history;
        String allergy_history = orderDetailBean.data.pre_summary.allergy_history;
        mPatientInfoTextView.setText(orderDetailBean.data.pre_summary.gender + "  "+ ageStr);
        // examination and main_suit are set as they are, with no "无" fallback, so an empty value
        // leaves the line blank.
        mAssistantExaminationTextView.setText(orderDetailBean.data.pre_summary.examination);
        mMainComplaintTextView.setText(main_suit);
        if(TextUtils.isEmpty(past_history)){
            mPreviousHistoryTextView.setText("无");
        }else {
            mPreviousHistoryTextView.setText(past_history);
        }

        if(TextUtils.isEmpty(allergy_history)){
            mAllergyHistoryTextView.setText("无");
        }else {
            mAllergyHistoryTextView.setText(allergy_history);
        }

        if(TextUtils.isEmpty(medication_history)){
            mDrugsHistoryTextView.setText("无");
        }else {
            mDrugsHistoryTextView.setText(medication_history);
        }

        String pic_url = orderDetailBean.data.pre_summary.pic_url;
        if(!TextUtils.isEmpty(pic_url)) {
            // URLs are separated by the full-width comma "、". A string without one yields a single
            // element, and a string of only "、" yields an empty array, so length 0 is possible
            // here.
            String[] img_urls = pic_url.split("、");
            int length = 0;
            if (!TextUtils.isEmpty(pic_url)) {
                length = img_urls.length;
            }
            imageViewDetailList = new ArrayList<>();
            if (length > 0) {
                imageViewDetailList.add(mDetailImageView1);
                imageViewDetailList.add(mDetailImageView2);
                imageViewDetailList.add(mDetailImageView3);
                imageViewDetailList.add(mDetailImageView4);
                imageViewDetailList.add(mDetailImageView5);
                imageViewDetailList.add(mDetailImageView6);
                imageViewDetailList.add(mDetailImageView7);
                imageViewDetailList.add(mDetailImageView8);
                mBigPicTextView.setVisibility(View.VISIBLE);
                // Holds every URL, even past eight, so the viewer can page through all of them
                // while only eight get thumbnails.
                mImageList = new ArrayList();
                for (int i = 0; i < length; i++) {
                    mImageList.add(img_urls[i]);
                }
                // Only eight ImageViews exist. If there are more than eight URLs, only the first
                // eight are shown as thumbnails.
                for (int j = 0; j < Math.min(length, imageViewDetailList.size()); j++) {
                    // The thumbnail loads the trimmed URL plus a fixed query suffix. Glide is
                    // bound to the application context, so the load is not tied to this activity's
                    // lifecycle, and icon_default_pic shows until the image arrives.
                    final String replace = mImageList.get(j).toString().trim() + "?imageView2/1/w/150/h/150";
                    final ImageView imageView = imageViewDetailList.get(j);
                    Glide.with(TUIChatService.getAppContext()).load(replace).
                            placeholder(TUIChatService.getAppContext().getResources().getDrawable(R.drawable.icon_default_pic)).into(imageView);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Finds the tapped view's index in imageViewDetailList, which matches
                            // its URL's index in mImageList, so the viewer opens on the same
                            // picture.
                            int position = imageViewDetailList.indexOf(view);
                            Intent intent = new Intent(AISummaryActivity.this, OrderImageScanActivity.class);
                            intent.putExtra("current_position", position);
                            intent.putStringArrayListExtra("image_list", mImageList);
                            startActivity(intent);
                            // Any failure in the analytics probe is swallowed, so it never breaks
                            // the click.
                            try {
                                ASMProbeHelp.getInstance().trackViewOnClick(view, false);
                            } catch (Throwable th) {
                            }
                        }
                    });
                }
            }
            // Row visibility follows the URL count: more than four shows both rows, one to four
            // shows only the first, and zero hides both. For example, 6 URLs show both rows with
            // six thumbnails loaded.
            if (length > 4) {
                mDetailImageLayout1.setVisibility(View.VISIBLE);
                mDetailImageLayout2.setVisibility(View.VISIBLE);
            } else {
                mDetailImageLayout2.setVisibility(View.GONE);
                if (length > 0) {
                    mDetailImageLayout1.setVisibility(View.VISIBLE);
                } else {
                    mDetailImageLayout1.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back layout is registered with this listener; thumbnails use their own
        // anonymous listeners.
        if(v.getId() == R.id.image_back){
            finish();
        }
        try {
            ASMProbeHelp.getInstance().trackViewOnClick(v, false);
        } catch (Throwable th) {
        }
    }
}
