/*
 * Lets the user set the dosing of one medicine: amount per dose, unit, frequency, route, days,
 * total and advice. It then writes the medicine into a western or traditional medicine list held
 * by TUIChatService. initData fills the form from the intent's medicine bean and starts an
 * inventory lookup plus frequency and route dictionary lookups. Most edits post a
 * CODE_GET_MEDICINE_SUM message with a 200 ms delay, which asks the server for a computed total.
 * OkHttp callbacks run on worker threads and return results through mHandler or runOnUiThread, and
 * both write into the shared mMedicineBean. The submit buttons check completeness and compare the
 * total with the fetched stock before committing and navigating away.
 */
package com.tencent.qcloud.tuikit.tuichat.reconsult;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.analysys.AnalysysAgent;
import com.analysys.allgro.plugin.ASMProbeHelp;
import com.google.gson.Gson;
import com.tencent.qcloud.tuicore.CommonDataBean;
import com.tencent.qcloud.tuicore.FrequencyBean;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.util.APPConst;
import com.tencent.qcloud.tuicore.util.SignUtil;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.dialog.BaseDialog;
import com.tencent.qcloud.tuikit.tuichat.searchlist.GetMedicineCountBean;
import com.tencent.qcloud.tuikit.tuichat.searchlist.GetMedicineCountResultBean;
import com.tencent.qcloud.tuikit.tuichat.searchlist.GetMedicineQuantity;
import com.tencent.qcloud.tuikit.tuichat.searchlist.MedicineDetailBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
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
 * 药品详情页面
 */
public class MedicineDetailActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Created only while null, so a later getMedicineInventory call reuses the dismissed dialog
     * and does not show a new one; the handler dismisses it on either inventory reply.
     */
    private ProgressDialog progressDialog;
    private RadioGroup mDaysRadioGroup;
    private RadioGroup mWaysRadioGroup;
    /**
     * Holds a whole number followed by "天"; the count requests strip the suffix and parse the rest
     * as an int, so "14天" becomes 14.
     */
    private String mDaysStr;
    /**
     * Built only at submit, as per-dose text plus the unit label, for example "2" and "片" give
     * "2片".
     */
    private String mCountStr;
    private EditText mPerCountEditText;
    private TextView mMedicineUnitTextView;

    private RelativeLayout mFrequencyLayout;
    private TextView mFrequencyTextView;
    /**
     * The frequency text, the advice and the total below are read from their views at submit time,
     * not kept in sync while editing.
     */
    private String mFrequencyStr;
    private EditText mDoctorEditText;
    private String mDoctorAdvice;
    private EditText mTotalEditText;
    private String mTotalCount;
    /**
     * Route name, taken from the checked radio button or, when mWayTextView shows something other
     * than "更多", from that text.
     */
    private String mWaysStr;
    private Button mBackToPrescribeDetailButton;
    private Button mBackToPrescribeButton;
    private Button mBackToMedicineButton;
    private LinearLayout mBackLayout;
    private TextView mMedicineNameTextView;
    private TextView mSpecificationTextView;
    private EditText mOtherDayEditText;
    private LinearLayout mLoadMoreLayout;
    private TextView mWayTextView;

    /**
     * Each dialog field below is replaced by a new BaseDialog every time its show method runs.
     */
    private Dialog mSelectDialog;
    private Dialog mSelecWayDialog;

    /**
     * Set from the "is_from_prescribe_detail" extra; only then are the bean and both positions
     * published to TUIChatService on submit.
     */
    private boolean isFromPrescribeDetail = false;
    /**
     * Chooses between replacing the list entry at position (true) and appending (false) on submit;
     * it also picks which submit button is visible.
     */
    private boolean isFromPrescriptionModify = false;
    private boolean isFromModify = false;
    /**
     * Index of the edited entry in the medicine list; prescribe_position is passed on to
     * TUIChatService unchanged.
     */
    private int position = 0;
    private int prescribe_position = 0;

    private Dialog mSelectUnitDialog;
    private LinearLayout mUnitLayout;
    /**
     * Two entries in fixed order: index 0 is the dose unit and index 1 the package unit.
     * showUnitDialog relies on this order.
     */
    private String[] unit_name;
    /**
     * mMedicineQuantity is only assigned by the inventory handler, so it is null until that reply
     * arrives or when the reply carries an empty medicine_quantity; the submit check treats null as
     * a failed lookup. The check also expects mTotalCount to parse as a double.
     */
    private String[] unit_code;
    private Button mGetMedicineCountButton;

    /**
     * The inventory failure handler sets this to -1.0, so any non-negative total then exceeds it
     * and submit is refused.
     */
    private Double mMedicineQuantity;
    /**
     * Deserialized from the "medicine_detail" extra. Dialogs, network callbacks and submit all
     * write into this one object, and it is the object placed in the shared list.
     */
    private MedicineDetailBean.DataBean.ResultBean mMedicineBean;

    /**
     * Layout resource the base activity inflates.
     */
    @Override
    protected int initLayout() {
        return R.layout.activity_fz_medicine_detail;
    }

    /**
     * Binds views and sends clicks from the back area, the more-routes row, the frequency row, the
     * unit row, the count button and the three submit buttons to onClick. The radio groups and
     * text fields get their listeners in initData.
     */
    @Override
    protected void initView() {
        mUnitLayout = findViewById(R.id.ll_unit);
        mGetMedicineCountButton = findViewById(R.id.btn_get_medicine_count);
        mTotalEditText = findViewById(R.id.et_total);
        mDoctorEditText = findViewById(R.id.et_doctor_advice);
        mPerCountEditText = findViewById(R.id.et_per_count);
        mPerCountEditText.setInputType(8194);
        mMedicineUnitTextView = findViewById(R.id.tv_medicine_unit);
        mBackToPrescribeDetailButton = findViewById(R.id.btn_back_prescribe_detail);
        mBackToPrescribeButton = findViewById(R.id.btn_back_prescribe);
        mBackToMedicineButton = findViewById(R.id.btn_back_search_medicine);
        mBackLayout = findViewById(R.id.image_back);
        mBackLayout.setOnClickListener(this);
        mMedicineNameTextView = findViewById(R.id.tv_medicine_name);
        mSpecificationTextView = findViewById(R.id.tv_medicine_specification);
        mDaysRadioGroup = findViewById(R.id.rg_days);
        mWaysRadioGroup = findViewById(R.id.rg_ways);
        mOtherDayEditText = findViewById(R.id.et_other_day);
        mLoadMoreLayout = findViewById(R.id.ll_load_more);
        mLoadMoreLayout.setOnClickListener(this);
        mWayTextView = findViewById(R.id.tv_way);
        mFrequencyLayout = findViewById(R.id.rl_frequency);
        mFrequencyTextView = findViewById(R.id.tv_frequency);
        mFrequencyLayout.setOnClickListener(this);
        mUnitLayout.setOnClickListener(this);
        mGetMedicineCountButton.setOnClickListener(this);
        mBackToPrescribeButton.setOnClickListener(this);
        mBackToMedicineButton.setOnClickListener(this);
        mBackToPrescribeDetailButton.setOnClickListener(this);
    }

    /**
     * Order matters here. The defaults are set before any listener is attached, the listeners are
     * attached before the saved values are written back, and writing those values then fires the
     * listeners and queues a count request.
     */
    @Override
    protected void initData() {
        // The day and route listeners are not attached yet, so the matching strings are assigned
        // by hand and no request is queued.
        mDaysRadioGroup.check(R.id.rb_1);
        mDaysStr = "1天";
        mWaysRadioGroup.check(R.id.rb_kf);
        mWaysStr = "口服";

        isFromModify = TUIChatService.getIsFromModifyPrescribeDetail();
        // Missing extras default to false and 0, which means a new entry appended to the list.
        isFromPrescribeDetail = getIntent().getBooleanExtra("is_from_prescribe_detail", false);
        isFromPrescriptionModify = getIntent().getBooleanExtra("is_modify", false);
        position = getIntent().getIntExtra("position", 0);
        prescribe_position = getIntent().getIntExtra("prescribe_position", 0);

        // Each non-empty change cancels any pending count message and posts a new one after 200
        // ms, so a burst of typing yields one request. Clearing the field posts nothing.
        mPerCountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    //删除未发送的
                    mHandler.removeMessages(CODE_GET_MEDICINE_SUM);
                    Message msg = new Message();
                    msg.what = CODE_GET_MEDICINE_SUM;
                    mHandler.sendMessageDelayed(msg, 200);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Same debounce for the custom day count. The handler prefers this field over the radio
        // selection whenever it is non-empty.
        mOtherDayEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    //删除未发送的
                    mHandler.removeMessages(CODE_GET_MEDICINE_SUM);
                    Message msg = new Message();
                    msg.what = CODE_GET_MEDICINE_SUM;
                    mHandler.sendMessageDelayed(msg, 200);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // In modify mode only the button back to the prescription detail is shown; otherwise the
        // two buttons that continue adding or return to the prescription are shown.
        if (isFromPrescriptionModify) {
            mBackToPrescribeDetailButton.setVisibility(View.VISIBLE);
            mBackToPrescribeButton.setVisibility(View.GONE);
            mBackToMedicineButton.setVisibility(View.GONE);
        } else {
            mBackToPrescribeDetailButton.setVisibility(View.GONE);
            mBackToPrescribeButton.setVisibility(View.VISIBLE);
            mBackToMedicineButton.setVisibility(View.VISIBLE);
        }

        mMedicineBean = (MedicineDetailBean.DataBean.ResultBean)
                getIntent().getSerializableExtra("medicine_detail");
        // "western" or "traditional" picks the list the bean is written to on submit. Any other
        // value commits to neither list.
        type = getIntent().getStringExtra("medicine_type");
        mMedicineNameTextView.setText(mMedicineBean.medicine_name);
        mSpecificationTextView.setText(mMedicineBean.specification);

        //查询药品库存
        if (mMedicineBean != null) {
            // Only lookup of stock in this screen; submit depends on its reply.
            getMedicineInventory(mMedicineBean);
        }

        // Focusing the custom day field clears the day radio group, so the custom value is the
        // only day source.
        mOtherDayEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mDaysRadioGroup.clearCheck();
                }
            }
        });

        mDaysRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // clearCheck reports -1, so clearing the group from the focus listener or from
                // this code skips this block. This keeps the custom field and avoids an extra
                // request.
                if (checkedId > 0) {
                    // Picking a preset empties the custom field, because the submit and count
                    // paths use any non-empty custom text in preference to mDaysStr.
                    mOtherDayEditText.setText("");
                    mOtherDayEditText.setHint("其他天数");
                    mOtherDayEditText.clearFocus();
                    if (checkedId == R.id.rb_1) {
                        mDaysStr = "1天";
                    } else if (checkedId == R.id.rb_3) {
                        mDaysStr = "3天";
                    } else if (checkedId == R.id.rb_7) {
                        mDaysStr = "7天";
                    } else if (checkedId == R.id.rb_14) {
                        mDaysStr = "14天";
                    } else if (checkedId == R.id.rb_30) {
                        mDaysStr = "30天";
                    } else if (checkedId == R.id.rb_60) {
                        mDaysStr = "60天";
                    }

                    //删除未发送的
                    mHandler.removeMessages(CODE_GET_MEDICINE_SUM);
                    Message msg = new Message();
                    msg.what = CODE_GET_MEDICINE_SUM;
                    mHandler.sendMessageDelayed(msg, 200);
                }
                // The tracking call sits in its own catch so a probe failure never breaks the
                // selection.
                try {
                    ASMProbeHelp.getInstance().trackRadioGroup(group, checkedId, false);
                } catch (Throwable e) {

                }
            }
        });

        mWaysRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId > 0) {
                    // Picking a fixed route resets the label to "更多", which submit and the count
                    // paths treat as no custom route.
                    mWayTextView.setText("更多");
                    if (checkedId == R.id.rb_kf) {
                        mWaysStr = "口服";
                    } else if (checkedId == R.id.rb_hp) {
                        mWaysStr = "喷用";
                    } else if (checkedId == R.id.rb_hh) {
                        mWaysStr = "含服";
                    }

                    //删除未发送的
                    mHandler.removeMessages(CODE_GET_MEDICINE_SUM);
                    Message msg = new Message();
                    msg.what = CODE_GET_MEDICINE_SUM;
                    mHandler.sendMessageDelayed(msg, 200);
                }
                try {
                    ASMProbeHelp.getInstance().trackRadioGroup(group, checkedId, false);
                } catch (Throwable e) {

                }
            }
        });

        // unit_amount is preferred over dose. If the chosen value is empty, null or not numeric,
        // parseDouble throws and "1.00" is used. For example, an empty unit_amount and a dose of
        // "abc" gives "1.00".
        String count = "";
        if (!TextUtils.isEmpty(mMedicineBean.unit_amount))
            count = mMedicineBean.unit_amount;
        else
            count = mMedicineBean.dose;
        try {
            Double.parseDouble(count);
        } catch (Exception e) {
            count = "1.00";
        }
        // The unit label uses unit_name, then dose_unit_name, and falls back to "单位" further down
        // when both are empty.
        String unit = "";
        if (!TextUtils.isEmpty(mMedicineBean.unit_name))
            unit = mMedicineBean.unit_name;
        else
            unit = mMedicineBean.dose_unit_name;
        // Built before package_unit_code may be cleared below, so unit_code[1] keeps the
        // medicine's original package code even for a new entry.
        unit_name = new String[]{mMedicineBean.dose_unit_name, mMedicineBean.package_unit_name};
        unit_code = new String[]{mMedicineBean.dose_unit_code, mMedicineBean.package_unit_code};
        String days = "";
        String ways = "";
        String total = "";
        String description = "";

        // With the package code empty, count requests send no package unit and submit labels the
        // dose with dose_unit_name, so the dose unit becomes the active one.
        if (!isFromPrescriptionModify) {
            //非修改处方时，清空包装单位编码
            mMedicineBean.package_unit_code = "";
        }

        // With a code the frequency list is fetched silently and the matching entry is shown.
        // Without one the picker opens at once.
        if (!TextUtils.isEmpty(mMedicineBean.frequency_code)) {
            showFrequencyDialog(mMedicineBean.frequency_code);
        } else {
            showFrequencyDialog(null);
        }

        // Values saved on the bean by an earlier submit are restored so a modified entry reopens
        // as it was left.
        if (!TextUtils.isEmpty(mMedicineBean.use_medicine_day))
            days = mMedicineBean.use_medicine_day;

        if (!TextUtils.isEmpty(mMedicineBean.medicine_channel_code))
            ways = mMedicineBean.medicine_channel_code;
        if (!TextUtils.isEmpty(mMedicineBean.mMedicineCount))
            total = mMedicineBean.mMedicineCount;
        if (!TextUtils.isEmpty(mMedicineBean.mDoctorAdvice))
            description = mMedicineBean.mDoctorAdvice;

        // count is never empty here, so this fires the per-dose watcher and queues a count
        // request.
        mPerCountEditText.setText(count);
        if (TextUtils.isEmpty(unit))
            unit = "单位";
        mMedicineUnitTextView.setText(unit);

        // The stored day must be a whole number once "天" is removed. 1, 3, 7, 14, 30 and 60 check
        // a preset, which also fires the day listener. Any other value, for example "5天", clears
        // the group and puts 5 in the custom field.
        if (!TextUtils.isEmpty(days)) {
            int day = Integer.parseInt((days).replaceAll("天", ""));
            if (day == 1) {
                mDaysRadioGroup.check(R.id.rb_1);
            } else if (day == 3) {
                mDaysRadioGroup.check(R.id.rb_3);
            } else if (day == 7) {
                mDaysRadioGroup.check(R.id.rb_7);
            } else if (day == 14) {
                mDaysRadioGroup.check(R.id.rb_14);
            } else if (day == 30) {
                mDaysRadioGroup.check(R.id.rb_30);
            } else if (day == 60) {
                mDaysRadioGroup.check(R.id.rb_60);
            } else {
                mDaysRadioGroup.clearCheck();
                mOtherDayEditText.setText(String.valueOf(day));
            }
        }
        // A non-empty route is looked up silently in the channel dictionary; the match checks a
        // radio button or fills the route label.
        if (!TextUtils.isEmpty(ways)) {
            showWaysDialog(ways, APPConst.CODE_MEDICINE_CHANNEL);
        }

        // The restored total can later be overwritten when the queued count request returns.
        mTotalEditText.setText(total);
        mDoctorEditText.setText(description);
    }

    /**
     * Three buttons share the submit path and differ only in tracking and destination. The others
     * open pickers, close the screen or request a fresh total.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back_prescribe || v.getId() == R.id.btn_back_search_medicine
                || v.getId() == R.id.btn_back_prescribe_detail) {

            // A non-empty custom day count overrides the preset selection.
            if (!TextUtils.isEmpty(mOtherDayEditText.getText().toString())) {
                mDaysStr = mOtherDayEditText.getText().toString().trim() + "天";
            }
            // mCountStr is rebuilt only when the per-dose field has text; the completeness check
            // also tests perCount, so an old mCountStr cannot pass alone.
            String perCount = mPerCountEditText.getText().toString().trim();
            if (!TextUtils.isEmpty(perCount)) {
                mCountStr = perCount + mMedicineUnitTextView.getText().toString();
            }

            mFrequencyStr = mFrequencyTextView.getText().toString().trim();
            mDoctorAdvice = mDoctorEditText.getText().toString().trim();
            mTotalCount = mTotalEditText.getText().toString().trim();

            String ways = mWayTextView.getText().toString().trim();
            if (!TextUtils.isEmpty(ways) && !"更多".equals(ways)) {
                mWaysStr = ways;
            }
            // Advice defaults to "按时服药", so empty advice never fails the completeness check.
            if (TextUtils.isEmpty(mDoctorAdvice)) {
                mDoctorAdvice = "按时服药";
            }
            // All seven values must be non-empty before the stock comparison runs.
            if (!TextUtils.isEmpty(mDaysStr)
                    && !TextUtils.isEmpty(mCountStr)
                    && !TextUtils.isEmpty(perCount)
                    && !TextUtils.isEmpty(mFrequencyStr)
                    && !TextUtils.isEmpty(mDoctorAdvice)
                    && !TextUtils.isEmpty(mWaysStr)
                    && !TextUtils.isEmpty(mTotalCount)) {
                // A total equal to the stock is accepted. With a quantity of 20.0, a total of "30"
                // is refused and "20" is committed.
                if (mMedicineQuantity == null || Double.parseDouble(mTotalCount) > mMedicineQuantity) {
                    //库存总量不足
                    if (mMedicineQuantity == null || mMedicineQuantity < 0) {
                        Toast.makeText(this,"查询药品库存报错请稍后重试",Toast.LENGTH_SHORT).show();
                    }
                    Toast.makeText(this,"此药库存不足",Toast.LENGTH_SHORT).show();
                } else {
                    //库存总量充足
                    mMedicineBean.medicine_id = mMedicineBean._id;
                    mMedicineBean.min_unit = "最小单位";
                    mMedicineBean.medicine_class = "1";
                    mMedicineBean.mDoctorAdvice = mDoctorAdvice;
                    mMedicineBean.advice = mDoctorAdvice;
                    mMedicineBean.mMedicineCount = mTotalCount;
                    // Joins the parts with spaces, for example "一次2片 " followed by the frequency
                    // name, " 口服" and " 7天".
                    mMedicineBean.mTakeDescription = "一次" + mCountStr + " " + mFrequencyStr + " " + mWaysStr + " " + mDaysStr;
                    mMedicineBean.use_medicine_day = mDaysStr;
                    // With a non-empty route this only looks it up, matching by code or by name,
                    // and writes the channel code and name on the UI thread later. The name is
                    // also set directly on the next line because that lookup finishes
                    // asynchronously.
                    showWaysDialog(mWaysStr, APPConst.CODE_MEDICINE_CHANNEL);
                    mMedicineBean.medicine_channel_name = mWaysStr;

                    /**
                     * 保存单位以及每次用量
                     */
                    if (TextUtils.isEmpty(mMedicineBean.package_unit_code)) {
                        mMedicineBean.unit_name = mMedicineBean.dose_unit_name;
                    } else {
                        mMedicineBean.unit_name = mMedicineBean.package_unit_name;
                    }
                    // The per-dose text is stored in both fields, so initData restores it
                    // whichever field it reads.
                    mMedicineBean.unit_amount = perCount;
                    mMedicineBean.dose = perCount;

                    if (isFromPrescribeDetail) {
                        TUIChatService.setMedicineBean(mMedicineBean);
                        TUIChatService.setPrescribePosition(prescribe_position);
                        TUIChatService.setMedicinePosition(position);
                    }

                    // A null western list is replaced by a new list. In modify mode the entry at
                    // position is replaced; otherwise the bean is appended. The traditional branch
                    // follows the same choice.
                    if ("western".equals(type)) {
                        List<MedicineDetailBean.DataBean.ResultBean> western_medicine_list = TUIChatService.getWesternMedicineList();
                        if (western_medicine_list == null)
                            western_medicine_list = new ArrayList<>();
                        if (isFromPrescriptionModify) {
                            western_medicine_list.set(position, mMedicineBean);
                        } else {
                            western_medicine_list.add(mMedicineBean);
                        }
                        TUIChatService.setWesternMedicineList(western_medicine_list);
                    } else if ("traditional".equals(type)) {
                        List<MedicineDetailBean.DataBean.ResultBean> traditional_medicine_list = TUIChatService.getTraditionMedicineList();
                        if (isFromPrescriptionModify) {
                            traditional_medicine_list.set(position, mMedicineBean);
                        } else {
                            traditional_medicine_list.add(mMedicineBean);
                        }
                        TUIChatService.setTraditionMedicineList(traditional_medicine_list);
                    }

                    //打点
                    if (v.getId() == R.id.btn_back_search_medicine) {
                        Map<String, Object> properties = new HashMap<>();
                        properties.put("$title", "开处方-西药详情");
                        properties.put("$url", "com.tencent.qcloud.tuikit.tuichat.reconsult.MedicineDetailActivity");
                        properties.put("$element_target_url", "com.tencent.qcloud.tuikit.tuichat.reconsult.SearchMedicineActivity");
                        properties.put("module", "按钮");
                        properties.put("$element_name", "继续开药");
                        if (TUIChatService.getOrderDetailBean() != null)
                            properties.put("$element_id", TUIChatService.getOrderDetailBean().data.consultation_no);
                        properties.put("$element_content", "继续开药");
                        properties.put("rank", 2);
                        AnalysysAgent.track(TUIChatService.getAppContext(), "btn_click", properties);

                        // Continuing to add medicine opens the search screen with the same
                        // medicine type.
                        Intent intent = new Intent(MedicineDetailActivity.this, SearchMedicineActivity.class);
                        intent.putExtra("medicine_type", type);
                        startActivity(intent);
                    } else if (v.getId() == R.id.btn_back_prescribe) {
                        //打点
                        Map<String, Object> properties = new HashMap<>();
                        properties.put("$title", "开处方-西药详情");
                        properties.put("$url", "com.tencent.qcloud.tuikit.tuichat.reconsult.MedicineDetailActivity");
                        properties.put("$element_target_url", "com.tencent.qcloud.tuikit.tuichat.reconsult.PrescriptionActivity");
                        properties.put("module", "按钮");
                        properties.put("$element_name", "确认返回病例");
                        if (TUIChatService.getOrderDetailBean() != null)
                            properties.put("$element_id", TUIChatService.getOrderDetailBean().data.consultation_no);
                        properties.put("$element_content", "确认返回病例");
                        properties.put("rank", 1);
                        AnalysysAgent.track(TUIChatService.getAppContext(), "btn_click", properties);

                        Intent intent = new Intent(MedicineDetailActivity.this, PrescriptionActivity.class);
                        startActivity(intent);
                    } else if (v.getId() == R.id.btn_back_prescribe_detail) {
                        Intent intent = new Intent(MedicineDetailActivity.this, PrescriptionActivity.class);
                        startActivity(intent);
                    }

                    // Runs for all three submit buttons once the lists are updated; refused or
                    // incomplete submits stay on the screen.
                    finish();
                }
            } else {
                Toast.makeText(this, "请检查数据是否填写完整", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.image_back) {
            finish();
        }  else if (v.getId() == R.id.ll_load_more) {
            // Passing null opens the route picker and clears the fixed route buttons.
            showWaysDialog(null, APPConst.CODE_MEDICINE_CHANNEL);
        } else if (v.getId() == R.id.rl_frequency) {
            showFrequencyDialog(null);
        } else if (v.getId() == R.id.ll_unit) {
            // Lists the two units built in initData.
            showUnitDialog(unit_name, unit_code);
        } else if (v.getId() == R.id.btn_get_medicine_count) {
            if (!TextUtils.isEmpty(mOtherDayEditText.getText().toString())) {
                mDaysStr = mOtherDayEditText.getText().toString().trim() + "天";
            }
            String perCount = mPerCountEditText.getText().toString().trim();

            String ways = mWayTextView.getText().toString().trim();
            if (!TextUtils.isEmpty(ways) && !"更多".equals(ways)) {
                mWaysStr = ways;
            }
            // mDaysStr is never null here because initData sets "1天", and a per-dose amount that
            // does not parse falls back to 1.
            String day = mDaysStr.replace("天", "");
            GetMedicineCountBean bean = new GetMedicineCountBean();
            bean.use_medicine_day = Integer.parseInt(day);
            try {
                bean.unit_amount = Double.parseDouble(perCount);
            } catch (Exception e) {
                bean.unit_amount = 1.0;
            }
            bean.package_amount = 0;
            bean.medicine_id = mMedicineBean._id;
            bean.dose_unit_code = mMedicineBean.dose_unit_code;
            bean.package_unit_code = mMedicineBean.package_unit_code;

            showWaysDialog(mWaysStr, APPConst.CODE_MEDICINE_CHANNEL);
            bean.frequency_days = mMedicineBean.frequency_days;
            bean.frequency_times = mMedicineBean.frequency_times;
            getMedicineCount(bean);
        }
        // Click tracking runs for every view handled here; failures are ignored.
        try {
            ASMProbeHelp.getInstance().trackViewOnClick(v, false);
        } catch (Throwable e) {

        }
    }

    /**
     * Four message codes, 1001 to 1004, all handled by mHandler; they must stay distinct.
     */
    private static final int MSG_LOAD_MEDICINE_QUANTITY_SUCCESS = 1004;
    private static final int MSG_LOAD_MEDICINE_QUANTITY_FAIL = 1003;

    /**
     * Posts the medicine code, department code and total unit code to the inventory endpoint. The
     * debug flag picks the test or production server, and each request carries a signature header
     * and a token. Both outcomes go to mHandler as a raw string, and parsing happens on the main
     * thread.
     */
    public void getMedicineInventory(MedicineDetailBean.DataBean.ResultBean bean) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, "", "正在查询药品库存");
        }
        String url;
        if (APPConst.isDebug) {
            url = APPConst.URL_TEST_SEVER + APPConst.URL_GET_PRESCRIPTION_MEDICINE_INVENTORY;
        } else {
            url = APPConst.URL_PRODUCT_SEVER + APPConst.URL_GET_PRESCRIPTION_MEDICINE_INVENTORY;
        }
        OkHttpClient okHttpClient = TUICore.getInterceptOkHttpClient();
        String sign = SignUtil.signHeader(url,"post");
        String token = SignUtil.getToken();

        // The object exists before any put, so it is never null afterwards. org.json drops a key
        // whose value is null, so a missing code is left out of the body.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("medicine_code", bean.medicine_code)
                    .put("dept_code", TUIChatService.getDepartment())
                    .put("total_unit_code", bean.total_unit_code);
        }catch (Exception e) {

        }
        String json = jsonObject.toString();
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .addHeader("sign", sign)
                .addHeader("token", token)
                .build();

        Call call = okHttpClient.newCall(request);
        // OkHttp calls these methods on a worker thread, so views are not touched here. The
        // no-argument Handler was created with the activity on the main thread, so its messages
        // run there.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("MedicineDetail","药品库存fail=="+e.toString());

                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("responseData",e.toString());
                msg.setData(data);
                msg.what = MSG_LOAD_MEDICINE_QUANTITY_FAIL;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once and passed on unparsed; the handler decides whether it
                // holds a quantity.
                String  str= response.body().string();
                Log.e("MedicineDetail","药品库存success==="+str);

                try {
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putString("responseData",str);
                    msg.setData(data);
                    msg.what = MSG_LOAD_MEDICINE_QUANTITY_SUCCESS;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Asks the server for the total quantity from days, per-dose amount, units and frequency. Only
     * replies with code 200 reach the handler. Network failures and parse errors are just logged,
     * so the total field keeps its old value.
     */
    private void getMedicineCount(GetMedicineCountBean bean) {
        String url;
        if (APPConst.isDebug) {
            url = APPConst.URL_TEST_SEVER + APPConst.URL_GET_PRESCRIPTION_MEDICINE_AMOUNT;
        } else {
            url = APPConst.URL_PRODUCT_SEVER + APPConst.URL_GET_PRESCRIPTION_MEDICINE_AMOUNT;
        }
        OkHttpClient okHttpClient = TUICore.getInterceptOkHttpClient();
        String sign = SignUtil.signHeader(url,"post");
        String token = SignUtil.getToken();

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("medicine_id", bean.medicine_id)
            .put("use_medicine_day", bean.use_medicine_day)
            .put("dose_unit_code", bean.dose_unit_code)
            .put("unit_amount", bean.unit_amount)
            .put("package_unit_code", bean.package_unit_code)
            .put("frequency_days", bean.frequency_days)
            .put("frequency_times", bean.frequency_times);
        }catch (Exception e) {

        }

        String json = jsonObject.toString();

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .addHeader("sign", sign)
                .addHeader("token", token)
                .build();

        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("MedicineDetail","获得系统总量失败=="+e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String  str= response.body().string();
                Log.e("MedicineDetail","获得系统总量成功=="+str);

                try {
                    Gson gson = new Gson();
                    GetMedicineCountResultBean resultBean = gson.fromJson(str, GetMedicineCountResultBean.class);
                    if (resultBean.code == 200) {
                        // The conversion rate is written from the worker thread before the message
                        // is sent.
                        mMedicineBean.dose_package_conversion_rate = resultBean.data.dose_package_conversion_rate;
                        Message msg = new Message();
                        msg.what = CODE_GET_COUNT_SUCCESS;
                        Bundle data = new Bundle();
                        data.putInt("medicine_amount", resultBean.data.medicine_amount);
                        msg.setData(data);
                        mHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    Log.e("MedicineDetail","Exception=1111="+e.toString());
                }
            }
        });
    }

    private String type;
    private static final int CODE_GET_COUNT_SUCCESS = 1001;
    private static final int CODE_GET_MEDICINE_SUM = 1002;
    /**
     * Receives all network results and the debounced recompute on the main thread, which keeps
     * view updates and the stock field off the worker threads.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A returned amount replaces whatever total the user typed.
            if (msg.what == CODE_GET_COUNT_SUCCESS) {
                int medicine_amount = msg.getData().getInt("medicine_amount");
                mTotalEditText.setText(medicine_amount + "");
            } else if (msg.what == MSG_LOAD_MEDICINE_QUANTITY_FAIL) {
                progressDialog.dismiss();
                String data = msg.getData().getString("responseData");
                mMedicineQuantity = -1.0;
                Toast.makeText(MedicineDetailActivity.this,"查询库存报错请稍后重试:" + data,Toast.LENGTH_SHORT).show();
            } else if (msg.what == MSG_LOAD_MEDICINE_QUANTITY_SUCCESS) {
                progressDialog.dismiss();
                Gson gson = new Gson();
                String data = msg.getData().getString("responseData");
                try {
                    GetMedicineQuantity quantity = gson.fromJson(data, GetMedicineQuantity.class);
                    String medicine_quantity = quantity.data.data.medicine_quantity;
                    if (TextUtils.isEmpty(medicine_quantity)) {
                        return;
                    }
                    mMedicineQuantity = Double.parseDouble(medicine_quantity);
                } catch (Exception e) {
                    Toast.makeText(MedicineDetailActivity.this,data,Toast.LENGTH_SHORT).show();
                }
            } else if (msg.what == CODE_GET_MEDICINE_SUM) {
                mHandler.removeMessages(CODE_GET_MEDICINE_SUM);
                if (!TextUtils.isEmpty(mOtherDayEditText.getText().toString())) {
                    mDaysStr = mOtherDayEditText.getText().toString().trim() + "天";
                }
                String perCount = mPerCountEditText.getText().toString().trim();

                String ways = mWayTextView.getText().toString().trim();
                if (!TextUtils.isEmpty(ways) && !"更多".equals(ways)) {
                    mWaysStr = ways;
                }
                // If both the custom field and the radio group are empty, mDaysStr still holds the
                // last preset, so day is rarely empty. For example, "7天" with a per-dose amount of
                // "2" sends 7 days and 2.0.
                String day = mDaysStr.replace("天", "");
                // Nothing is sent while the per-dose field is empty, which differs from the count
                // button.
                if (TextUtils.isEmpty(perCount) || TextUtils.isEmpty(day)) {
                    return;
                }
                GetMedicineCountBean bean = new GetMedicineCountBean();
                bean.use_medicine_day = Integer.parseInt(day);

                try {
                    bean.unit_amount = Double.parseDouble(perCount);
                } catch (Exception e) {
                    bean.unit_amount = 1.0;
                }
                bean.medicine_id = mMedicineBean._id;
                bean.dose_unit_code = mMedicineBean.dose_unit_code;
                bean.package_unit_code = mMedicineBean.package_unit_code;

                bean.frequency_days = mMedicineBean.frequency_days;
                bean.frequency_times = mMedicineBean.frequency_times;
                getMedicineCount(bean);
            }
        }
    };


    /**
     * Fetches the dictionary named by code. With an empty value it opens a picker filled from the
     * reply. With a value it stays hidden and applies the entry whose code, or else whose name,
     * equals that value. It returns the value it was given. Every call in this class passes the
     * medicine channel code.
     */
    private String showWaysDialog(String frequency_code,String code) {

        String[] str_data = new String[]{frequency_code};
        // A fresh dialog each call; it is shown only in the picker case.
        mSelecWayDialog = new BaseDialog(this, R.layout.dialog_fz_select_for_medicine);
        mSelecWayDialog.setCancelable(false);
        mSelecWayDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        //未传入默认值时弹出选择框，否则只回显默认值
        if (TextUtils.isEmpty(str_data[0])) {
            if (APPConst.CODE_MEDICINE_CHANNEL.equals(code)) {
                mWaysRadioGroup.clearCheck();
            }
            if (mSelecWayDialog != null)
                mSelecWayDialog.show();
        }
        ListView mSelectListView = mSelecWayDialog.findViewById(R.id.lv_select);
        String url;
        if (APPConst.isDebug) {
            url = APPConst.URL_TEST_SEVER + APPConst.URL_GET_COMMON_CONFIG_DATA_CONST;
        } else {
            url = APPConst.URL_PRODUCT_SEVER + APPConst.URL_GET_COMMON_CONFIG_DATA_CONST;
        }
        OkHttpClient okHttpClient = TUICore.getInterceptOkHttpClient();
        String sign = SignUtil.signHeader(url,"get");
        String token = SignUtil.getToken();

        // The query is appended after signing, so the signature covers the URL without it.
        url = url + "?code=" + code;
        MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
        Request request = new Request.Builder()
                .url(url)
                .addHeader("sign", sign)
                .addHeader("token", token)
                .build();

        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("MedicineDetail","公共字典数据失败=="+e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String  str= response.body().string();
                Gson gson = new Gson();
                CommonDataBean result = gson.fromJson(str, CommonDataBean.class);
                String[] tag = new String[0];
                String[] value = new String[0];
                for (int j = 0; j < result.data.size(); j++) {
                    tag = new String[result.data.get(j).data.size()];
                    value = new String[result.data.get(j).data.size()];
                    for (int i = 0; i < result.data.get(j).data.size(); i++) {
                        tag[i] = result.data.get(j).data.get(i).name;
                        // The silent path checks codes first and falls back to the displayed name,
                        // so a route can be passed as either.
                        if (!TextUtils.isEmpty(frequency_code)) {
                            if (result.data.get(j).data.get(i).code.equalsIgnoreCase(frequency_code)) {
                                final String default_name = result.data.get(j).data.get(i).name;
                                final String default_code = result.data.get(j).data.get(i).code;
                                // Views and the bean are updated on the UI thread because this
                                // callback runs on a worker thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (APPConst.CODE_FREQUENCY.equals(code)) {
                                            mMedicineBean.frequency_name = default_name;
                                            mMedicineBean.frequency_code = default_code;
                                            mFrequencyTextView.setText(default_name);
                                        } else if (APPConst.CODE_MEDICINE_CHANNEL.equals(code)) {
                                            mMedicineBean.medicine_channel_code = default_code;
                                            mMedicineBean.medicine_channel_name = default_name;

                                            // Known names check their radio button, whose listener
                                            // resets the label to "更多". Any other name clears the
                                            // buttons and shows the name, so submit reads it as
                                            // the route.
                                            if ("口服".equals(default_name)) {
                                                mWaysRadioGroup.check(R.id.rb_kf);
                                            } else if ("喷用".equals(default_name)) {
                                                mWaysRadioGroup.check(R.id.rb_hp);
                                            } else if ("含服".equals(default_name)) {
                                                mWaysRadioGroup.check(R.id.rb_hh);
                                            } else {
                                                mWaysRadioGroup.clearCheck();
                                                mWayTextView.setText(default_name);
                                            }
                                        }
                                    }
                                });
                            } else {
                                if (tag[i].equalsIgnoreCase(frequency_code)) {
                                    final String default_name = result.data.get(j).data.get(i).name;
                                    final String default_code = result.data.get(j).data.get(i).code;

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (APPConst.CODE_FREQUENCY.equals(code)) {
                                                mMedicineBean.frequency_name = default_name;
                                                mMedicineBean.frequency_code = default_code;
                                                mFrequencyTextView.setText(default_name);
                                            } else if (APPConst.CODE_MEDICINE_CHANNEL.equals(code)) {
                                                mMedicineBean.medicine_channel_code = default_code;
                                                mMedicineBean.medicine_channel_name = default_name;
                                                if ("口服".equals(default_name)) {
                                                    mWaysRadioGroup.check(R.id.rb_kf);
                                                } else if ("喷用".equals(default_name)) {
                                                    mWaysRadioGroup.check(R.id.rb_hp);
                                                } else if ("含服".equals(default_name)) {
                                                    mWaysRadioGroup.check(R.id.rb_hh);
                                                } else {
                                                    mWaysRadioGroup.clearCheck();
                                                    mWayTextView.setText(default_name);
                                                }
                                            }
                                        }
                                    });
                                    break;
                                }
                            }
                        }
                        value[i] = result.data.get(j).data.get(i).code;
                    }
                }

                final String[] finalData1 = tag;
                final String[] finalCode_data = value;
                // The picker list is filled only in the picker case; the silent path never touches
                // the dialog.
                if (TextUtils.isEmpty(frequency_code)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ArrayAdapter arrayAdapter = new ArrayAdapter(MedicineDetailActivity.this, android.R.layout.simple_list_item_1, finalData1);
                            mSelectListView.setAdapter(arrayAdapter);
                            mSelectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Log.e("MedicineDetail","点击选中=="+finalData1[position]);
                                    // A frequency pick is also published to TUIChatService; a
                                    // route pick only updates the label and the bean.
                                    if (APPConst.CODE_FREQUENCY.equals(code)) {
                                        CommonDataBean.DataBeanX bean = new CommonDataBean.DataBeanX();
                                        bean.code = finalCode_data[position];
                                        bean.name = finalData1[position];
                                        mMedicineBean.frequency_name = finalData1[position];
                                        mMedicineBean.frequency_code = finalCode_data[position];
                                        TUIChatService.setFrequencyBean(bean);
                                        mFrequencyTextView.setText(finalData1[position]);
                                    } else if (APPConst.CODE_MEDICINE_CHANNEL.equals(code)) {
                                        mWayTextView.setText(finalData1[position]);
                                        mMedicineBean.medicine_channel_code = finalCode_data[position];
                                        mMedicineBean.medicine_channel_name = finalData1[position];
                                    }
                                    mSelecWayDialog.dismiss();
                                    try {
                                        ASMProbeHelp.getInstance().trackListView(parent, view, position, false);
                                    } catch (Throwable e) {

                                    }
                                }
                            });
                        }
                    });
                }
            }
        });
        return str_data[0];
    }

    /**
     * Shows at once with the two unit names. Picking index 0 makes the dose unit active and clears
     * the package code. Picking index 1 stores the package code, which count requests and submit
     * then use. Either choice relabels the unit and queues a recompute.
     */
    private void showUnitDialog(String[] unit_name, String[] unit_code) {
        mSelectUnitDialog = new BaseDialog(this, R.layout.dialog_fz_select_for_medicine);
        mSelectUnitDialog.setCancelable(false);
        mSelectUnitDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        if (mSelectUnitDialog != null)
            mSelectUnitDialog.show();
        ListView mSelectUnitListView = mSelectUnitDialog.findViewById(R.id.lv_select);
        ArrayAdapter arrayAdapter = new ArrayAdapter(MedicineDetailActivity.this, android.R.layout.simple_list_item_1, unit_name);
        mSelectUnitListView.setAdapter(arrayAdapter);
        mSelectUnitListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mMedicineBean.unit_name = unit_name[position];
                if (position == 0) {
                    mMedicineBean.dose_unit_name = unit_name[position];
                    mMedicineBean.dose_unit_code = unit_code[position];
                    mMedicineBean.package_unit_code = "";
                } else {
                    mMedicineBean.package_unit_name = unit_name[position];
                    mMedicineBean.package_unit_code = unit_code[position];
                }
                mMedicineUnitTextView.setText(unit_name[position]);

                //删除未发送的
                mHandler.removeMessages(CODE_GET_MEDICINE_SUM);
                Message msg = new Message();
                msg.what = CODE_GET_MEDICINE_SUM;
                mHandler.sendMessageDelayed(msg, 200);

                mSelectUnitDialog.dismiss();
                try {
                    ASMProbeHelp.getInstance().trackListView(parent, view, position, false);
                } catch (Throwable e) {

                }
            }
        });
    }

    /**
     * The frequency list is requested as page 1 with page size 100; neither field changes in this
     * class.
     */
    private int page_size = 100;
    private int pageCur = 1;

    /**
     * Like showWaysDialog but for the frequency list, which also carries frequency_days and
     * frequency_times for the count requests. A silent match or a pick writes all four frequency
     * fields and queues a recompute.
     */
    private void showFrequencyDialog(String frequency_code) {
        mSelectDialog = new BaseDialog(this, R.layout.dialog_fz_select_for_medicine);
        mSelectDialog.setCancelable(false);
        mSelectDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The picker is shown only when no code is given; otherwise the dialog stays hidden.
        if (mSelectDialog != null && TextUtils.isEmpty(frequency_code))
            mSelectDialog.show();
        ListView mSelectListView = mSelectDialog.findViewById(R.id.lv_select);

        String url;
        if (APPConst.isDebug) {
            url = APPConst.URL_TEST_SEVER + APPConst.URL_GET_FREQUENCY_LIST;
        } else {
            url = APPConst.URL_PRODUCT_SEVER + APPConst.URL_GET_FREQUENCY_LIST;
        }
        OkHttpClient okHttpClient = TUICore.getInterceptOkHttpClient();
        String sign = SignUtil.signHeader(url,"get");
        String token = SignUtil.getToken();

        // As with the route lookup, the paging query is added after the signature is computed.
        url = url + "?pageSize=" +  page_size + "&pageCur=" + pageCur;
        MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

        Request request = new Request.Builder()
                .url(url)
                .addHeader("sign", sign)
                .addHeader("token", token)
                .build();

        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("MedicineDetail","获得频次列表失败=="+e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String  str= response.body().string();
                Log.e("MedicineDetail","获得频次列表成功=="+str);

                Gson gson = new Gson();
                FrequencyBean result = gson.fromJson(str, FrequencyBean.class);

                // Four parallel arrays share one index, so a picked position reads its name, code,
                // days and times from the same entry.
                final String[] finalData1 = new String[result.data.result.size()];
                final String[] finalCode_data = new String[result.data.result.size()];
                final String[] final_days1 = new String[result.data.result.size()];
                final String[] final_times1 = new String[result.data.result.size()];
                for (int i = 0; i < result.data.result.size(); i++) {
                    final_days1[i] = result.data.result.get(i).frequency_days;
                    final_times1[i] = result.data.result.get(i).frequency_times;
                    finalData1[i] = result.data.result.get(i).name;
                    finalCode_data[i] = result.data.result.get(i).code;

                    // Unlike the route lookup, matching here is by code only, and each match
                    // queues its own recompute.
                    if (!TextUtils.isEmpty(frequency_code)) {
                        if (result.data.result.get(i).code.equalsIgnoreCase(frequency_code)) {
                            final String default_name = result.data.result.get(i).name;
                            final String default_code = result.data.result.get(i).code;
                            final String default_days = result.data.result.get(i).frequency_days;
                            final String default_times = result.data.result.get(i).frequency_times;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mMedicineBean.frequency_days = default_days;
                                    mMedicineBean.frequency_times = default_times;
                                    mMedicineBean.frequency_name = default_name;
                                    mMedicineBean.frequency_code = default_code;

                                    //删除未发送的
                                    mHandler.removeMessages(CODE_GET_MEDICINE_SUM);
                                    Message msg = new Message();
                                    msg.what = CODE_GET_MEDICINE_SUM;
                                    mHandler.sendMessageDelayed(msg, 200);

                                    mFrequencyTextView.setText(default_name);
                                }
                            });
                        }
                    }
                }

                // The list and its click handler are installed only in the picker case.
                if (TextUtils.isEmpty(frequency_code)) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ArrayAdapter arrayAdapter = new ArrayAdapter(MedicineDetailActivity.this, android.R.layout.simple_list_item_1, finalData1);
                            mSelectListView.setAdapter(arrayAdapter);
                            mSelectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Days and times are stored together with name and code
                                    // because the count requests read them from the bean.
                                    mMedicineBean.frequency_times = final_times1[position];
                                    mMedicineBean.frequency_days = final_days1[position];
                                    mMedicineBean.frequency_name = finalData1[position];
                                    mMedicineBean.frequency_code = finalCode_data[position];
                                    mFrequencyTextView.setText(finalData1[position]);

                                    //删除未发送的
                                    mHandler.removeMessages(CODE_GET_MEDICINE_SUM);
                                    Message msg = new Message();
                                    msg.what = CODE_GET_MEDICINE_SUM;
                                    mHandler.sendMessageDelayed(msg, 200);

                                    mSelectDialog.dismiss();
                                    try {
                                        ASMProbeHelp.getInstance().trackListView(parent, view, position, false);
                                    } catch (Throwable e) {

                                    }
                                }
                            });
                        }
                    });
                }
            }
        });
    }
}
