/*
 * Creates a quick-reply template (no extras) or edits one (extra "reply_detail_bean", the
 * ReplyDetailBean loaded by ReplyDetailActivity). The doctor fills the title, up to three text
 * segments, a label, a disease and the range (个人/科室/全院 = template_type 1/2/3). Create POSTs
 * a CreateReplyRequestBean to URL_QUICK_REPLY_TEMPLATE; edit PUTs it to URL_QUICK_REPLY_TEMPLATE/{_id}.
 * Both count code 200 in the body as success. After an edit the detail screen is opened again
 * (CLEAR_TOP), so it reloads the changed template.
 */
package com.tencent.qcloud.tuikit.tuichat.kjhf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.analysys.allgro.plugin.ASMProbeHelp;
import com.google.gson.Gson;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.util.APPConst;
import com.tencent.qcloud.tuicore.util.SignUtil;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.OrderDetailBean;
import com.tencent.qcloud.tuikit.tuichat.kjhf.bean.CreateReplyRequestBean;
import com.tencent.qcloud.tuikit.tuichat.kjhf.bean.CreateReplyResponseBean;
import com.tencent.qcloud.tuikit.tuichat.kjhf.bean.ReplyDetailBean;
import com.tencent.qcloud.tuikit.tuichat.kjhf.bean.UpdateTemplateBean;
import com.tencent.qcloud.tuikit.tuichat.reconsult.BaseActivity;
import com.tencent.qcloud.tuikit.tuichat.util.ActivityCollector;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CreateReplyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Values of Message.what that tell mHandler whether the save succeeded; both carry the text to
     * show under the key msg.
     */
    private static final int CODE_SAVE_SUCCESS = 100;
    private static final int CODE_SAVE_FAIL = 101;

    private LinearLayout mBackLayout;
    private TextView mTitleTextView;
    private EditText mTemplateTitleEditText, mTemplateOneEditText, mTemplateTwoEditText,
            mTemplateThreeEditText, mLabelEditText, mDiseaseEditText;
    private RadioGroup mTemplateTypeGroup;
    private Button mSaveButton;

    /** The template being edited; null when creating. */
    private ReplyDetailBean.DataBean mEditData;
    /**
     * True from just before the request is enqueued until mHandler handles its result, success or
     * failure; saveTemplate returns early while it is set, so repeated taps on save send a single
     * request.
     */
    private boolean isSaving = false;

    @Override
    protected int initLayout() {
        return R.layout.activity_create_reply;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
    }

    @Override
    protected void initView() {
        // initData sets the text and the checked range of these views, so it needs these lookups
        // done first.
        mBackLayout = findViewById(R.id.image_back);
        mTitleTextView = findViewById(R.id.tv_title);
        mTemplateTitleEditText = findViewById(R.id.et_template_title);
        mTemplateOneEditText = findViewById(R.id.et_template_i);
        mTemplateTwoEditText = findViewById(R.id.et_template_ii);
        mTemplateThreeEditText = findViewById(R.id.et_template_iii);
        mLabelEditText = findViewById(R.id.et_label);
        mDiseaseEditText = findViewById(R.id.et_disease);
        mTemplateTypeGroup = findViewById(R.id.rg_template_type);
        mSaveButton = findViewById(R.id.btn_save);
        mBackLayout.setOnClickListener(this);
        mSaveButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Without the extra, or with a bean whose data is null, the screen stays in create mode
        // with empty fields and the personal range checked.
        ReplyDetailBean detailBean = (ReplyDetailBean) getIntent().getSerializableExtra("reply_detail_bean");
        mEditData = detailBean == null ? null : detailBean.data;
        if (mEditData == null) {
            mTitleTextView.setText("新建快捷回复");
            mTemplateTypeGroup.check(R.id.rb_personal);
            return;
        }
        mTitleTextView.setText("编辑快捷回复");
        mTemplateTitleEditText.setText(mEditData.title);
        mTemplateOneEditText.setText(mEditData.template1);
        mTemplateTwoEditText.setText(mEditData.template2);
        mTemplateThreeEditText.setText(mEditData.template3);
        mLabelEditText.setText(mEditData.label);
        mDiseaseEditText.setText(mEditData.disease_name);
        // Maps the stored range to its button: null or any value other than 2 and 3 falls back to
        // personal, while for example 2 checks rb_keshi.
        int type = mEditData.template_type == null ? 1 : mEditData.template_type;
        mTemplateTypeGroup.check(type == 3 ? R.id.rb_hospital : type == 2 ? R.id.rb_keshi : R.id.rb_personal);
    }

    /**
     * Handles back and save, then reports the click to the analytics probe; any Throwable from the
     * probe is swallowed, so tracking cannot break the click.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_back) {
            finish();
        } else if (v.getId() == R.id.btn_save) {
            saveTemplate();
        }
        try {
            ASMProbeHelp.getInstance().trackViewOnClick(v, false);
        } catch (Throwable e) {
        }
    }

    /**
     * Checks the form, builds the request from the trimmed fields and sends it asynchronously; the
     * result comes back through post and mHandler. Only the title and the first segment are
     * required; the other fields may be empty strings.
     */
    private void saveTemplate() {
        String title = mTemplateTitleEditText.getText().toString().trim();
        String templateOne = mTemplateOneEditText.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            Toast.makeText(this, "请填写模板标题", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(templateOne)) {
            Toast.makeText(this, "请填写模板内容", Toast.LENGTH_SHORT).show();
            return;
        }
        // The busy check comes after validation, so empty fields still show their toast while a
        // save is running.
        if (isSaving) {
            return;
        }
        CreateReplyRequestBean request = new CreateReplyRequestBean();
        request.title = title;
        request.template1 = templateOne;
        request.template2 = mTemplateTwoEditText.getText().toString().trim();
        request.template3 = mTemplateThreeEditText.getText().toString().trim();
        request.label = mLabelEditText.getText().toString().trim();
        request.disease_name = mDiseaseEditText.getText().toString().trim();
        // The disease is typed, not picked; an unchanged name keeps the code it had.
        if (mEditData != null && TextUtils.equals(request.disease_name, mEditData.disease_name)) {
            request.disease_code = mEditData.disease_code;
        }
        int checked = mTemplateTypeGroup.getCheckedRadioButtonId();
        // Reverse of the mapping in initData; with no button checked (id -1) the range is sent as
        // 1, personal.
        request.template_type = checked == R.id.rb_hospital ? 3 : checked == R.id.rb_keshi ? 2 : 1;
        request.org_code = APPConst.ORG_CODE;
        request.org_name = TUIChatService.getOrgName();
        request.clinic_code = TUIChatService.getClinicCode();
        // The clinic name comes from the current order's doctor info when all of it is present;
        // otherwise it stays null.
        OrderDetailBean order = TUIChatService.getOrderDetailBean();
        if (order != null && order.data != null && order.data.doctor_info != null) {
            request.clinic_name = order.data.doctor_info.clinic_name;
        }

        String url = (APPConst.isDebug ? APPConst.URL_TEST_SEVER : APPConst.URL_PRODUCT_SEVER) + APPConst.URL_QUICK_REPLY_TEMPLATE;
        // Decided once here and captured by the callback, which parses the reply with the bean
        // that matches the method.
        boolean isEdit = mEditData != null;
        if (isEdit) {
            url = url + "/" + mEditData._id;
        }
        // Signed over the full URL (with the id when editing) and the method name.
        String sign = SignUtil.signHeader(url, isEdit ? "put" : "post");
        // Fields left null, such as disease_code on create or after the disease name changed, are
        // left out of the JSON, as Gson drops nulls by default.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(request));
        Request.Builder builder = new Request.Builder().url(url).addHeader("sign", sign).addHeader("token", SignUtil.getToken());
        Request httpRequest = isEdit ? builder.put(body).build() : builder.post(body).build();
        isSaving = true;
        TUICore.getInterceptOkHttpClient().newCall(httpRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                post(CODE_SAVE_FAIL, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read as text; success is decided only by the code field inside
                // it, not by the HTTP status.
                String result = response.body().string();
                Log.e("CreateReply", "保存模板==" + result);
                Integer code = null;
                String msg = null;
                // A body that fails to parse, or parses to null, throws here and is reported as a
                // failure with the generic message. For example {"code":200,"msg":""} succeeds
                // and, its msg being empty, shows the default success toast.
                try {
                    if (isEdit) {
                        UpdateTemplateBean bean = new Gson().fromJson(result, UpdateTemplateBean.class);
                        code = bean.code;
                        msg = bean.msg;
                    } else {
                        CreateReplyResponseBean bean = new Gson().fromJson(result, CreateReplyResponseBean.class);
                        code = bean.code;
                        msg = bean.msg;
                    }
                } catch (Exception e) {
                    msg = "保存失败";
                }
                post(code != null && code == 200 ? CODE_SAVE_SUCCESS : CODE_SAVE_FAIL, msg);
            }
        });
    }

    /**
     * Hands a result from the OkHttp callback thread to mHandler, which does the UI work.
     */
    private void post(int what, String text) {
        Message message = new Message();
        Bundle data = new Bundle();
        data.putString("msg", text);
        message.setData(data);
        message.what = what;
        mHandler.sendMessage(message);
    }

    /**
     * Created by a field initializer while the activity is built, so it runs on the main thread's
     * looper. isSaving is cleared first, so a failed save can be retried.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            isSaving = false;
            String text = msg.getData().getString("msg");
            if (msg.what == CODE_SAVE_SUCCESS) {
                Toast.makeText(CreateReplyActivity.this, TextUtils.isEmpty(text) ? "保存成功" : text, Toast.LENGTH_SHORT).show();
                if (mEditData != null) {
                    // The detail screen loads its template only when created, so it is restarted.
                    Intent intent = new Intent(CreateReplyActivity.this, ReplyDetailActivity.class);
                    intent.putExtra("_id", mEditData._id);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                // Finishes in both modes; in create mode the screen simply closes.
                finish();
            } else {
                // On failure the screen stays open with the form intact, showing the server's
                // message or, if there is none, the default; for a network error the text is the
                // exception's description.
                Toast.makeText(CreateReplyActivity.this, TextUtils.isEmpty(text) ? "保存失败" : text, Toast.LENGTH_SHORT).show();
            }
        }
    };
}
