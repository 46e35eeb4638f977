/*
 * Shows a saved prescription template, made of case-history text plus traditional and western
 * medicine lists, and lets the user edit it. The edited template is then either handed back to the
 * prescription screen or saved to the server. initData reads the template bean and a mode flag
 * from the intent, fills the text fields, splits prescription_detail into two display lists by
 * medicine_class, and wires swipe-to-delete on both lists. When OK is pressed, getTemplateData
 * writes the edited fields and both lists back into the same bean. That bean is then either passed
 * to PrescriptionActivity or serialized and sent by modifyTemplate as an HTTP PUT. The checkboxes
 * are shown only in prescribe mode, where an unchecked box drops its field from the result.
 */
package com.tencent.qcloud.tuikit.tuichat.reconsult;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.analysys.allgro.plugin.ASMProbeHelp;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.util.APPConst;
import com.tencent.qcloud.tuicore.util.SignUtil;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.ModifyTemplateBean;
import com.tencent.qcloud.tuikit.tuichat.bean.TemplateDetailBean;
import com.tencent.qcloud.tuikit.tuichat.reconsult.adapter.PrescribeMedicineAdapter;
import com.tencent.qcloud.tuikit.tuichat.searchlist.MedicineDetailBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * initData uses the views bound in initView, so the base class must call initView before initData
 * for the fields below to be non-null.
 */
public class TemplateDetailActivity extends BaseActivity implements View.OnClickListener {
     private EditText mTemplateNameTextView;
     private EditText mDealOptionTextView;
     private EditText mAdviceTextView;
     private EditText mComplaintsTextView;
     private EditText mPresentTextView;
     private EditText mPastTextView;
     private EditText mNovelTextView;
     private EditText mPestisTextView;
     private EditText mAllergyTextView;
     private TextView mDoctorName;
     /**
      * There is one checkbox per case-history field, and getTemplateData consults each one only
      * while it is VISIBLE; mTempCheckBox is the one that governs the present-history field.
      */
     private CheckBox mDealCheckBox;
     private CheckBox mComplaintsCheckBox;
     private CheckBox mPastCheckBox;
     private CheckBox mTempCheckBox;
     private CheckBox mNovelCheckBox;
     private CheckBox mPestisCheckBox;
     private CheckBox mAllergyCheckBox;
     private CheckBox mAdviceCheckBox;
     /**
      * Tapping this checks every one of the eight boxes; nothing in this class unchecks them
      * again.
      */
     private TextView mSelectAllTextView;

     private LinearLayout mBackLayout;
     private TextView mTraditionalDes;
     private TextView mWesternDes;
     private Button mOKButton;
     private Button mCancelButton;
     private SwipeMenuListView mWesternListView;
     private SwipeMenuListView mTraditionalListView;

     /**
      * This list is declared but not read or filled by any code in this class.
      */
     private List<TemplateDetailBean.DataBean.PrescriptionDetailBean> mMedicineList = new ArrayList<>();
     /**
      * These are the display rows for western medicines, meaning any medicine_class other than
      * "1". initData fills them, mWesternAdapter shows them, and getTemplateData turns them back
      * into prescription rows.
      */
     private List<MedicineDetailBean.DataBean.ResultBean> mWesternMedicineList = new ArrayList<>();
     /**
      * These are the display rows for traditional medicines (medicine_class "1"), used the same
      * way as the western list.
      */
     private List<MedicineDetailBean.DataBean.ResultBean> mTraditionalMedicineList = new ArrayList<>();

     /**
      * Holds the template read from the "template_detail" extra; getTemplateData overwrites its
      * fields in place and returns this same object.
      */
     private TemplateDetailBean bean;
     String template_id = "";
    /**
     * True when the screen was opened with is_from_prescribe. It selects prescribe mode, where the
     * checkboxes are shown and OK returns the template. When false, the screen is in edit mode and
     * OK saves the template with a PUT.
     */
    private boolean isFromPrescribe=false;

    @Override
     protected int initLayout() {
         return R.layout.activity_fz_case;
     }

     @Override
     protected void initView() {
         // Binds every view and registers this activity as the click listener for select-all,
         // cancel, OK and back; checkboxes and text fields get no listeners and are read only when
         // OK is pressed.
         mSelectAllTextView =findViewById(R.id.tv_selected_all);
         mSelectAllTextView.setOnClickListener(this);
         mDealCheckBox=findViewById(R.id.cb_deal_opinion);
         mComplaintsCheckBox=findViewById(R.id.cb_complaints);
         mPastCheckBox=findViewById(R.id.cb_past);
         mTempCheckBox=findViewById(R.id.cb_temp);
         mNovelCheckBox=findViewById(R.id.cb_novel);
         mPestisCheckBox=findViewById(R.id.cb_pestis);
         mAllergyCheckBox=findViewById(R.id.cb_allergy);
         mAdviceCheckBox=findViewById(R.id.cb_advice);
         mCancelButton = findViewById(R.id.btn_cancel);
         mCancelButton.setOnClickListener(this);
         mOKButton = findViewById(R.id.btn_ok);
         mOKButton.setOnClickListener(this);
         mBackLayout = findViewById(R.id.image_back);
         mBackLayout.setOnClickListener(this);
         mTraditionalDes = findViewById(R.id.tv_traditional_des);
         mWesternDes = findViewById(R.id.tv_western_des);
         mWesternListView = findViewById(R.id.swipe_list_western);
         mTraditionalListView = findViewById(R.id.swipe_list_traditional);
         mTemplateNameTextView = findViewById(R.id.tv_template_name);
         mComplaintsTextView = findViewById(R.id.tv_complaints);
         mPresentTextView = findViewById(R.id.tv_present_history);
         mPastTextView = findViewById(R.id.tv_past_history);
         mNovelTextView = findViewById(R.id.tv_novel_epidemic_history);
         mPestisTextView = findViewById(R.id.tv_pestis_epidemic_history);
         mAllergyTextView = findViewById(R.id.tv_allergy_history);

         mDealOptionTextView = findViewById(R.id.tv_deal_opinion);
         mAdviceTextView = findViewById(R.id.tv_advice);
         mDoctorName = findViewById(R.id.tv_doctor_name);
     }

     /**
      * true shows the eight checkboxes. false makes them and the select-all text INVISIBLE, which
      * keeps their layout space, so the text fields do not shift. The true branch leaves the
      * select-all text at the visibility the layout gave it.
      */
     private void setCheckBoxVisible(boolean flag){
         if (flag) {
             mDealCheckBox.setVisibility(View.VISIBLE);
             mComplaintsCheckBox.setVisibility(View.VISIBLE);
             mPastCheckBox.setVisibility(View.VISIBLE);
             mTempCheckBox.setVisibility(View.VISIBLE);
             mNovelCheckBox.setVisibility(View.VISIBLE);
             mPestisCheckBox.setVisibility(View.VISIBLE);
             mAllergyCheckBox.setVisibility(View.VISIBLE);
             mAdviceCheckBox.setVisibility(View.VISIBLE);
         }else{
             mSelectAllTextView.setVisibility(View.INVISIBLE);
             mDealCheckBox.setVisibility(View.INVISIBLE);
             mComplaintsCheckBox.setVisibility(View.INVISIBLE);
             mPastCheckBox.setVisibility(View.INVISIBLE);
             mTempCheckBox.setVisibility(View.INVISIBLE);
             mNovelCheckBox.setVisibility(View.INVISIBLE);
             mPestisCheckBox.setVisibility(View.INVISIBLE);
             mAllergyCheckBox.setVisibility(View.INVISIBLE);
             mAdviceCheckBox.setVisibility(View.INVISIBLE);
         }
     }

     @Override
     public void onClick(View v) {
         // Dispatches on the view id: cancel and back close the screen, OK builds the result, and
         // select-all ticks every box.
         int id = v.getId();
         if (id == R.id.btn_cancel || id == R.id.image_back) {
             finish();
         } else if (id == R.id.btn_ok) {
                // getTemplateData mutates and returns bean itself, so both the extra and the JSON
                // below carry the edited values.
                TemplateDetailBean mTemplateDetailBean= getTemplateData();
                if (isFromPrescribe) {
                    Intent intent = new Intent(this, PrescriptionActivity.class);
                    // CLEAR_TOP finishes any activities above an existing PrescriptionActivity in
                    // the task instead of leaving them stacked, and the edited template travels as
                    // the template_data extra.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("template_data", mTemplateDetailBean);
                    startActivity(intent);
                    finish();
                }else{
                    // Only bean.data is serialized, with fastjson, while the id for the URL is
                    // taken from bean.data._id.
                    String json=JSON.toJSONString(mTemplateDetailBean.data);
                    modifyTemplate(bean.data._id,json);
                }
         } else if (id == R.id.tv_selected_all) {
                 mAdviceCheckBox.setChecked(true);
                 mTempCheckBox.setChecked(true);
                 mPastCheckBox.setChecked(true);
                 mNovelCheckBox.setChecked(true);
                 mPestisCheckBox.setChecked(true);
                 mAllergyCheckBox.setChecked(true);
                 mDealCheckBox.setChecked(true);
                 mComplaintsCheckBox.setChecked(true);
         }
         // Click tracking runs after every branch, including those that called finish(). Any
         // Throwable from it is swallowed, so tracking cannot break a click.
         try {
             ASMProbeHelp.getInstance().trackViewOnClick(v,false);
         }catch(Throwable e){}
     }

 /**
  * A field is blanked only when its checkbox is both visible and unchecked; with hidden checkboxes
  * (edit mode), every field takes the trimmed text. For example, in prescribe mode with cb_past
  * unchecked, past_history becomes "" whatever was typed.
  */
 private TemplateDetailBean getTemplateData(){
        // The template name has no checkbox and is always taken from its field.
        bean.data.template_name=mTemplateNameTextView.getText().toString().trim();
        if (!mComplaintsCheckBox.isChecked()&&(mComplaintsCheckBox.getVisibility()==View.VISIBLE)){
            bean.data.case_history.complaints="";
        }else {
            bean.data.case_history.complaints=mComplaintsTextView.getText().toString().trim();
        }

        if (!mPastCheckBox.isChecked()&&(mPastCheckBox.getVisibility()==View.VISIBLE)){
            bean.data.case_history.past_history="";
        }else {
            bean.data.case_history.past_history=mPastTextView.getText().toString().trim();
        }
        // mTempCheckBox decides the present history, which is read from mPresentTextView.
        if (!mTempCheckBox.isChecked()&&(mTempCheckBox.getVisibility()==View.VISIBLE)){
            bean.data.case_history.present_history="";
        }else {
            bean.data.case_history.present_history=mPresentTextView.getText().toString().trim();
        }
        if (!mNovelCheckBox.isChecked()&&(mNovelCheckBox.getVisibility()==View.VISIBLE)){
            bean.data.case_history.novel_epidemic_history="";
        }else {
            bean.data.case_history.novel_epidemic_history=mNovelTextView.getText().toString().trim();
        }
        if (!mPestisCheckBox.isChecked()&&(mPestisCheckBox.getVisibility()==View.VISIBLE)){
            bean.data.case_history.pestis_epidemic_history="";
        }else {
            bean.data.case_history.pestis_epidemic_history=mPestisTextView.getText().toString().trim();
        }
        if (!mAllergyCheckBox.isChecked()&&(mAllergyCheckBox.getVisibility()==View.VISIBLE)){
            bean.data.case_history.allergy_history="";
        }else {
            bean.data.case_history.allergy_history=mAllergyTextView.getText().toString().trim();
        }
        if (!mAdviceCheckBox.isChecked()&&(mAdviceCheckBox.getVisibility()==View.VISIBLE)){
            bean.data.case_history.advice="";
        }else {
            bean.data.case_history.advice=mAdviceTextView.getText().toString().trim();
        }
        if (!mDealCheckBox.isChecked()&&(mDealCheckBox.getVisibility()==View.VISIBLE)){
            bean.data.case_history.deal_opinion="";
        }else {
            bean.data.case_history.deal_opinion=mDealOptionTextView.getText().toString().trim();
        }
     // The prescription list is rebuilt from the two display lists on each call, western rows
     // first and then traditional, and it replaces whatever prescription_detail held before.
     ArrayList<TemplateDetailBean.DataBean.PrescriptionDetailBean> mNewList=new ArrayList<>();
     getPrescibeList(mNewList,mWesternMedicineList);
     getPrescibeList(mNewList,mTraditionalMedicineList);
     bean.data.prescription_detail=mNewList;
        return bean;
 }

    /**
     * Appends one PrescriptionDetailBean per display row to mNewList, converting the string fields
     * back to numbers and keeping the source order; a null or empty source list adds nothing.
     */
    private void getPrescibeList(List<TemplateDetailBean.DataBean.PrescriptionDetailBean> mNewList,List<MedicineDetailBean.DataBean.ResultBean> mResultBeanList){
        if ((mResultBeanList != null) && (mResultBeanList.size() > 0)) {
            for (int i=0;i<mResultBeanList.size();i++){
                TemplateDetailBean.DataBean.PrescriptionDetailBean mPrescibeBean=new TemplateDetailBean.DataBean.PrescriptionDetailBean();
                mPrescibeBean.price_id=mResultBeanList.get(i).price_id;
                mPrescibeBean.price=""+mResultBeanList.get(i).price;
                mPrescibeBean.medicine_channel_code=mResultBeanList.get(i).medicine_channel_code;
                mPrescibeBean.medicine_channel_name=mResultBeanList.get(i).medicine_channel_name;
                // charge_project is fixed at "1", and medicine_type is "2" for is_poison rows and
                // "1" otherwise.
                mPrescibeBean.charge_project="1";
                if (mResultBeanList.get(i).is_poison){
                    mPrescibeBean.medicine_type="2";
                }else{
                    mPrescibeBean.medicine_type="1";
                }
                mPrescibeBean.medicine_id=mResultBeanList.get(i).medicine_id;
                mPrescibeBean.medicine_name=mResultBeanList.get(i).medicine_name;
                mPrescibeBean.medicine_code=mResultBeanList.get(i).medicine_code;
                // mMedicineCount, dose, use_medicine_day and package_amount are parsed with no
                // fallback. A non-numeric or null value throws out of getTemplateData, and so out
                // of onClick.
                mPrescibeBean.medicine_amount=Integer.parseInt(mResultBeanList.get(i).mMedicineCount);
                mPrescibeBean.frequency_name=mResultBeanList.get(i).frequency_name;
                mPrescibeBean.frequency_code=mResultBeanList.get(i).frequency_code;
                mPrescibeBean.dose_unit_name=mResultBeanList.get(i).dose_unit_name;
                mPrescibeBean.dose_unit_code=mResultBeanList.get(i).dose_unit_code;
                mPrescibeBean.dose=Double.parseDouble(mResultBeanList.get(i).dose);


                // The day count is the part before the first 天: "7天" gives 7, and a plain "7", as
                // initData stores it, also gives 7 because split then returns the whole string.
                mPrescibeBean.use_medicine_day = Integer.parseInt(mResultBeanList.get(i).use_medicine_day.split("天")[0]);

                mPrescibeBean.medicine_specification=mResultBeanList.get(i).specification;
                mPrescibeBean.medicine_class=mResultBeanList.get(i).medicine_class;
                mPrescibeBean.is_doctor_sign=mResultBeanList.get(i).is_doctor_sign;
                mPrescibeBean.is_can_delivery=mResultBeanList.get(i).is_can_delivery;
                mPrescibeBean.package_unit_code=mResultBeanList.get(i).package_unit_code;
                mPrescibeBean.package_unit_name=mResultBeanList.get(i).package_unit_name;
                mPrescibeBean.total_unit_code=mResultBeanList.get(i).total_unit_code;
                mPrescibeBean.total_unit_name=mResultBeanList.get(i).total_unit_name;
                // unit_amount alone falls back to 1.00 when parsing fails, whether the value is
                // null or text such as "abc", since both exceptions are caught here.
                try {
                    mPrescibeBean.unit_amount=Double.parseDouble(mResultBeanList.get(i).unit_amount);
                }catch (Exception e){
                    mPrescibeBean.unit_amount = 1.00;
                }

                mPrescibeBean.unit_name=mResultBeanList.get(i).unit_name;
                mPrescibeBean.package_amount=Integer.parseInt(mResultBeanList.get(i).package_amount);
                mPrescibeBean.min_unit=mResultBeanList.get(i).min_unit;
                mPrescibeBean.dose_package_conversion_rate=mResultBeanList.get(i).dose_package_conversion_rate;
                mPrescibeBean.advice=mResultBeanList.get(i).advice;

                mNewList.add(mPrescibeBean);
            }
        }
    }

 /**
  * PUTs the template JSON to the template endpoint plus "/" + id. The server base is the test
  * server when APPConst.isDebug is set and the product server otherwise.
  */
 private void modifyTemplate(String template_id,String json) {
     String url_head = APPConst.isDebug ? APPConst.URL_TEST_SEVER + APPConst.URL_PRSCRIPTION_TEMPLATE : APPConst.URL_PRODUCT_SEVER + APPConst.URL_PRSCRIPTION_TEMPLATE;
     OkHttpClient mOkHttpClient = TUICore.getInterceptOkHttpClient();
     String url = url_head+"/"+template_id;
     // The signature is computed over the full URL, id included, and the method name "put", so the
     // URL must be final before signing.
     String sign = SignUtil.signHeader(url, "put");
     RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
     // Sign and token go out as the "sign" and "token" headers alongside the JSON body.
     String token = SignUtil.getToken();
     Request request = new Request.Builder()
             .url(url)
             .put(body)
             .addHeader("sign", sign)
             .addHeader("token", token)
             .build();
     // The callbacks run on an OkHttp worker thread. A failure is logged and shown, and the screen
     // stays open.
     mOkHttpClient.newCall(request).enqueue(new Callback() {
         @Override
         public void onFailure(Call call, final IOException e) {
             Log.e("dev", "修改模板失败==" + e.toString());
             runOnUiThread(new Runnable() {
                 @Override
                 public void run() {
                     Toast.makeText(TemplateDetailActivity.this, "修改模板失败", Toast.LENGTH_SHORT).show();
                 }
             });
         }

         @Override
         public void onResponse(Call call, Response response) throws IOException {
             // An OkHttp response body can be read only once, so it is kept in this string for
             // both logging and parsing.
             final String mMedicineData = response.body().string();
             Log.e("dev", "修改模板成功==" + mMedicineData);
             Gson mGson = new Gson();
             // If the reply does not map to ModifyTemplateBean, the parsed bean stays null and the
             // save is reported as failed.
             ModifyTemplateBean parsedBean = null;
             try {
                 parsedBean = mGson.fromJson(mMedicineData, ModifyTemplateBean.class);
             } catch (JsonParseException ex) {
                 Log.e("dev", "修改模板失败==" + ex.toString());
             }
             final ModifyTemplateBean mModifyTemplateBean = parsedBean;
             // Success needs an HTTP 2xx status and a parsed code from 200 to 299. For example,
             // HTTP 200 with code 500 counts as a failure and shows the server's msg, and a null
             // code also fails.
             final boolean success = response.isSuccessful() && mModifyTemplateBean != null
                     && mModifyTemplateBean.code != null && mModifyTemplateBean.code >= 200 && mModifyTemplateBean.code < 300;
             runOnUiThread(new Runnable() {
                 @Override
                 public void run() {
                     if (!success) {
                         // Prefers the server's msg and uses the fixed text only when there is no
                         // parsed bean or no msg.
                         String failMsg = (mModifyTemplateBean != null && mModifyTemplateBean.msg != null) ? mModifyTemplateBean.msg : "修改模板失败";
                         Toast.makeText(TemplateDetailActivity.this , failMsg, Toast.LENGTH_SHORT).show();
                         return;
                     }
                     Toast.makeText(TemplateDetailActivity.this , mModifyTemplateBean.msg, Toast.LENGTH_SHORT).show();

                     // After a successful parsed reply, the screen returns to the template list
                     // and closes.
                     Intent intent = new Intent(TemplateDetailActivity.this, MyTemplateActivity.class);
                     intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                     startActivity(intent);
                     finish();
                 }
             });
         }
     });
 }

     @Override
     protected void initData() {
         // onNewIntent is called directly so that bean and isFromPrescribe are set from the launch
         // intent before anything below reads them. bean.data and bean.data.case_history are then
         // used without null checks, so the extra must carry both.
         onNewIntent(getIntent());
         if (isFromPrescribe) {
             // Prescribe mode relabels OK and shows the checkboxes that let fields be dropped,
             // while edit mode hides them so every field is kept.
             mOKButton.setText("返回开处方");
             setCheckBoxVisible(true);
         }else {
             setCheckBoxVisible(false);
         }
         mTemplateNameTextView.setText(bean.data.template_name);
         mComplaintsTextView.setText(bean.data.case_history.complaints);
         mPresentTextView.setText(bean.data.case_history.present_history);
         mAllergyTextView.setText(bean.data.case_history.allergy_history);
         mPastTextView.setText(bean.data.case_history.past_history);
         mNovelTextView.setText(bean.data.case_history.novel_epidemic_history);
         mPestisTextView.setText(bean.data.case_history.pestis_epidemic_history);

         mDealOptionTextView.setText(bean.data.case_history.deal_opinion);
         mAdviceTextView.setText(bean.data.case_history.advice);
         mDoctorName.setText("医生签名：" + bean.data.doctor_name);
         // Each saved prescription row is turned into a display row; numeric fields become strings
         // here and are parsed back in getPrescibeList.
         if ((bean.data.prescription_detail != null) && (bean.data.prescription_detail.size() > 0)) {
             for (int i = 0; i < bean.data.prescription_detail.size(); i++) {
                 String medicine_class = bean.data.prescription_detail.get(i).medicine_class;
                 MedicineDetailBean.DataBean.ResultBean mResultBean = new MedicineDetailBean.DataBean.ResultBean();
                 mResultBean.package_unit_name = bean.data.prescription_detail.get(i).package_unit_name;
                 mResultBean.package_unit_code= bean.data.prescription_detail.get(i).package_unit_code;
                 mResultBean.total_unit_code =  bean.data.prescription_detail.get(i).total_unit_code;
                 mResultBean.frequency_code = bean.data.prescription_detail.get(i).frequency_code;
                 // getPrescibeList later parses package_amount, so it must stay an integer string.
                 mResultBean.package_amount = bean.data.prescription_detail.get(i).package_amount + "";
                 mResultBean.min_unit = bean.data.prescription_detail.get(i).min_unit;
                 mResultBean.mDoctorAdvice = bean.data.prescription_detail.get(i).advice;
                 mResultBean.advice = bean.data.prescription_detail.get(i).advice;
                 // medicine_amount becomes mMedicineCount, which getPrescibeList parses back into
                 // medicine_amount.
                 mResultBean.mMedicineCount = bean.data.prescription_detail.get(i).medicine_amount + "";
                 // 用法
                 String dose_unit_name = bean.data.prescription_detail.get(i).dose_unit_name;
                 String frequency_name = bean.data.prescription_detail.get(i).frequency_name;
                 String medicine_channel_name = bean.data.prescription_detail.get(i).medicine_channel_name;
                 String use_medicine_day =bean.data.prescription_detail.get(i).use_medicine_day + "";
                 // The usage line joins a fixed prefix, the dose unit name, frequency name,
                 // channel name and day count with spaces, and a null part appears as the text
                 // "null".
                 String medicine_use = "一次" + dose_unit_name + " " + frequency_name + " " + medicine_channel_name + " " + use_medicine_day;
                 mResultBean.mTakeDescription = medicine_use;
                 mResultBean.frequency_name = frequency_name;
                 mResultBean.use_medicine_day = use_medicine_day;
                 mResultBean.medicine_channel_name = medicine_channel_name;
                 mResultBean.medicine_channel_code = bean.data.prescription_detail.get(i).medicine_channel_code;
                 // dose and unit_amount are stored through string concatenation, so 0.5 becomes
                 // "0.5" and 1.0 becomes "1.0", both of which parseDouble reads back unchanged.
                 mResultBean.dose = bean.data.prescription_detail.get(i).dose + "";
                 mResultBean.unit_name = bean.data.prescription_detail.get(i).unit_name;
                 mResultBean.dose_package_conversion_rate = bean.data.prescription_detail.get(i).dose_package_conversion_rate;
                 mResultBean.unit_amount =  bean.data.prescription_detail.get(i).unit_amount + "";
                 mResultBean.dose_unit_name = bean.data.prescription_detail.get(i).dose_unit_name;
                 mResultBean.dose_unit_code = bean.data.prescription_detail.get(i).dose_unit_code;
                 mResultBean.total_unit_code = bean.data.prescription_detail.get(i).total_unit_code;
                 mResultBean.total_unit_name = bean.data.prescription_detail.get(i).total_unit_name;
                 mResultBean.medicine_id = bean.data.prescription_detail.get(i).medicine_id;
                 mResultBean.medicine_name = bean.data.prescription_detail.get(i).medicine_name;
                 mResultBean.medicine_code = bean.data.prescription_detail.get(i).medicine_code;
                 mResultBean.medicine_class = bean.data.prescription_detail.get(i).medicine_class;
                 // price keeps the ResultBean default when the saved price is null, and a
                 // non-numeric price throws here.
                 if (bean.data.prescription_detail.get(i).price != null) {
                     mResultBean.price = Double.parseDouble(bean.data.prescription_detail.get(i).price);
                 }
                 mResultBean.price_id = bean.data.prescription_detail.get(i).price_id;
                 mResultBean.medicine_id = bean.data.prescription_detail.get(i).medicine_id;
                 mResultBean.dose_package_conversion_rate = bean.data.prescription_detail.get(i).dose_package_conversion_rate;
                 mResultBean.specification = bean.data.prescription_detail.get(i).medicine_specification;
                 mResultBean.is_can_delivery = bean.data.prescription_detail.get(i).is_can_delivery;
                 mResultBean.is_doctor_sign = bean.data.prescription_detail.get(i).is_doctor_sign;
                 // medicine_class "1" goes to the traditional list, and any other value, including
                 // null, goes to the western list.
                 if ("1".equals(medicine_class)) {
                     mTraditionalMedicineList.add(mResultBean);
                 } else {
                     mWesternMedicineList.add(mResultBean);
                 }
             }
         }
         // A single creator serves both lists, giving each row one delete item with a red
         // background, width 100, and a white title of size 12.
         SwipeMenuCreator creator = new SwipeMenuCreator() {
             @Override
             public void create(SwipeMenu menu) {
                 SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                 deleteItem.setBackground(new ColorDrawable(Color.parseColor("#EE0A24")));
                 deleteItem.setWidth(100);
                 deleteItem.setTitle("删除");
                 deleteItem.setTitleColor(Color.parseColor("#ffffff"));
                 deleteItem.setTitleSize(12);
                 menu.addMenuItem(deleteItem);
             }
         };
         // The traditional adapter uses a white background and the western one bg_gray1; both are
         // built on the lists filled above.
         final PrescribeMedicineAdapter mTraditionalAdapter = new PrescribeMedicineAdapter(R.color.white, this, mTraditionalMedicineList,0);
         mTraditionalListView.setAdapter(mTraditionalAdapter);
         mTraditionalListView.setMenuCreator(creator);

         // PrescriptionActivity.setListViewHeightBasedOnChildren is called after the adapter is
         // set and again after each delete, so it always works on the current rows.
         PrescriptionActivity.setListViewHeightBasedOnChildren(mTraditionalListView);

         mTraditionalListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
             @Override
             public void onSwipeStart(int position) {
                 // 检测此处时，禁止父滑动冲突
                 mTraditionalListView.getParent().requestDisallowInterceptTouchEvent(true);
             }

             @Override
             public void onSwipeEnd(int position) {
                 // Released when the swipe ends so the parent can intercept touches again; without
                 // this, the parent would keep ignoring later drags.
                 mTraditionalListView.getParent().requestDisallowInterceptTouchEvent(false);
             }
         });

         mTraditionalListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
             @Override
             public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                 // delete
                 mTraditionalAdapter.remove(position);
                 mTraditionalAdapter.notifyDataSetChanged();

                 // The heading is shown only while rows remain, which matches the initial check
                 // made after the listeners are set.
                 if ((mTraditionalListView.getAdapter().getCount()) > 0) {
                     mTraditionalDes.setVisibility(View.VISIBLE);
                 } else {
                     mTraditionalDes.setVisibility(View.GONE);
                 }
                 PrescriptionActivity.setListViewHeightBasedOnChildren(mTraditionalListView);
                 // Returning false lets the swipe list close the open menu after the delete.
                 return false;
             }
         });

         // Sets the heading's starting visibility, so an empty list begins with its heading
         // hidden.
         if (mTraditionalListView.getAdapter().getCount() > 0) {
             mTraditionalDes.setVisibility(View.VISIBLE);
         } else {
             mTraditionalDes.setVisibility(View.GONE);
         }

         // Mirrors the traditional setup for the western list and its heading mWesternDes.
         final PrescribeMedicineAdapter mWesternAdapter = new PrescribeMedicineAdapter(R.color.bg_gray1, this, mWesternMedicineList,0);
         mWesternListView.setAdapter(mWesternAdapter);
         mWesternListView.setMenuCreator(creator);

         PrescriptionActivity.setListViewHeightBasedOnChildren(mWesternListView);

         mWesternListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
             @Override
             public void onSwipeStart(int position) {
                 // 检测此处时，禁止父滑动冲突
                 mWesternListView.getParent().requestDisallowInterceptTouchEvent(true);
             }

             @Override
             public void onSwipeEnd(int position) {
                 mWesternListView.getParent().requestDisallowInterceptTouchEvent(false);
             }
         });

         // Same delete handling as the traditional list: remove the row, refresh, update
         // mWesternDes, and recompute the list height.
         mWesternListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
             @Override
             public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                 // delete
                 mWesternAdapter.remove(position);
                 mWesternAdapter.notifyDataSetChanged();

                 if ((mWesternListView.getAdapter().getCount()) > 0) {
                     mWesternDes.setVisibility(View.VISIBLE);
                 } else {
                     mWesternDes.setVisibility(View.GONE);
                 }
                 PrescriptionActivity.setListViewHeightBasedOnChildren(mWesternListView);
                 return false;
             }
         });

         // An empty western list begins with its heading hidden.
         if (mWesternListView.getAdapter().getCount() > 0) {
             mWesternDes.setVisibility(View.VISIBLE);
         } else {
             mWesternDes.setVisibility(View.GONE);
         }
     }

    /**
     * Reads the template from the activity's current intent and the mode flag from the passed
     * intent. initData calls this with getIntent(), so both values come from the launch intent
     * there. A missing flag means edit mode.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        bean = (TemplateDetailBean) getIntent().getSerializableExtra("template_detail");
        isFromPrescribe=intent.getBooleanExtra("is_from_prescribe",false);
    }
}
