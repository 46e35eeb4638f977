/*
 * Shows the detail of one quick-reply template. It loads the template by the id passed in the
 * launching Intent and lets the user pick any of up to three text segments to use. The user can
 * also collect or uncollect the template and, if they created it, edit or delete it. Every request
 * runs asynchronously through the shared OkHttp client with sign and token headers. The callbacks
 * never touch views; they pack the raw response or an error text into a Message for mHandler,
 * which parses it again on the main thread and updates the views and the shared fields bean and
 * isCollected. Delete, uncollect and edit all rely on bean having been filled by a successful
 * detail load.
 */
package com.tencent.qcloud.tuikit.tuichat.kjhf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.analysys.allgro.plugin.ASMProbeHelp;
import com.google.gson.Gson;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.util.APPConst;
import com.tencent.qcloud.tuicore.util.SignUtil;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.dialog.BaseDialog;
import com.tencent.qcloud.tuikit.tuichat.kjhf.bean.CollectResponseBean;
import com.tencent.qcloud.tuikit.tuichat.kjhf.bean.DeleteTemplateBean;
import com.tencent.qcloud.tuikit.tuichat.kjhf.bean.ReplyDetailBean;
import com.tencent.qcloud.tuikit.tuichat.reconsult.BaseActivity;
import com.tencent.qcloud.tuikit.tuichat.util.ActivityCollector;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * Screen controller whose layout comes from initLayout and whose views and first request are set
 * up in the initView and initData hooks of BaseActivity. It is the single click listener for every
 * tappable view in its own layout.
 */
public class ReplyDetailActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout mBackLayout, mCollectLayout;
    private ImageView mCollectImageView;
    private TextView mTitleTextView, mTemplateTitleTextView, mCollectTextView, mTemplateOneTextView, mTemplateTwoTextView, mTemplateThreeTextView, mUseTextView, mDeleteButton;
    /**
     * Template id read from the "_id" Intent extra. It forms the path of the detail and delete
     * URLs and the body of the collect request. getStringExtra replaces the empty default with
     * null if the extra is missing.
     */
    private String _id = "";
    /**
     * Text handed to TUIChatService when "use" is tapped, built by appending the selected segments
     * in the order one, two, three.
     */
    private String mTemplateContent = "";
    /**
     * Local mirror of the server's collect state. It is set from the detail response, flipped only
     * on CODE_COLLECT_SUCCESS, and decides whether a tap on the collect area collects or
     * uncollects.
     */
    private boolean isCollected = false;
    /**
     * Selection flags for the three segments, toggled by taps. They drive both the segment styling
     * and the enabled look of the use button.
     */
    private boolean isTemplateOneSelected = false;
    private boolean isTemplateTwoSelected = false;
    private boolean isTemplateThreeSelected = false;

    /**
     * Parsed detail response. It is null until the first successful load, or after a failed parse
     * in mHandler. Edit passes it on, and uncollect reads the collect record id from it.
     */
    private ReplyDetailBean bean;
    /**
     * Menu with delete, edit and cancel; it is created again on every tap of the delete button.
     */
    private PopupWindow popupWindow;
    /**
     * Delete confirmation dialog; the popup is dismissed together with it.
     */
    private Dialog mDeleteDialog;

    /**
     * Values for Message.what, sent from the OkHttp callbacks to mHandler. Collect and uncollect
     * share the same success and fail codes, so the handler tells them apart only through
     * isCollected.
     */
    private final int CODE_GET_DATA_SUCCESS = 100;
    private final int CODE_COLLECT_SUCCESS = 101;
    private final int CODE_COLLECT_FAIL = 102;
    private final int CODE_DELETE_FAIL = 103;
    private final int CODE_DELETE_SUCCESS = 104;

    @Override
    protected int initLayout() {
        return R.layout.activity_kjhf_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this screen so that ActivityCollector.finishAll in the use branch also closes
        // it along with the other registered screens.
        ActivityCollector.addActivity(this);
    }

    @Override
    protected void initView() {
        // This button opens the delete/edit/cancel popup rather than deleting at once. Its
        // visibility is set after the detail loads, according to is_self_create.
        mDeleteButton = findViewById(R.id.btn_delete_edit_reply_template);
        mDeleteButton.setOnClickListener(this);

        mCollectImageView = findViewById(R.id.image_collect);
        mCollectTextView = findViewById(R.id.tv_collect_des);

        mTemplateTitleTextView = findViewById(R.id.tv_template_title);
        mTitleTextView = findViewById(R.id.tv_title);
        mTemplateOneTextView = findViewById(R.id.tv_template_i);
        mTemplateTwoTextView = findViewById(R.id.tv_template_ii);
        mTemplateThreeTextView = findViewById(R.id.tv_template_iii);
        mUseTextView = findViewById(R.id.tv_use);

        mBackLayout = findViewById(R.id.image_back);
        mCollectLayout = findViewById(R.id.ll_collect);

        // All views share onClick, which dispatches on the view id.
        mUseTextView.setOnClickListener(this);
        mBackLayout.setOnClickListener(this);
        mCollectLayout.setOnClickListener(this);
        mTemplateOneTextView.setOnClickListener(this);
        mTemplateTwoTextView.setOnClickListener(this);
        mTemplateThreeTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_delete_edit_reply_template) {
            // The menu opens only after the detail has loaded and only for the creator. Before
            // loading, bean is null and the tap is ignored.
            if (bean != null && bean.data.is_self_create) {
                showPopWindow();
            }
        } else if (v.getId() == R.id.tv_use) {
            // Segment text is read from the views rather than from bean, so it matches what the
            // handler last placed on screen.
            String tempOneContent = mTemplateOneTextView.getText().toString();
            String tempTwoContent = mTemplateTwoTextView.getText().toString();
            String tempThreeContent = mTemplateThreeTextView.getText().toString();
            // Selected segments are joined with no separator. Example: with segments one and three
            // selected and texts "A" and "C", mTemplateContent becomes "AC".
            if (isTemplateOneSelected) {
                if (!TextUtils.isEmpty(tempOneContent)) {
                    mTemplateContent = mTemplateContent + tempOneContent;
                }
            }
            if (isTemplateTwoSelected) {
                if (!TextUtils.isEmpty(tempTwoContent)) {
                    mTemplateContent = mTemplateContent + tempTwoContent;
                }
            }
            if (isTemplateThreeSelected) {
                if (!TextUtils.isEmpty(tempThreeContent)) {
                    mTemplateContent = mTemplateContent + tempThreeContent;
                }
            }
            // The check uses the flags, not the text, so a selected segment with empty text still
            // counts as a choice and lets the content be handed over.
            if (!isTemplateOneSelected && !isTemplateTwoSelected && !isTemplateThreeSelected){
                Toast.makeText(this, "请至少选择一个模板使用！", Toast.LENGTH_SHORT).show();
            }else {
                // Passes the joined text to TUIChatService, then closes every registered activity,
                // this one included, so the user returns to the screen that reads that content.
                TUIChatService.setTemplateContent(mTemplateContent);
                ActivityCollector.finishAll();
            }
        } else if (v.getId() == R.id.image_back) {
            this.finish();
        } else if (v.getId() == R.id.ll_collect) {
            // The request is chosen from the local flag: collected means a DELETE of the collect
            // record, otherwise a POST that creates one.
            if (isCollected) {
                unCollectReplyTemplate();
            } else {
                collectReplyTemplate();
            }
        } else if (v.getId() == R.id.tv_template_i){
            // The styling uses the state before the flip: an already selected segment goes back to
            // gray, an unselected one turns white on blue. The flag is then inverted and the use
            // button restyled.
            if (isTemplateOneSelected){
                mTemplateOneTextView.setTextColor(getResources().getColor(R.color.bg_gray_5));
                mTemplateOneTextView.setBackgroundColor(getResources().getColor(R.color.bg_gray_1));
            }else {
                mTemplateOneTextView.setTextColor(getResources().getColor(R.color.white));
                mTemplateOneTextView.setBackgroundColor(getResources().getColor(R.color.text_blue));
            }
            isTemplateOneSelected = !isTemplateOneSelected;
            updateUseButton();
        }else if (v.getId() == R.id.tv_template_ii){
            // Same toggle as segment one, applied to segment two.
            if (isTemplateTwoSelected){
                mTemplateTwoTextView.setTextColor(getResources().getColor(R.color.bg_gray_5));
                mTemplateTwoTextView.setBackgroundColor(getResources().getColor(R.color.bg_gray_1));
            }else {
                mTemplateTwoTextView.setTextColor(getResources().getColor(R.color.white));
                mTemplateTwoTextView.setBackgroundColor(getResources().getColor(R.color.text_blue));
            }
            isTemplateTwoSelected = !isTemplateTwoSelected;
            updateUseButton();
        }else if (v.getId() == R.id.tv_template_iii){
            // Same toggle as segment one, applied to segment three.
            if (isTemplateThreeSelected){
                mTemplateThreeTextView.setTextColor(getResources().getColor(R.color.bg_gray_5));
                mTemplateThreeTextView.setBackgroundColor(getResources().getColor(R.color.bg_gray_1));
            }else {
                mTemplateThreeTextView.setTextColor(getResources().getColor(R.color.white));
                mTemplateThreeTextView.setBackgroundColor(getResources().getColor(R.color.text_blue));
            }
            isTemplateThreeSelected = !isTemplateThreeSelected;
            updateUseButton();
        }
        // Click tracking for analytics. Any Throwable is swallowed so that tracking can never
        // interrupt the click handling above.
        try {
            ASMProbeHelp.getInstance().trackViewOnClick(v, false);
        } catch (Throwable e) {
        }
    }

    /**
     * Only the look of the use button changes: blue when at least one flag is set, gray otherwise.
     * Taps on it are still handled in onClick either way.
     */
    private void updateUseButton(){
        if (isTemplateOneSelected || isTemplateTwoSelected || isTemplateThreeSelected){
            mUseTextView.setTextColor(getResources().getColor(R.color.white));
            mUseTextView.setBackgroundColor(getResources().getColor(R.color.text_blue));
        }else {
            mUseTextView.setTextColor(getResources().getColor(R.color.bg_gray_5));
            mUseTextView.setBackgroundColor(getResources().getColor(R.color.bg_gray_1));
        }
    }

    private void showPopWindow() {
        // A fresh PopupWindow is built on each call and the field is reassigned. The delete
        // dialog's buttons later dismiss whichever instance the field holds.
        popupWindow = new PopupWindow();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_kjhf_popwindow, null);
        popupWindow.setContentView(view);
        LinearLayout mDeleteTemplateLayout = view.findViewById(R.id.ll_delete_template);
        LinearLayout mEditTemplateLayout = view.findViewById(R.id.ll_edit_template);
        LinearLayout mCancelLayout = view.findViewById(R.id.ll_cancel);
        // Delete leaves the popup open behind the confirmation dialog; the dialog's own buttons
        // dismiss both.
        mDeleteTemplateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(v, false);
                } catch (Throwable e) {
                }
            }
        });
        mEditTemplateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the loaded bean to CreateReplyActivity under the key "reply_detail_bean";
                // this putExtra overload needs ReplyDetailBean to be Serializable or Parcelable.
                Intent intent = new Intent(ReplyDetailActivity.this, CreateReplyActivity.class);
                intent.putExtra("reply_detail_bean", bean);
                startActivity(intent);
                popupWindow.dismiss();
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(v, false);
                } catch (Throwable e) {
                }
            }
        });
        mCancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(v, false);
                } catch (Throwable e) {
                }
            }
        });
        // MATCH_PARENT on both axes makes the popup cover the whole window. It is anchored to the
        // bottom of the content view with a y offset of 10.
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.showAtLocation((View) findViewById(android.R.id.content), Gravity.BOTTOM, 0, 10);
    }

    @Override
    protected void initData() {
        // Reads the template id and starts the only detail request. Every later action depends on
        // its result reaching mHandler.
        Intent intent = getIntent();
        _id = intent.getStringExtra("_id");
        getReplyDetail(_id);
    }

    /**
     * Sends a DELETE to the template URL plus "/" and the id. On a server code of 204 it posts
     * CODE_DELETE_SUCCESS with the raw body; otherwise, or on an I/O failure, it posts
     * CODE_DELETE_FAIL with an error text.
     */
    private void deleteReplyTemplate() {
        String url;
        // The debug flag picks the test or the production server base. The same choice is repeated
        // in every request method.
        if (APPConst.isDebug) {
            url = APPConst.URL_TEST_SEVER + APPConst.URL_QUICK_REPLY_TEMPLATE;
        } else {
            url = APPConst.URL_PRODUCT_SEVER + APPConst.URL_QUICK_REPLY_TEMPLATE;
        }
        OkHttpClient okHttpClient = TUICore.getInterceptOkHttpClient();
        // The id must be appended before signHeader, because the signature covers the full URL
        // together with the method name.
        url = url + "/" + _id;
        String sign = SignUtil.signHeader(url, "delete");
        String token = SignUtil.getToken();
        Request request = new Request.Builder().url(url).delete().addHeader("sign", sign).addHeader("token", token).build();
        Call call = okHttpClient.newCall(request);
        // OkHttp runs these callbacks on a background thread, so results are forwarded to mHandler
        // instead of touching views here.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                Message message = new Message();
                Bundle data = new Bundle();
                data.putString("errorData", e.toString());
                message.setData(data);
                message.what = CODE_DELETE_FAIL;
                mHandler.sendMessage(message);
                Log.e("lzh", "删除模板失败==" + e.toString());
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                // The response body can be read only once, so it is kept as a string for both
                // parsing and forwarding.
                String responseResult = response.body().string();
                Gson gson = new Gson();
                Log.e("lzh", "删除模板成功==" + responseResult);
                // If parsing throws, nothing is posted and the screen stays as it is.
                try {
                    DeleteTemplateBean bean = gson.fromJson(responseResult, DeleteTemplateBean.class);
                    Message message = new Message();
                    Bundle data = new Bundle();
                    // Success is judged by the code field in the JSON body, which must equal 204
                    // here. Any other code sends the server's msg as the error text.
                    if (bean.code == 204) {
                        data.putString("responseData", responseResult);
                        message.setData(data);
                        message.what = CODE_DELETE_SUCCESS;
                    } else {
                        data.putString("errorData", bean.msg);
                        message.setData(data);
                        message.what = CODE_DELETE_FAIL;
                    }
                    mHandler.sendMessage(message);
                } catch (Exception e) {
                    Message message = new Message();
                    Bundle data = new Bundle();
                    data.putString("errorData", e.toString());
                    message.setData(data);
                    message.what = CODE_DELETE_FAIL;
                    mHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Creates a collect record by POSTing the template id as JSON. The URL is signed without an id
     * suffix, using "post". A code of 200 in the body counts as success.
     */
    private void collectReplyTemplate() {
        String url;
        if (APPConst.isDebug) {
            url = APPConst.URL_TEST_SEVER + APPConst.URL_COLLECT_REPLY_TEMPLATE;
        } else {
            url = APPConst.URL_PRODUCT_SEVER + APPConst.URL_COLLECT_REPLY_TEMPLATE;
        }


        OkHttpClient okHttpClient = TUICore.getInterceptOkHttpClient();
        String sign = SignUtil.signHeader(url, "post");
        String token = SignUtil.getToken();
        TUIChatService.getDoctorID();

        JSONObject object = null;
        // If _id is null, JSONObject.put drops the key, so the body becomes "{}".
        try {
            object = new JSONObject();
            object.put("quick_reply_template_id", _id);
        } catch (Exception e) {
        }
        String json = object.toString();
        // The JSON string is sent as the body with a UTF-8 JSON content type; the server reply is
        // parsed into CollectResponseBean.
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
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                Message message = new Message();
                Bundle data = new Bundle();
                data.putString("errorData", e.toString());
                message.setData(data);
                message.what = CODE_COLLECT_FAIL;
                mHandler.sendMessage(message);
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                String responseResult = response.body().string();
                Gson gson = new Gson();
                Log.e("lzh", "收藏成功==" + responseResult);
                try {
                    CollectResponseBean collectResponseBean = gson.fromJson(responseResult, CollectResponseBean.class);
                    Message message = new Message();
                    Bundle data = new Bundle();
                    // Only code 200 counts as a collect success. Any other code sends the server
                    // msg to the shared fail toast.
                    if (collectResponseBean.code == 200) {
                        data.putString("responseData", responseResult);
                        message.setData(data);
                        message.what = CODE_COLLECT_SUCCESS;
                    } else {
                        data.putString("errorData", collectResponseBean.msg);
                        message.setData(data);
                        message.what = CODE_COLLECT_FAIL;
                    }
                    mHandler.sendMessage(message);
                } catch (Exception e) {
                    Message message = new Message();
                    Bundle data = new Bundle();
                    data.putString("errorData", e.toString());
                    message.setData(data);
                    message.what = CODE_COLLECT_FAIL;
                    mHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Removes the collect record with a DELETE to the collect URL plus the record id stored in
     * bean, not the template id. It is only reached when isCollected is true, which is set from a
     * loaded bean.
     */
    private void unCollectReplyTemplate() {
        String url;
        if (APPConst.isDebug) {
            url = APPConst.URL_TEST_SEVER + APPConst.URL_COLLECT_REPLY_TEMPLATE;
        } else {
            url = APPConst.URL_PRODUCT_SEVER + APPConst.URL_COLLECT_REPLY_TEMPLATE;
        }
        OkHttpClient okHttpClient = TUICore.getInterceptOkHttpClient();
        // The record id comes either from the detail response or from the _id returned by the last
        // collect success in mHandler.
        url = url + "/" + bean.data.quick_reply_tem_collect_id;
        Log.e("lzh", "取消修改模板URL==" + url);
        String sign = SignUtil.signHeader(url, "delete");
        String token = SignUtil.getToken();
        TUIChatService.getDoctorID();
        Request request = new Request.Builder()
                .url(url)
                .delete()
                .addHeader("sign", sign)
                .addHeader("token", token)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                Message message = new Message();
                Bundle data = new Bundle();
                data.putString("errorData", e.toString());
                message.setData(data);
                message.what = CODE_COLLECT_FAIL;
                mHandler.sendMessage(message);
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                String responseResult = response.body().string();
                Gson gson = new Gson();
                Log.e("lzh", "取消收藏模板成功==" + responseResult);
                try {
                    CollectResponseBean collectResponseBean = gson.fromJson(responseResult, CollectResponseBean.class);
                    Message message = new Message();
                    Bundle data = new Bundle();
                    // Uncollect treats 201 as success and reuses CODE_COLLECT_SUCCESS, so the
                    // handler flips the state the same way as after a collect.
                    if (collectResponseBean.code == 201) {
                        data.putString("responseData", responseResult);
                        message.setData(data);
                        message.what = CODE_COLLECT_SUCCESS;
                    } else {
                        data.putString("errorData", collectResponseBean.msg);
                        message.setData(data);
                        message.what = CODE_COLLECT_FAIL;
                    }
                    mHandler.sendMessage(message);
                } catch (Exception e) {
                    Message message = new Message();
                    Bundle data = new Bundle();
                    data.putString("errorData", e.toString());
                    message.setData(data);
                    message.what = CODE_COLLECT_FAIL;
                    mHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Fetches the template with a GET to the template URL plus "/" and the id. Failures and
     * non-200 codes are only logged, so the views keep their layout defaults and bean stays null.
     */
    private void getReplyDetail(final String id) {
        String url;
        if (APPConst.isDebug) {
            url = APPConst.URL_TEST_SEVER + APPConst.URL_QUICK_REPLY_TEMPLATE;
        } else {
            url = APPConst.URL_PRODUCT_SEVER + APPConst.URL_QUICK_REPLY_TEMPLATE;
        }
        OkHttpClient okHttpClient = TUICore.getInterceptOkHttpClient();
        url = url + "/" + id;
        String sign = SignUtil.signHeader(url, "get");
        String token = SignUtil.getToken();
        // With no method call, Request.Builder defaults to GET, which matches the "get" used for
        // the signature.
        Request request = new Request.Builder()

                .url(url)
                .addHeader("sign", sign)
                .addHeader("token", token)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                Log.e("lzh", "get模板detail失败==" + e.toString());
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                String responseResult = response.body().string();
                Log.e("lzh", "get模板success==" + responseResult);
                Gson gson = new Gson();
                try {
                    ReplyDetailBean detailBean = gson.fromJson(responseResult, ReplyDetailBean.class);
                    // Only a 200 reply reaches the handler. The raw string is sent and parsed
                    // again on the main thread, where bean is assigned.
                    if (detailBean.code == 200) {
                        Message message = new Message();
                        Bundle data = new Bundle();
                        data.putString("responseData", responseResult);
                        message.setData(data);
                        message.what = CODE_GET_DATA_SUCCESS;
                        mHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    Log.e("lzh", "get模板detail失败==" + e.toString());
                }
            }
        });
    }

    private void showDeleteDialog() {
        // The dialog is not cancelable, so it closes only through its ok or cancel button. The
        // transparent window background lets the layout's own shape show.
        mDeleteDialog = new BaseDialog(ReplyDetailActivity.this, R.layout.dialog_kjhf_delete_template);
        mDeleteDialog.setCancelable(false);
        mDeleteDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        if (mDeleteDialog != null) {
            mDeleteDialog.show();
        }
        TextView ok_tv = (TextView) mDeleteDialog.findViewById(R.id.tv_ok);
        TextView cancel_tv = mDeleteDialog.findViewById(R.id.tv_cancel);
        ok_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete request is started before both windows are dismissed. Its result
                // arrives later through mHandler, which finishes this screen on success.
                deleteReplyTemplate();
                if (mDeleteDialog != null && mDeleteDialog.isShowing()) {
                    mDeleteDialog.dismiss();
                }
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(v, false);
                } catch (Throwable e) {
                }
            }
        });
        cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel dismisses both the dialog and the popup beneath it, so the user returns
                // straight to the detail view.
                if (mDeleteDialog != null && mDeleteDialog.isShowing()) {
                    mDeleteDialog.dismiss();
                }
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(v, false);
                } catch (Throwable e) {
                }
            }
        });
    }

    /**
     * This handler is built with no Looper argument while the activity is being constructed, so it
     * is bound to that thread's looper. All view updates from the network results happen here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CODE_GET_DATA_SUCCESS:
                    Gson gson = new Gson();
                    String detailsResult = msg.getData().getString("responseData");
                    try {
                        // The detail is parsed again here, and the result replaces bean. On a
                        // parse error bean is set to null.
                        bean = gson.fromJson(detailsResult, ReplyDetailBean.class);
                    } catch (Exception e) {
                        bean = null;
                    }
                    if (bean != null && bean.code == 200) {
                        //设置标题
                        mTemplateTitleTextView.setText(bean.data.title);
                        mTitleTextView.setText(bean.data.title);
                        //设置模板内容
                        mTemplateOneTextView.setText(bean.data.template1);
                        // Segment one is always shown. Segments two and three are hidden when
                        // their text is empty and shown again otherwise, so a reload can bring
                        // them back.
                        if (TextUtils.isEmpty(bean.data.template2)) {
                            mTemplateTwoTextView.setVisibility(View.GONE);
                        } else {
                            mTemplateTwoTextView.setVisibility(View.VISIBLE);
                            mTemplateTwoTextView.setText(bean.data.template2);
                        }
                        if (TextUtils.isEmpty(bean.data.template3)) {
                            mTemplateThreeTextView.setVisibility(View.GONE);
                        } else {
                            mTemplateThreeTextView.setVisibility(View.VISIBLE);
                            mTemplateThreeTextView.setText(bean.data.template3);
                        }

                        //设置收藏
                        isCollected = bean.data.is_collect;
                        // The icon and label follow the collect state reported by the server.
                        if (isCollected) {
                            mCollectImageView.setBackground(getResources().getDrawable(R.drawable.icon_collect));
                            mCollectTextView.setText("已收藏");
                        } else {
                            mCollectImageView.setBackground(getResources().getDrawable(R.drawable.icon_uncollect));
                            mCollectTextView.setText("收藏模板");
                        }
                        //设置本人创建或其他医生创建
                        if (bean.data.is_self_create) {
                            mDeleteButton.setVisibility(View.VISIBLE);
                        } else {
                            mDeleteButton.setVisibility(View.GONE);
                        }
                    } else {
                        // A loaded bean with a non-200 code shows its server msg in a toast.
                        Toast.makeText(ReplyDetailActivity.this, "" + bean.msg, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case CODE_COLLECT_SUCCESS:
                    // Saves the _id from the reply as the collect record id, so that a later
                    // uncollect can build its DELETE URL. The uncollect reply is parsed the same
                    // way.
                    Gson gson2 = new Gson();
                    String result = msg.getData().getString("responseData");
                    if (bean == null) {
                        // No detail loaded yet: reload it so the views, the flag and the record id
                        // follow the server's collect state.
                        getReplyDetail(_id);
                        break;
                    }
                    try {
                        CollectResponseBean responseBean = gson2.fromJson(result, CollectResponseBean.class);
                        bean.data.quick_reply_tem_collect_id = responseBean.data._id;
                        // The branch uses the old value. Example: with isCollected false, the
                        // collected icon is shown, then the flag becomes true and is copied into
                        // bean, so a later edit receives the current state.
                        if (isCollected) {
                            mCollectImageView.setBackground(getResources().getDrawable(R.drawable.icon_uncollect));
                            mCollectTextView.setText("收藏模板");
                        } else {
                            mCollectImageView.setBackground(getResources().getDrawable(R.drawable.icon_collect));
                            mCollectTextView.setText("已收藏");
                        }
                        isCollected = !isCollected;
                        bean.data.is_collect = isCollected;
                    } catch (Exception e) {
                    }
                    break;
                // Both failure codes fall through to one toast showing either the IOException text
                // or the server msg.
                case CODE_COLLECT_FAIL:
                case CODE_DELETE_FAIL:
                    String error = msg.getData().getString("errorData");
                    Toast.makeText(ReplyDetailActivity.this, "" + error, Toast.LENGTH_SHORT).show();
                    break;
                // After a successful delete, the server msg is shown and only this screen is
                // finished, not the other registered activities.
                case CODE_DELETE_SUCCESS:
                    Gson gson3 = new Gson();
                    String response = msg.getData().getString("responseData");
                    DeleteTemplateBean deleteTemplateBean = gson3.fromJson(response, DeleteTemplateBean.class);
                    Toast.makeText(ReplyDetailActivity.this, "" + deleteTemplateBean.msg, Toast.LENGTH_SHORT).show();
                    finish();
                    break;

            }
        }
    };

}
