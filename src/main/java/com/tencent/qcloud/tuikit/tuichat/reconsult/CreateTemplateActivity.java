/*
 * Builds a template from a prescription passed in the "prescribe_data" extra. The user types a
 * name and picks a template type and a share scope from list dialogs. Saving maps the picked
 * labels to numeric codes, stamps doctor data from TUIChatService onto the bean and posts it as
 * JSON with sign and token headers. The OkHttp callback hands the result to mHandler on the main
 * thread, which parses the reply and shows a success or failure toast.
 */
package com.tencent.qcloud.tuikit.tuichat.reconsult;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.analysys.allgro.plugin.ASMProbeHelp;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.util.APPConst;
import com.tencent.qcloud.tuicore.util.SignUtil;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.SaveTemplateBean;
import com.tencent.qcloud.tuikit.tuichat.bean.SubmitPrescribeDetailBean;
import com.tencent.qcloud.tuikit.tuichat.dialog.BaseDialog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CreateTemplateActivity extends BaseActivity{

    /** 分享类型 */
    private RelativeLayout mShareTypeLayout;

    /** 模板类型 */
    private RelativeLayout mTemplateTypeLayout;

    /** 模板编号 */
    private TextView mTemplateCodeTextView;

    /** 模板名称 */
    private EditText mTemplateNameEditText;

    /** 模板类型 */
    private TextView mTemplateTypeEditText;

    /** 分享类型 */
    private TextView mShareTypeEditText;

    /** 保存 */
    private Button mSaveButton;

    /**
     * Holds only the most recent dialog; each showTypeDialog call replaces it with a new one.
     */
    private Dialog mSelectDialog;

    /** 返回 */
    private LinearLayout mBackLayout;

    /**
     * Shared by the success and failure paths, so handleMessage tells them apart only by whether
     * data is present.
     */
    private final int CODE_MSG_SAVE_TEMPLATE = 1000;

    @Override
    protected int initLayout() {
        return R.layout.activity_fz_creat_template;
    }

    @Override
    protected void initView() {

        mShareTypeLayout = (RelativeLayout)findViewById(R.id.rl_share_type);
        mTemplateTypeLayout = (RelativeLayout)findViewById(R.id.rl_template_type);
        mTemplateCodeTextView = (TextView)findViewById(R.id.tv_template_code);
        mTemplateNameEditText = (EditText)findViewById(R.id.et_template_name);
        mTemplateTypeEditText = (TextView)findViewById(R.id.et_template_type);
        mShareTypeEditText = (TextView)findViewById(R.id.et_share_type);
        mSaveButton = (Button)findViewById(R.id.btn_save);

        /** 模板类型选择框 */
        mTemplateTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order matches the codes assigned on save: the first label becomes "1"
                // through the fourth becoming "4".
                String[] shareType = {"药品","检查","检验","诊疗"};
                showTypeDialog(mTemplateTypeEditText,shareType);

                try { ASMProbeHelp.getInstance().trackViewOnClick(v,false);  } catch (Throwable e) {}

            }
        });

        /** 分享类型选择框 */
        mShareTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order matches the share codes on save: the first label is "1", the second
                // "2", the third "3".
                String[] shareType = {"全院","科室","个人"};
                showTypeDialog(mShareTypeEditText,shareType);

                try { ASMProbeHelp.getInstance().trackViewOnClick(v,false);  } catch (Throwable e) {}

            }
        });

        /** 返回按钮 */
        mBackLayout = (LinearLayout)findViewById(R.id.image_back);
        mBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

                try { ASMProbeHelp.getInstance().trackViewOnClick(v,false);  } catch (Throwable e) {}

            }
        });
    }

    private void showTypeDialog(TextView mTextView,String[] data) {

        // A new dialog is built on every tap. Because it is not cancelable, picking an item is the
        // only way to close it.
        mSelectDialog = new BaseDialog(this, R.layout.dialog_fz_select_for_medicine);//dialog_fz_select_for_medicine为弹出框的布局
        mSelectDialog.setCancelable(false);

        mSelectDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        if (null != mSelectDialog) {
            mSelectDialog.show();
        }

        ListView list = mSelectDialog.findViewById(R.id.lv_select);//dialog_fz_select_for_medicine为弹出框的布局
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,data);  //创建适配器，step1
        list.setAdapter(adapter);//setAdapter，step2
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {//设置监听器
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The Thread is only used as a Runnable; no thread is started. Because item clicks
                // arrive on the UI thread, runOnUiThread runs it at once. position indexes data,
                // so the picked label goes into the TextView passed in.
                runOnUiThread(new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        mTextView.setText(data[position]);
                        mSelectDialog.dismiss();
                    }
                });

                try { ASMProbeHelp.getInstance().trackListView(parent, view, position, false);  } catch (Throwable e) {}

            }
        });

    }

    @Override
    protected void initData() {

        Intent intent = getIntent();
        // Read once; if the extra is absent, the save button does nothing beyond tracking.
        SubmitPrescribeDetailBean bean = (SubmitPrescribeDetailBean) intent.getSerializableExtra("prescribe_data");

        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(null != bean){
                    String templateName = mTemplateNameEditText.getText().toString().trim();
                    String templateType = mTemplateTypeEditText.getText().toString().trim();
                    String shareType = mShareTypeEditText.getText().toString().trim();
                    String shareType2 = "";
                    String templateType2 = "";

                    // Turns the shown share label into its code. For example, picking the second
                    // share option gives "2". Text that matches no label leaves the code empty.
                    if("个人".equals(shareType)){
                        shareType2="3";
                    }else if("科室".equals(shareType)){
                        shareType2="2";
                    }
                    if("全院".equals(shareType)){
                        shareType2="1";
                    }

                    // Template label to code in the same way; the third option gives "3".
                    if("药品".equals(templateType)){
                        templateType2="1";
                    }else if("检查".equals(templateType)){
                        templateType2="2";
                    }else if("检验".equals(templateType)){
                        templateType2="3";
                    }
                    if("诊疗".equals(templateType)){
                        templateType2="4";
                    }

                    /** 医生信息 */
                    String doctorName = TUIChatService.getDoctorName();
                    String doctorId = TUIChatService.getDoctorID();
                    String department = TUIChatService.getDepartment();

                    // Validation checks the displayed labels, not the mapped codes.
                    if(!TextUtils.isEmpty(templateName) && !TextUtils.isEmpty(templateType) && !TextUtils.isEmpty(shareType)){

                        // Overwrites fields on the bean from the intent itself, so the serialized
                        // JSON carries the doctor data and the form values.
                        bean.ca_image = "";
                        bean.doctor_name = doctorName;
                        bean.dept_code = department;
                        bean.template_name = templateName;
                        bean.template_type = templateType2;
                        bean.share_type = shareType2;

                        String json = JSON.toJSONString(bean);
                        Log.e("tpl_dev","保存模板json222=="+json);

                        /** 保存诊疗模板 */
                        saveTemplate(json);

                        // The request is asynchronous, so this screen closes before the reply
                        // arrives, and the result toast appears afterwards.
                        finish();
                    }else{
                        /** 内容有空 */
                        Toast.makeText(CreateTemplateActivity.this,"请检查数据是否填写完整！",Toast.LENGTH_SHORT).show();
                    }
                }

                try { ASMProbeHelp.getInstance().trackViewOnClick(view,false);  } catch (Throwable e) {}


            }
        });

    }

    /** 保存模板 */
    private void saveTemplate(String json) {

        String url;

        // APPConst.isDebug selects the test or production host; the path is the same in both
        // cases.
        if(APPConst.isDebug){
            url = APPConst.URL_TEST_SEVER + APPConst.URL_PRSCRIPTION_TEMPLATE;
        }else{
            url = APPConst.URL_PRODUCT_SEVER + APPConst.URL_PRSCRIPTION_TEMPLATE;
        }

        OkHttpClient okHttpClient = TUICore.getInterceptOkHttpClient();

        // The signature is computed from the full URL and the method, so it has to use the exact
        // URL passed to the request below.
        String sign = SignUtil.signHeader(url,"post");

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        String token = SignUtil.getToken();


        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .addHeader("sign",sign)
                .addHeader("token",token)
                .build();

        Call call = okHttpClient.newCall(request);
        // The callbacks run on an OkHttp worker thread, so neither touches views directly; both
        // post to mHandler.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is logged and reported through mHandler as a failed save.
                Log.e("tpl_dev","保存模板失败=="+e.toString());
                Message message = new Message();
                message.what = CODE_MSG_SAVE_TEMPLATE;
                mHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // The body can be read only once, and it is read here as text before being handed
                // off.
                String data = response.body().string();
                Log.e("tpl_dev","保存模板成功=="+data);

                // The reply travels in a Bundle under "save_template_data". The failure path sends
                // no data, so handleMessage then reads null.
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("save_template_data", data);
                message.setData(bundle);
                message.what = CODE_MSG_SAVE_TEMPLATE;
                mHandler.sendMessage(message);                            }
        });
    }

    /**
     * Built with the no-argument constructor while the activity is being created on the main
     * thread, so it binds to the main Looper and handleMessage can show toasts.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what){
                case CODE_MSG_SAVE_TEMPLATE:
                    // On the failure path this is null, and Gson returns null for null input, so
                    // the code falls to 0.
                    String json = msg.getData().getString("save_template_data");
                    SaveTemplateBean bean = null;
                    try {
                        // A reply that is not valid JSON throws a subclass of JsonParseException,
                        // which is caught here and leaves bean null.
                        bean = new Gson().fromJson(json,SaveTemplateBean.class);
                    } catch (JsonParseException e) {
                        Log.e("tpl_dev","保存模板解析失败=="+e.toString());
                    }
                    // Only a parsed code of 200 counts as success. A missing bean or missing code
                    // becomes 0, so {"code":200} shows success, while {"code":500}, a network
                    // failure or an unparsable reply shows failure.
                    int code = (bean == null || bean.code == null) ? 0 : bean.code;
                    if(code == 200){
                        Toast.makeText(CreateTemplateActivity.this,"保存成功",Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(CreateTemplateActivity.this,"保存失败",Toast.LENGTH_SHORT).show();
                    }
                    break;

                // No other message codes are sent to this handler.
                default:
                    break;
            }
        }
    };
}
