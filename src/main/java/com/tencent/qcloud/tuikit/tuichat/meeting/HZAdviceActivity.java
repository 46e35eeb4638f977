/*
 * Lets a consulting doctor read a consultation request, write an opinion, attach pictures, and
 * save or submit the result through signed JSON POST requests. initData reads the request id from
 * TUIChatService and calls getApplyInfo. That reply, handled by mHandler, fills the patient and
 * doctor fields and makes the screen editable or read-only, then calls lookAttachment once for
 * each stored attachment. Every network method enqueues an OkHttp call whose callback packs the
 * body or the exception text into a Bundle and sends a Message to mHandler. Pictures come from the
 * camera or the gallery, are uploaded as Base64, and appear as deletable tiles counted in
 * mPicList.
 */
package com.tencent.qcloud.tuikit.tuichat.meeting;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.tencent.qcloud.tuicore.TUIConfig;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.util.APPConst;
import com.tencent.qcloud.tuicore.util.FileUtil;
import com.tencent.qcloud.tuicore.util.SignUtil;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.meeting.HZApplyDeleteBean;
import com.tencent.qcloud.tuikit.tuichat.bean.meeting.HZApplyInfoDetailBean;
import com.tencent.qcloud.tuikit.tuichat.bean.meeting.HZAttachmentBigPicBean;
import com.tencent.qcloud.tuikit.tuichat.bean.meeting.HZBase64PicBean;
import com.tencent.qcloud.tuikit.tuichat.bean.meeting.HZExpertInfoBean;
import com.tencent.qcloud.tuikit.tuichat.bean.meeting.HZUploadResultBean;
import com.tencent.qcloud.tuikit.tuichat.component.photoview.view.PhotoView;
import com.tencent.qcloud.tuikit.tuichat.dialog.BaseDialog;
import com.tencent.qcloud.tuikit.tuichat.reconsult.BaseActivity;
import com.tencent.qcloud.tuikit.tuichat.util.BitmapUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 会诊意见填写界面
 */
public class HZAdviceActivity extends BaseActivity implements View.OnClickListener {

    // 拍照
    public static final int TAKE_PHOTO = 1;
    // 打开手机相册
    private static final int SCAN_OPEN_PHONE = 2;
    /**
     * Content URI of the camera output file. openCamera creates it and onActivityResult reads it
     * back, because with EXTRA_OUTPUT set the camera writes to this URI instead of returning the
     * picture in the result intent.
     */
    private Uri imageUri;
    /**
     * Scaled bitmap of the picture chosen most recently. The upload-success branch of mHandler
     * uses this field as the new tile's thumbnail, so the tile shows whatever was picked last when
     * the reply arrives.
     */
    private Bitmap bitmap;
    private String base64Pic = "";
    /**
     * appLid identifies the consultation request in every call that names it. fileTempUid is made
     * once in initData and sent unchanged with every attachment upload from the picture flow.
     */
    private String appLid, fileTempUid;
    /**
     * Each long request stores its new dialog here. dispatchMessage dismisses whatever dialog this
     * field holds when any reply arrives, so only the latest dialog is tracked.
     */
    private ProgressDialog progressDialog;
    /**
     * Base64 text of each picture shown as a grid tile. Entries are added when an upload or load
     * succeeds and removed by the tile's delete button. The list size decides when the add tile
     * comes back (five) and when the grid gives way to the upload icon (zero).
     */
    private List<String> mPicList = new ArrayList<>();
    public String path = null;
    /**
     * File path of the last picture taken or picked. onActivityResult resolves it and passes it to
     * FileUtil.getSmallBitmap.
     */
    public String picpath = null;
    // 存附件id的list
    private ArrayList mImageList;
    private EditText mAdviceEditText;
    private TextView mHZTimeTextView;
    private Dialog mPicDialog;
    private LinearLayout mDetailImageLayout1, mDetailImageLayout2;
    private ImageView mDetailImageView1, mDetailImageView2, mDetailImageView3, mDetailImageView4,
        mDetailImageView5,
        mDetailImageView6, mDetailImageView7, mDetailImageView8;
    /**
     * Holds the eight fixed preview views in slot order and is filled only in the read-only
     * branch. The position sent with each lookAttachment reply indexes into this list.
     */
    private List<ImageView> imageViewDetailList;
    private LinearLayout mBackLayout;
    private LinearLayout mUploadLayout;
    private LinearLayout mUploadPicLayout, mPicDesLayout;
    private ImageView mUploadImageView;
    /**
     * Editable attachment grid, managed through addPhoto, removeView and addDefaultView.
     */
    private AddPhotoGridLayout mGridLayout;
    private Button mSubmitAdviceButton, mSaveOrModifyAdviceButton;
    private TextView mBigPicTextView,
        mHZDepartmentTextView,
        mHZDoctorNameTextView,
        mApplyDoctorNameTextView,
        mApplyHospitalNameTextView;
    private TextView mPatientDesTextView;
    private TextView mAdviceTextView;
    /**
     * Order matters here: choosePic opens the camera for index 0 and the gallery for any other
     * index.
     */
    private static String[] items = {"拍照", "从相册中选择"};

    @Override
    protected int initLayout() {
        return R.layout.activity_hz_advice;
    }

    /**
     * Binds every view and sets the starting state. The read-only preview rows, the big-picture
     * label and the upload grid start hidden, and the getApplyInfo reply later shows whichever
     * parts apply.
     */
    @Override
    protected void initView() {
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
        mBigPicTextView.setVisibility(View.GONE);
        mDetailImageLayout1.setVisibility(View.GONE);
        mDetailImageLayout2.setVisibility(View.GONE);
        mUploadPicLayout = findViewById(R.id.ll_upload_layout);
        mPicDesLayout = findViewById(R.id.ll_advice_pic_layout);
        mSubmitAdviceButton = findViewById(R.id.btn_commit);
        mSubmitAdviceButton.setOnClickListener(this);
        mSaveOrModifyAdviceButton = findViewById(R.id.btn_save);
        mSaveOrModifyAdviceButton.setOnClickListener(this);
        mBackLayout = findViewById(R.id.ll_back);
        mBackLayout.setOnClickListener(this);
        mGridLayout = (AddPhotoGridLayout) findViewById(R.id.mGridlayout);
        mGridLayout.setVisibility(View.GONE);
        // Tapping the grid's add tile takes the same path as the upload icon: ask for permissions,
        // then offer camera or gallery. The 6 is handed to the grid together with the callback.
        mGridLayout.setmAddPhotoCallback(new AddPhotoGridLayout.AddPhotoCallback() {
            @Override
            public void onClickAddPhoto() {
                // 申请需要的权限
                askPermission();
                // 选择图片的方式来源：拍照或从相册中选择
                choosePic();
            }
        }, 6);
        mPatientDesTextView = findViewById(R.id.tv_patient_des);
        mApplyHospitalNameTextView = findViewById(R.id.tv_apply_hospital_name);
        mApplyDoctorNameTextView = findViewById(R.id.tv_apply_doctor_name);
        mHZDepartmentTextView = findViewById(R.id.tv_hz_dept);
        mHZDoctorNameTextView = findViewById(R.id.tv_hz_doctor_name);
        mHZTimeTextView = findViewById(R.id.tv_hz_time);
        mAdviceEditText = findViewById(R.id.et_hz_advice);
        mAdviceTextView = findViewById(R.id.tv_advice);
        mGridLayout = (AddPhotoGridLayout) findViewById(R.id.mGridlayout);
        mUploadLayout = findViewById(R.id.layout_upload);
        mUploadLayout.setOnClickListener(this);
        mUploadImageView = findViewById(R.id.image_upload);
        mUploadImageView.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The attachment id list and the upload batch id are created before getApplyInfo runs, so
        // both exist by the time any reply is handled.
        mImageList = new ArrayList<>();
        // A UUID with its hyphens removed gives a 32-character hex string, and it stays fixed for
        // the life of this activity instance.
        fileTempUid = UUID.randomUUID().toString().replaceAll("-", "");
        // The request id is read from shared TUIChatService state rather than from the launching
        // intent.
        appLid = TUIChatService.getHZAppLid();
        // 获取申请单详情
        getApplyInfo(appLid);
    }

    @Override
    public void onClick(View view) {
        // The upload icon and the grid's add tile both lead to the same permission request and the
        // same source dialog.
        if (view.getId() == R.id.image_upload) {
            // 上传图标
            // 申请需要的权限
            askPermission();
            // 选择图片的方式来源：拍照或从相册中选择
            choosePic();
        } else if (view.getId() == R.id.ll_back) {
            finish();
        } else if (view.getId() == R.id.btn_commit) {
            // 提交意见
            String mAdviceStr = mAdviceEditText.getText().toString().trim();
            // The text is trimmed first, so an opinion made only of spaces is rejected with a
            // toast and no request is sent.
            if (TextUtils.isEmpty(mAdviceStr)) {
                Toast.makeText(HZAdviceActivity.this, "会诊意见不能为空", Toast.LENGTH_SHORT).show();
            } else {
                // Submit posts the opinion to the finish-report endpoint. The remarks argument is
                // always empty from this screen.
                submitHZAdvice(appLid, mAdviceStr, "");
            }
        } else if (view.getId() == R.id.btn_save) {
            // 保存意见
            String mAdviceStr = mAdviceEditText.getText().toString().trim();
            if (TextUtils.isEmpty(mAdviceStr)) {
                Toast.makeText(HZAdviceActivity.this, "会诊意见不能为空", Toast.LENGTH_SHORT).show();
            } else {
                // Save posts the same fields to the save-report endpoint. On success, mHandler
                // broadcasts a status value instead of the submit flag.
                saveHZAdvice(appLid, mAdviceStr, "");
            }
        }
    }

    /**
     * Shows a dialog holding one Base64 picture, and tapping the picture closes it. The dialog is
     * shown before the image is set, and decoding errors are ignored, which leaves the view empty.
     */
    private void showPicDialog(String base64) {
        mPicDialog = new BaseDialog(HZAdviceActivity.this, R.layout.dialog_hz_big_image);
        if (mPicDialog != null) {
            mPicDialog.show();
        }
        PhotoView imageView = mPicDialog.findViewById(R.id.image_big_pic);
        ImageView exit = mPicDialog.findViewById(R.id.image_exit);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPicDialog != null && mPicDialog.isShowing()) {
                    mPicDialog.dismiss();
                }
            }
        });
        try {
            // Base64.DEFAULT accepts line breaks in the text. decodeByteArray returns null when
            // the bytes are not an image, which leaves the view blank.
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            imageView.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        } catch (Exception e) {
        }
    }

    /**
     * Receives every network reply. A Handler built with no argument binds to the Looper of the
     * thread that constructs the activity, which is the main thread. As a result, the view changes
     * below run on the main thread and not on OkHttp's callback threads.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // dispatchMessage is overridden instead of handleMessage, so this runs for every
            // message. Any reply, even one from a delete or an attachment load, closes the current
            // progress dialog first.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            switch (msg.what) {
                /**
                 * 上传会诊申请单附件
                 */
                case MSG_CODE_UPLOAD_SUCCESS:
                    // Parses the upload reply, and only JSON code 200 adds a tile. OkHttp reports
                    // any HTTP response it receives through onResponse, whatever the status, so
                    // such a reply arrives here as a success message and a non-200 code shows
                    // nothing.
                    Gson gson1 = new Gson();
                    String responseData1 = msg.getData().getString("responseData");
                    HZUploadResultBean hzUploadResultBean =
                        gson1.fromJson(responseData1, HZUploadResultBean.class);
                    if (hzUploadResultBean != null && hzUploadResultBean.code == 200) {
                        String base64 = msg.getData().getString("base64");
                        // 从相册选择时没有Uri 所以判断空
                        String uriStr = msg.getData().getString("uri");
                        Uri uri = null;
                        if (!TextUtils.isEmpty(uriStr)) {
                            uri = Uri.parse(uriStr);
                        }
                        List<HZUploadResultBean.DataBean.ResultBean.RowsBean> mRowList =
                            hzUploadResultBean.data.result.rows;
                        // The Base64 text is recorded before the tile is built, so the count in
                        // mPicList already includes this picture.
                        if (mPicList != null) {
                            mPicList.add(base64);
                        }
                        // Each tile inflates its own view. The delete listener below captures this
                        // view, the Base64 text, the URI and the reply rows, so each tile removes
                        // only its own data.
                        final View view = View.inflate(HZAdviceActivity.this, R.layout.griditem_addpic, null);
                        ImageView imageView = view.findViewById(R.id.imageView1);
                        ImageView image_delete = view.findViewById(R.id.image_delete);
                        image_delete.setVisibility(View.VISIBLE);
                        imageView.setImageBitmap(bitmap);
                        mGridLayout.addPhoto(view);
                        // The last row of this upload's response is the attachment just uploaded.
                        // Its position is taken once and captured by the delete listener. It is
                        // used to pick the attachment id from the rows of this upload's response.
                        int index = mRowList.size() - 1;
                        Uri finalUri = uri;
                        image_delete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Only camera pictures carry a URI, and for those the output file
                                // is removed through the content resolver. A gallery picture has
                                // no URI, so it stays on the device.
                                if (finalUri != null) {
                                    if (!TextUtils.isEmpty(finalUri.toString())) {
                                        deleteImageUri(context, finalUri);
                                    }
                                }
                                String attachmentLid = mRowList.get(index).attachmentLid;
                                // The server delete is sent without waiting. Its reply only closes
                                // the progress dialog, so the tile disappears whatever the server
                                // answers.
                                deleteAPPlyPic(attachmentLid);
                                mGridLayout.removeView(view);
                                if (mPicList != null && mPicList.size() > 0) {
                                    mPicList.remove(base64);
                                }
                                // Worked case: with six tiles, deleting one leaves five entries,
                                // so addDefaultView brings the add tile back. Deleting the last
                                // tile leaves zero, so the grid hides and the single upload icon
                                // returns.
                                if (mPicList != null && mPicList.size() == 5) {
                                    mGridLayout.addDefaultView();
                                } else if (mPicList != null && mPicList.size() == 0) {
                                    mGridLayout.setVisibility(View.GONE);
                                    mUploadImageView.setVisibility(View.VISIBLE);
                                }
                                Log.e("HZAdvice", "mPicList==size==" + mPicList.size());
                            }
                        });
                    }
                    break;
                // Network failures put e.toString() in responseData, so the toast shows the
                // exception text. Apply-info and delete failures are not in this group and show no
                // message.
                case MSG_CODE_UPLOAD_FAIL:
                case MSG_CODE_SUBMIT_ADVICE_FAIL:
                case MSG_CODE_SAVE_ADVICE_FAIL:
                case MSG_CODE_LOOK_ATTACHMENT_FAIL:
                case MSG_CODE_GET_EXPERTINFO_FAIL:
                    String resultFailMsg = msg.getData().getString("responseData");
                    Toast.makeText(HZAdviceActivity.this, resultFailMsg, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_CODE_SUBMIT_ADVICE_SUCCESS:
                    // 提交完成
                    String mResponseDataStr = msg.getData().getString("responseData");
                    // 先解析和申请单保存一样的结构体
                    Gson gson = new Gson();
                    try {
                        // Submit and save replies share the HZApplyDeleteBean shape, and resMsg
                        // from its data.result becomes the toast text.
                        HZApplyDeleteBean mApplyDeleteBean =
                            gson.fromJson(mResponseDataStr, HZApplyDeleteBean.class);
                        // 更新申请单的主列表
                        Intent intent = new Intent();
                        intent.setAction(APPConst.RECEIVER_UPDATE_RESPONSE_LIST);
                        // Listeners of RECEIVER_UPDATE_RESPONSE_LIST tell a submit apart from a
                        // save by the extra. A submit sends submit_hz_success=true, and a save
                        // sends the status the save moves it to, appStatus=HZ_REPORT.
                        intent.putExtra("submit_hz_success", true);
                        // The broadcast goes out before the toast and finish, so any receiver
                        // registered for RECEIVER_UPDATE_RESPONSE_LIST can refresh its list.
                        sendBroadcast(intent);
                        Toast.makeText(HZAdviceActivity.this, mApplyDeleteBean.data.result.resMsg,
                            Toast.LENGTH_SHORT)
                            .show();
                        finish();
                    } catch (Exception e) {
                        // A parse error, or a missing data or result object, lands here. The
                        // activity then stays open, with the progress dialog already closed by
                        // dispatchMessage.
                        Log.e("HZAdvice", "填写会诊意见完成后error ==" + e.toString());
                    }
                    break;
                case MSG_CODE_SAVE_ADVICE_SUCCESS:
                    // 保存成功
                    String mResponseData1Str = msg.getData().getString("responseData");
                    // 先解析和申请单保存一样的结构体
                    Gson gson2 = new Gson();
                    try {
                        HZApplyDeleteBean applyDeleteBean =
                            gson2.fromJson(mResponseData1Str, HZApplyDeleteBean.class);
                        // 更新申请单的主列表
                        Intent intent = new Intent();
                        intent.setAction(APPConst.RECEIVER_UPDATE_RESPONSE_LIST);
                        // The value sent is the HZ_REPORT constant, not a status read from the
                        // reply.
                        intent.putExtra("appStatus", APPConst.HZ_REPORT);
                        sendBroadcast(intent);
                        Toast.makeText(HZAdviceActivity.this, applyDeleteBean.data.result.resMsg,
                            Toast.LENGTH_SHORT)
                            .show();
                        finish();
                    } catch (Exception e) {
                    }
                    break;
                // Delete replies need nothing beyond the dialog dismissal in dispatchMessage,
                // because the tile was already removed when the delete was sent.
                case MSG_CODE_DELETE_FAIL:
                    break;
                case MSG_CODE_DELETE_SUCCESS:
                    break;
                case MSG_CODE_LOOK_ATTACHMENT_SUCCESS:
                    Gson gson4 = new Gson();
                    String responseData4 = msg.getData().getString("responseData");
                    // The same attachment response is drawn two ways. Once the consultation is
                    // complete or editing is off, it fills one of the fixed read-only preview
                    // slots. Otherwise, it becomes a deletable grid item.
                    if (APPConst.HZ_COMPLETE.equals(TUIChatService.getHZAppStatus())
                        || !TUIChatService.getIsConn()) {
                        // 会诊完成后只读预览附件
                        int position = msg.getData().getInt("position");
                        try {
                            HZAttachmentBigPicBean attachmentBigPicBean =
                                gson4.fromJson(responseData4, HZAttachmentBigPicBean.class);
                            // Only code 200 fills a slot. An empty imageBase64 shows a toast
                            // instead and leaves that slot blank.
                            if (attachmentBigPicBean.code == 200) {
                                String base64Pic = attachmentBigPicBean.data.result.imageBase64;
                                if (!TextUtils.isEmpty(base64Pic)) {
                                    try {
                                        Bitmap resultBitmap = null;
                                        byte[] bytes = Base64.decode(base64Pic, Base64.DEFAULT);
                                        Bitmap decodeByteArray = BitmapFactory
                                            .decodeByteArray(bytes, 0, bytes.length);
                                        // The slot shows a 150 by 150 scaled copy, while a tap
                                        // opens the full Base64 picture.
                                        resultBitmap = BitmapUtil
                                            .imageScale(decodeByteArray, 150, 150);
                                        // position is the index passed to lookAttachment, so
                                        // replies can arrive in any order and still land in their
                                        // own slot. For example, the reply sent with index 2
                                        // always fills the third view.
                                        ImageView imageView = imageViewDetailList.get(position);
                                        imageView.setImageBitmap(resultBitmap);
                                        imageView.setOnClickListener(
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    // The intent carries no extras. Instead, the full
                                                    // picture is handed to HZPhotoViewActivity through
                                                    // TUIChatService.setHZBase64PicBean just before the
                                                    // start.
                                                    HZBase64PicBean hzBase64PicBean =
                                                        new HZBase64PicBean();
                                                    hzBase64PicBean.mPicBase64 = base64Pic;
                                                    TUIChatService
                                                        .setHZBase64PicBean(hzBase64PicBean);
                                                    Intent intent = new Intent(HZAdviceActivity.this,
                                                        HZPhotoViewActivity.class);
                                                    startActivity(intent);
                                                }
                                            });
                                    } catch (Exception e) {
                                        Log.e("HZAdvice", "MSG_CODE_LOOK_ATTACHMENT_SUCCESS =Exception="
                                            + e.toString());
                                    }
                                } else {
                                    Toast.makeText(HZAdviceActivity.this, "imageBase64图片数据数据为空",
                                        Toast.LENGTH_SHORT)
                                        .show();
                                }
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        // 会诊还没有完成 显示可删除的附件
                        try {
                            // lookAttachment puts the requested id into its bundle under
                            // "attachmentLid".
                            String attachmentLid = msg.getData().getString("attachmentLid");
                            // Parsing matches the read-only branch, but here the picture becomes a
                            // grid tile. Tiles appear in the order the replies arrive, which need
                            // not match the server's attachment order.
                            HZAttachmentBigPicBean attachmentBigPicBean =
                                gson4.fromJson(responseData4, HZAttachmentBigPicBean.class);
                            if (attachmentBigPicBean.code == 200) {
                                // A loaded attachment switches the upload area from the single
                                // icon to the grid.
                                mGridLayout.setVisibility(View.VISIBLE);
                                mUploadImageView.setVisibility(View.GONE);
                                String base64Pic = attachmentBigPicBean.data.result.imageBase64;
                                byte[] bytes = Base64.decode(base64Pic, Base64.DEFAULT);
                                Bitmap decodeByteArray = BitmapFactory
                                    .decodeByteArray(bytes, 0, bytes.length);
                                Bitmap bitmap = BitmapUtil.imageScale(decodeByteArray, 150, 150);
                                final View view =
                                    View.inflate(HZAdviceActivity.this, R.layout.griditem_addpic, null);
                                ImageView imageView = view.findViewById(R.id.imageView1);
                                ImageView image_delete = view.findViewById(R.id.image_delete);
                                image_delete.setVisibility(View.VISIBLE);
                                imageView.setImageBitmap(bitmap);
                                mGridLayout.addPhoto(view);
                                if (mPicList != null) {
                                    mPicList.add(base64Pic);
                                }
                                image_delete.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // A loaded tile deletes by the id that came back in its
                                        // reply bundle, and it has no local file to remove.
                                        deleteAPPlyPic(attachmentLid);
                                        mGridLayout.removeView(view);
                                        if (mPicList != null && mPicList.size() > 0) {
                                            mPicList.remove(base64Pic);
                                        }
                                        if (mPicList != null && mPicList.size() == 5) {
                                            mGridLayout.addDefaultView();
                                        } else if (mPicList != null && mPicList.size() == 0) {
                                            mGridLayout.setVisibility(View.GONE);
                                            mUploadImageView.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                        }
                    }
                    break;
                /**
                 * 专家详情
                 */
                case MSG_CODE_GET_EXPERTINFO_SUCCESS:
                    // Fills the consultant name and department from an expert record. A non-200
                    // code or a parse error leaves those fields as they were.
                    Gson gson5 = new Gson();
                    String responseData7 = msg.getData().getString("responseData");
                    Log.e("HZAdvice", "专家详情==" + responseData7);
                    try {
                        HZExpertInfoBean hzExpertInfoBean =
                            gson5.fromJson(responseData7, HZExpertInfoBean.class);
                        if (hzExpertInfoBean != null && hzExpertInfoBean.code == 200) {
                            String userName = hzExpertInfoBean.data.result.userName;
                            mHZDoctorNameTextView.setText(userName);
                            mHZDepartmentTextView.setText(hzExpertInfoBean.data.result.deptName);
                        }
                    } catch (Exception e) {
                    }
                    break;
                case MSG_CODE_GET_APPLY_INFO_SUCCESS:
                    Gson gson6 = new Gson();
                    String responseData8 = msg.getData().getString("responseData");
                    try {
                        // Reads the request detail. The status is stored in TUIChatService before
                        // any lookAttachment call, so every later attachment reply checks the
                        // status from this reply.
                        HZApplyInfoDetailBean hzApplyInfoDetailBean =
                            gson6.fromJson(responseData8, HZApplyInfoDetailBean.class);
                        if (hzApplyInfoDetailBean != null && hzApplyInfoDetailBean.code == 200) {
                            TUIChatService.setHZAppStatus(hzApplyInfoDetailBean.data.result.appStatus);
                            // Worked case: patientSex "1" gives 男, and any other value, null
                            // included, gives 女. The line joins name, sex and age with two spaces
                            // each, and 岁 follows the age.
                            String sex =
                                "1".equals(hzApplyInfoDetailBean.data.result.patientSex) ? "男" : "女";
                            mPatientDesTextView.setText(hzApplyInfoDetailBean.data.result.patientName
                                + "  "
                                + sex
                                + "  "
                                + hzApplyInfoDetailBean.data.result.patientAge
                                + "岁");
                            mApplyHospitalNameTextView
                                .setText(hzApplyInfoDetailBean.data.result.appHospitalName);
                            mApplyDoctorNameTextView
                                .setText(hzApplyInfoDetailBean.data.result.appUserName);
                            mHZTimeTextView.setText(hzApplyInfoDetailBean.data.result.appTime);
                            mHZDoctorNameTextView
                                .setText(hzApplyInfoDetailBean.data.result.conUserName);
                            mHZDepartmentTextView
                                .setText(hzApplyInfoDetailBean.data.result.conDeptName);
                            // The screen mode depends on three inputs: whether an opinion is
                            // stored, whether appStatus equals HZ_COMPLETE, and the isConn flag.
                            boolean isConn = TUIChatService.getIsConn();
                            if (!TextUtils
                                .isEmpty(hzApplyInfoDetailBean.data.result.consultationOpinions)) {
                                mAdviceEditText.setText(
                                    hzApplyInfoDetailBean.data.result.consultationOpinions);
                                // When an opinion exists, the screen is editable if the status is
                                // not complete and isConn is true. Otherwise it is read-only.
                                if (!APPConst.HZ_COMPLETE.equals(
                                    hzApplyInfoDetailBean.data.result.appStatus)
                                    && isConn) {
                                    mSubmitAdviceButton.setVisibility(View.VISIBLE);
                                    mSaveOrModifyAdviceButton.setVisibility(View.VISIBLE);
                                    mSubmitAdviceButton.setVisibility(View.VISIBLE);
                                    mSaveOrModifyAdviceButton.setVisibility(View.VISIBLE);
                                    // 上传区域
                                    mUploadPicLayout.setVisibility(View.VISIBLE);
                                    // 预览区域
                                    mPicDesLayout.setVisibility(View.GONE);
                                    // 获取附件图片
                                    int picListSize =
                                        hzApplyInfoDetailBean.data.result.reportAttachments.size();
                                    // 调用预览后台值
                                    if (picListSize > 0) {
                                        // Attachments are requested in server order, each with its
                                        // index. In editable mode the index travels with the
                                        // request, but the grid follows the order the replies
                                        // arrive.
                                        List<HZApplyInfoDetailBean.DataBean.ResultBean.AttachmentsBean> reportAttachmentsBean =
                                            hzApplyInfoDetailBean.data.result.reportAttachments;
                                        for (int i = 0; i < picListSize; i++) {
                                            String attachmentLid =
                                                reportAttachmentsBean.get(i).attachmentLid;
                                            // 调用接口
                                            lookAttachment(attachmentLid, i);
                                        }
                                    }
                                } else {
                                    // In read-only mode the text box is disabled, both buttons and
                                    // the upload area are hidden, and the fixed preview rows take
                                    // their place.
                                    mAdviceEditText.setEnabled(false);
                                    mSubmitAdviceButton.setVisibility(View.GONE);
                                    mSaveOrModifyAdviceButton.setVisibility(View.GONE);
                                    // 上传区域
                                    mUploadPicLayout.setVisibility(View.GONE);
                                    // 预览区域
                                    mPicDesLayout.setVisibility(View.VISIBLE);
                                    // 获取附件图片
                                    int picListSize = 0;
                                    // A missing attachment list counts as zero attachments.
                                    if (hzApplyInfoDetailBean.data.result.reportAttachments != null) {
                                        picListSize =
                                            hzApplyInfoDetailBean.data.result.reportAttachments.size();
                                    }
                                    // 调用预览后台图片的列表
                                    if (picListSize > 4) {
                                        mDetailImageLayout1.setVisibility(View.VISIBLE);
                                        mDetailImageLayout2.setVisibility(View.VISIBLE);
                                    } else if (picListSize > 0) {
                                        mDetailImageLayout1.setVisibility(View.VISIBLE);
                                    } else {
                                        mDetailImageLayout1.setVisibility(View.GONE);
                                    }
                                    // 专门有个list放ImageView
                                    imageViewDetailList = new ArrayList<>();
                                    if (picListSize > 0) {
                                        imageViewDetailList.add(mDetailImageView1);
                                        imageViewDetailList.add(mDetailImageView2);
                                        imageViewDetailList.add(mDetailImageView3);
                                        imageViewDetailList.add(mDetailImageView4);
                                        imageViewDetailList.add(mDetailImageView5);
                                        imageViewDetailList.add(mDetailImageView6);
                                        imageViewDetailList.add(mDetailImageView7);
                                        imageViewDetailList.add(mDetailImageView8);
                                        // 只要图片大于0个 就显示
                                        mBigPicTextView.setVisibility(View.VISIBLE);
                                        // mImageList is cleared first so that a repeated reply
                                        // does not duplicate ids.
                                        mImageList.clear();
                                        List<HZApplyInfoDetailBean.DataBean.ResultBean.AttachmentsBean>
                                            attachmentsBeans =
                                            hzApplyInfoDetailBean.data.result.reportAttachments;
                                        // The list is reversed in place before the requests go
                                        // out, so slot 0 shows the last attachment in the server's
                                        // list. For [a, b, c] the slots get c, b, a, and
                                        // mImageList holds the ids in that reversed order.
                                        Collections.reverse(attachmentsBeans);
                                        for (int i = 0; i < picListSize; i++) {
                                            String attachmentLid = attachmentsBeans.get(i).attachmentLid;
                                            // 调用接口
                                            lookAttachment(attachmentLid, i);
                                            mImageList.add(attachmentLid);
                                        }
                                    }
                                }
                            } else {
                                // When there is no saved opinion and isConn is false or the
                                // consultation is complete, the screen shows "无" and hides every
                                // action and attachment area.
                                if (!isConn || APPConst.HZ_COMPLETE.equals(
                                    hzApplyInfoDetailBean.data.result.appStatus)) {
                                    mAdviceEditText.setText("无");
                                    mAdviceEditText.setEnabled(false);
                                    mSubmitAdviceButton.setVisibility(View.GONE);
                                    mSaveOrModifyAdviceButton.setVisibility(View.GONE);
                                    mUploadPicLayout.setVisibility(View.GONE);
                                    mPicDesLayout.setVisibility(View.GONE);
                                } else {
                                    // 上传区域
                                    mUploadPicLayout.setVisibility(View.VISIBLE);
                                    // 预览区域
                                    mPicDesLayout.setVisibility(View.GONE);
                                    // No opinion is stored yet and editing is allowed. The empty
                                    // text box is enabled, both buttons appear, and no attachments
                                    // are requested.
                                    mAdviceEditText.setEnabled(true);
                                    mSubmitAdviceButton.setVisibility(View.VISIBLE);
                                    mSaveOrModifyAdviceButton.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any parse error or missing nested object stops the update here, leaving
                        // the views as far as they got.
                        Log.e("HZAdvice", "会诊信息error==" + e.toString());
                    }
                    break;
                // A failed detail request shows no message. The loading dialog was already
                // dismissed in dispatchMessage.
                case MSG_CODE_GET_APPLY_INFO_FAIL:
                    break;
            }
        }
    };
    /**
     * The case labels above can use these fields because, in Java, a final field with a constant
     * initializer is a constant expression. Each code names one request and one outcome, and all
     * values must stay distinct.
     */
    private final int MSG_CODE_UPLOAD_SUCCESS = 1000;
    private final int MSG_CODE_UPLOAD_FAIL = 1001;
    private final int MSG_CODE_SUBMIT_ADVICE_SUCCESS = 1002;
    private final int MSG_CODE_SUBMIT_ADVICE_FAIL = 1003;
    private final int MSG_CODE_SAVE_ADVICE_SUCCESS = 1004;
    private final int MSG_CODE_SAVE_ADVICE_FAIL = 1005;
    private final int MSG_CODE_DELETE_FAIL = 1006;
    private final int MSG_CODE_DELETE_SUCCESS = 1007;
    private final int MSG_CODE_LOOK_ATTACHMENT_FAIL = 1008;
    private final int MSG_CODE_LOOK_ATTACHMENT_SUCCESS = 1009;
    private final int MSG_CODE_GET_EXPERTINFO_SUCCESS = 1010;
    private final int MSG_CODE_GET_EXPERTINFO_FAIL = 1011;
    private final int MSG_CODE_GET_APPLY_INFO_SUCCESS = 1012;
    private final int MSG_CODE_GET_APPLY_INFO_FAIL = 1013;

    /**
     * 预览附件的大图片
     *
     * @param lid 后台返回的id
     */
    private void lookAttachment(String lid, int position) {
        // Every request builder here follows one scheme. It picks the test or production base URL
        // by APPConst.isDebug and serializes the business fields to paramJsonStr. It then signs
        // timestamp, nonce and that string, wraps them with clientId in an envelope, and POSTs the
        // envelope with the saved bearer token.
        String url = "";
        if (APPConst.isDebug) {
            url = APPConst.URL_HZ_TEST_SEVER + APPConst.URL_HZ_LOOK_ATTACHMENT_FILE;
        } else {
            url = APPConst.URL_HZ_SEVER + APPConst.URL_HZ_LOOK_ATTACHMENT_FILE;
        }
        String timestamp = SignUtil.createTimestampMilli();
        String nonce = SignUtil.getStringRandom();
        String fileTempUid = UUID.randomUUID().toString().replaceAll("-", "");
        // 入参第一步
        JSONObject paramJStr = null;
        try {
            paramJStr = new JSONObject();
            paramJStr.put("attachmentLid", lid);
        } catch (Exception e) {
        }
        String paramJsonStr = paramJStr.toString();
        // The signed string is the same one placed in the envelope, so paramJsonStr must not
        // change after this line or the sign would no longer describe it.
        String sign = SignUtil.getSign(timestamp, nonce, paramJsonStr);
        OkHttpClient client = TUICore.getInterceptOkHttpClient();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("paramJsonStr", paramJsonStr)
                .put("clientId", SignUtil.hz_clientId)
                .put("timestamp", timestamp)
                .put("nonce", nonce)
                .put("sign", sign);
        } catch (Exception e) {
        }
        // With no saved token, the header becomes "Bearer " followed by nothing.
        String token = TUIConfig.sp.getString(APPConst.HZ_TOKEN, "");
        String jsonStr = jsonObject.toString();
        Log.e("HZAdvice", "预览附件 入参==" + jsonStr);
        RequestBody body =
            RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonStr);
        Request request =
            new Request.Builder()
                .addHeader("Authorization", "Bearer " + token)
                .addHeader("Content-Type", "application/json")
                .url(url)
                .post(body)
                .build();
        // enqueue returns at once, and the callbacks run on an OkHttp thread, which is why they
        // only post a Message.
        client
            .newCall(request)
            .enqueue(
                new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        String result = e.toString();
                        Log.e("HZAdvice", "预览附件 infofail==" + e.toString());
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("responseData", result);
                        msg.what = MSG_CODE_LOOK_ATTACHMENT_FAIL;
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // string() reads the whole body and closes it, so it can be called only
                        // once per response.
                        String result = response.body().string();
                        Log.e("HZAdvice", "会诊意见预览附件 success==" + result);
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("responseData", result);
                        // position and lid travel with the reply, so mHandler can pick the preview
                        // slot or give a tile its delete id without keeping per-request state.
                        bundle.putInt("position", position);
                        bundle.putString("attachmentLid", lid);
                        msg.what = MSG_CODE_LOOK_ATTACHMENT_SUCCESS;
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }
                });
    }

    /**
     * 获取专家详情
     */
    private void getExpertInfo(String userLid) {
        // Uses the same signed-POST scheme with userLid as the only field. The reply fills the
        // consultant name and department.
        String url = "";
        if (APPConst.isDebug) {
            url = APPConst.URL_HZ_TEST_SEVER + APPConst.URL_HZ_GET_EXPERT_INFO;
        } else {
            url = APPConst.URL_HZ_SEVER + APPConst.URL_HZ_GET_EXPERT_INFO;
        }
        String timestamp = SignUtil.createTimestampMilli();
        String nonce = SignUtil.getStringRandom();
        // 入参第一步
        JSONObject paramJStr = null;
        try {
            paramJStr = new JSONObject();
            paramJStr.put("userLid", userLid);
        } catch (Exception e) {
        }
        String paramJsonStr = paramJStr.toString();
        String sign = SignUtil.getSign(timestamp, nonce, paramJsonStr);
        OkHttpClient client = TUICore.getInterceptOkHttpClient();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("paramJsonStr", paramJsonStr)
                .put("clientId", SignUtil.hz_clientId)
                .put("timestamp", timestamp)
                .put("nonce", nonce)
                .put("sign", sign);
        } catch (Exception e) {
        }
        String token = TUIConfig.sp.getString(APPConst.HZ_TOKEN, "");
        String jsonStr = jsonObject.toString();
        Log.e("HZAdvice", "getExpertInfo 入参==" + jsonStr);
        RequestBody body =
            RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonStr);
        Request request =
            new Request.Builder()
                .addHeader("Authorization", "Bearer " + token)
                .addHeader("Content-Type", "application/json")
                .url(url)
                .post(body)
                .build();
        client
            .newCall(request)
            .enqueue(
                new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        String result = e.toString();
                        Log.e("HZAdvice", "hz ExpertInfo fail==" + result);
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("responseData", result);
                        msg.what = MSG_CODE_GET_EXPERTINFO_FAIL;
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String result = response.body().string();
                        Log.e("HZAdvice", "hz ExpertInfo success==" + result);
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("responseData", result);
                        msg.what = MSG_CODE_GET_EXPERTINFO_SUCCESS;
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }
                });
    }

    /**
     * 保存会诊意见
     *
     * @param appLid               会诊申请id
     * @param consultationOpinions 会诊意见，字符串
     * @param consultationRemarks  会诊备注，用户可以不填写，传空
     */
    private void saveHZAdvice(String appLid, String consultationOpinions,
                              String consultationRemarks) {
        // 保存会诊意见
        progressDialog = ProgressDialog.show(HZAdviceActivity.this, "", "正在保存");
        // The progress dialog appears before the request is built and stays until any message
        // reaches mHandler.
        String url = "";
        if (APPConst.isDebug) {
            url = APPConst.URL_HZ_TEST_SEVER + APPConst.URL_HZ_SAVE_REPORT;
        } else {
            url = APPConst.URL_HZ_SEVER + APPConst.URL_HZ_SAVE_REPORT;
        }
        String timestamp = SignUtil.createTimestampMilli();
        String nonce = SignUtil.getStringRandom();
        String fileTempUid = UUID.randomUUID().toString().replaceAll("-", "");
        // 入参第一步
        JSONObject paramJStr = null;
        try {
            paramJStr = new JSONObject();
            // Opinions and remarks are sent as given, so an empty remarks string is still sent
            // under its key.
            paramJStr
                .put("appLid", appLid)
                .put("consultationOpinions", consultationOpinions)
                .put("consultationRemarks", consultationRemarks);
        } catch (Exception e) {
        }
        String paramJsonStr = paramJStr.toString();
        String sign = SignUtil.getSign(timestamp, nonce, paramJsonStr);
        OkHttpClient client = TUICore.getInterceptOkHttpClient();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("paramJsonStr", paramJsonStr)
                .put("clientId", SignUtil.hz_clientId)
                .put("timestamp", timestamp)
                .put("nonce", nonce)
                .put("sign", sign);
        } catch (Exception e) {
        }
        String token = TUIConfig.sp.getString(APPConst.HZ_TOKEN, "");
        String jsonStr = jsonObject.toString();
        Log.e("HZAdvice", "保存会诊意见入参==" + jsonStr);
        RequestBody body =
            RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonStr);
        Request request =
            new Request.Builder()
                .addHeader("Authorization", "Bearer " + token)
                .addHeader("Content-Type", "application/json")
                .url(url)
                .post(body)
                .build();
        client
            .newCall(request)
            .enqueue(
                new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        String result = e.toString();
                        Log.e("HZAdvice", "保存会诊意见fail==" + e.toString());
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("responseData", result);
                        msg.what = MSG_CODE_SAVE_ADVICE_FAIL;
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String result = response.body().string();
                        Log.e("HZAdvice", "保存会诊意见success==" + result);
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("responseData", result);
                        msg.what = MSG_CODE_SAVE_ADVICE_SUCCESS;
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }
                });
    }

    /**
     * 提交会诊意见
     *
     * @param appLid               会诊申请id
     * @param consultationOpinions 会诊意见，字符串
     * @param consultationRemarks  会诊备注，用户可以不填写，传空
     */
    private void submitHZAdvice(String appLid, String consultationOpinions,
                                String consultationRemarks) {
        // 提交会诊意见
        progressDialog = ProgressDialog.show(HZAdviceActivity.this, "", "正在提交");
        // Differs from saveHZAdvice only in endpoint, dialog text and result message codes, so
        // keep the two in step when the payload changes.
        String url = "";
        if (APPConst.isDebug) {
            url = APPConst.URL_HZ_TEST_SEVER + APPConst.URL_HZ_FINISH_REPORT;
        } else {
            url = APPConst.URL_HZ_SEVER + APPConst.URL_HZ_FINISH_REPORT;
        }
        String timestamp = SignUtil.createTimestampMilli();
        String nonce = SignUtil.getStringRandom();
        String fileTempUid = UUID.randomUUID().toString().replaceAll("-", "");
        // 入参第一步
        JSONObject paramJStr = null;
        try {
            paramJStr = new JSONObject();
            paramJStr
                .put("appLid", appLid)
                .put("consultationOpinions", consultationOpinions)
                .put("consultationRemarks", consultationRemarks);
        } catch (Exception e) {
        }
        String paramJsonStr = paramJStr.toString();
        String sign = SignUtil.getSign(timestamp, nonce, paramJsonStr);
        OkHttpClient client = TUICore.getInterceptOkHttpClient();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("paramJsonStr", paramJsonStr)
                .put("clientId", SignUtil.hz_clientId)
                .put("timestamp", timestamp)
                .put("nonce", nonce)
                .put("sign", sign);
        } catch (Exception e) {
        }
        String token = TUIConfig.sp.getString(APPConst.HZ_TOKEN, "");
        String jsonStr = jsonObject.toString();
        Log.e("HZAdvice", "提交会诊意见入参==" + jsonStr);
        RequestBody body =
            RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonStr);
        Request request =
            new Request.Builder()
                .addHeader("Authorization", "Bearer " + token)
                .addHeader("Content-Type", "application/json")
                .url(url)
                .post(body)
                .build();
        client
            .newCall(request)
            .enqueue(
                new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        String result = e.toString();
                        Log.e("HZAdvice", "提交会诊意见fail==" + e.toString());
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("responseData", result);
                        msg.what = MSG_CODE_SUBMIT_ADVICE_FAIL;
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String result = response.body().string();
                        Log.e("HZAdvice", "提交会诊意见success==" + result);
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("responseData", result);
                        msg.what = MSG_CODE_SUBMIT_ADVICE_SUCCESS;
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }
                });
    }

    /**
     * @param fileBase64 图片的base64
     */
    private void uploadApplyPic(String fileBase64) {
        // Unlike the two-argument overload, this one makes a new fileTempUid on each call, sends
        // no appLid, and its success Bundle holds only responseData.
        String url = "";
        if (APPConst.isDebug) {
            url = APPConst.URL_HZ_TEST_SEVER + APPConst.URL_HZ_UPLOAD_REPORT_ATTACHMENT_FILE;
        } else {
            url = APPConst.URL_HZ_SEVER + APPConst.URL_HZ_UPLOAD_REPORT_ATTACHMENT_FILE;
        }
        String timestamp = SignUtil.createTimestampMilli();
        String nonce = SignUtil.getStringRandom();
        String fileTempUid = UUID.randomUUID().toString().replaceAll("-", "");
        // 入参第一步
        JSONObject paramJStr = null;
        try {
            paramJStr = new JSONObject();
            paramJStr
                .put("attachmentType", "image")
                .put("fileTempUid", fileTempUid)
                .put("file", fileBase64);
        } catch (Exception e) {
        }
        String paramJsonStr = paramJStr.toString();
        String sign = SignUtil.getSign(timestamp, nonce, paramJsonStr);
        OkHttpClient client = TUICore.getInterceptOkHttpClient();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("paramJsonStr", paramJsonStr)
                .put("clientId", SignUtil.hz_clientId)
                .put("timestamp", timestamp)
                .put("nonce", nonce)
                .put("sign", sign);
        } catch (Exception e) {
        }
        String token = TUIConfig.sp.getString(APPConst.HZ_TOKEN, "");
        String jsonStr = jsonObject.toString();
        Log.e("HZAdvice", "上传附件入参==" + jsonStr);
        RequestBody body =
            RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonStr);
        Request request =
            new Request.Builder()
                .addHeader("Authorization", "Bearer " + token)
                .addHeader("Content-Type", "application/json")
                .url(url)
                .post(body)
                .build();
        client
            .newCall(request)
            .enqueue(
                new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        String result = e.toString();
                        Log.e("HZAdvice", "上传附件fail==" + e.toString());
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("responseData", result);
                        msg.what = MSG_CODE_UPLOAD_FAIL;
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String result = response.body().string();
                        Log.e("HZAdvice", "上传附件success==" + result);
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("responseData", result);
                        msg.what = MSG_CODE_UPLOAD_SUCCESS;
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }
                });
    }

    /**
     * Asks for storage and camera permissions with request code 0. The call returns at once, so
     * the source dialog opened right after appears without waiting for the user's answer.
     */
    private void askPermission() {
        ActivityCompat.requestPermissions(
            this, new String[] {
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            }, 0);
    }

    /**
     * Lists the two sources. The choice starts the camera or the gallery, and the result comes
     * back through onActivityResult.
     */
    private void choosePic() {
        new AlertDialog.Builder(this)
            .setTitle("请选择图片")
            .setItems(
                items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            openCamera();
                        } else {
                            openGallery();
                        }
                    }
                })
            .create()
            .show();
    }

    // 打开相册
    private void openGallery() {
        // PICK on the external images collection returns the chosen picture's content URI in the
        // result intent's data.
        Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, SCAN_OPEN_PHONE);
    }

    // 打开相机
    private void openCamera() {
        // 启动系统相机
        imageUri = createImageUri(HZAdviceActivity.this);
        Log.e("HZAdvice", "imageUri==" + imageUri);
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the full picture to imageUri. The result intent then
        // need not carry the picture, so onActivityResult reads the field instead.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, TAKE_PHOTO);
    }

    /**
     * Every capture reuses output_image.jpg in the external cache directory. An old file is
     * deleted first so the camera writes a fresh one.
     */
    private Uri createImageUri(Context context) {
        // 用于保存照片的文件
        File outputImage = new File(getExternalCacheDir(), "output_image.jpg");
        try {
            if (outputImage.exists()) {
                outputImage.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
            ? FileProvider.getUriForFile(context, "com.galvovex.gjyydoctorapp.fileProvider",  outputImage)
            : Uri.fromFile(outputImage);
    }

    /**
     * Deletes the item behind a content URI. For the FileProvider URI of the camera file, that
     * item is output_image.jpg.
     */
    public static void deleteImageUri(Context context, Uri uri) {
        context.getContentResolver().delete(uri, null, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles both request codes. Any result other than RESULT_OK, such as a cancel, adds
        // nothing.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case TAKE_PHOTO:
                if (resultCode == RESULT_OK) {
                    try {
                        // 将拍摄的照片显示出来
                        try (InputStream in = getContentResolver().openInputStream(imageUri)) {
                            BitmapFactory.decodeStream(in);
                        }
                        // The file path is looked up from imageUri, and the picture is scaled down
                        // from that path. Any exception in this chain is swallowed, in which case
                        // nothing is uploaded.
                        picpath = FileUtil.getFilePathByUri(context, imageUri);
                        bitmap = FileUtil.getSmallBitmap(picpath);
                        // The URI is passed along so the tile's delete button can later remove the
                        // camera file.
                        addPhotoImage(bitmap, imageUri);
                        Log.e("HZAdvice", "uri==" + imageUri);
                        Log.e("HZAdvice", "picpath===" + picpath);
                    } catch (Exception e) {
                    }
                }
                break;
            case SCAN_OPEN_PHONE: // 打开相册
                if (resultCode == RESULT_OK) {
                    Uri uri = null;
                    uri = data.getData();
                    // The DATA column of the picked row holds the file path, and getSmallBitmap
                    // then loads a scaled copy from it.
                    String[] projection = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(projection[0]);
                    picpath = cursor.getString(columnIndex);
                    Log.e("HZAdvice", "picpath11==" + picpath);
                    cursor.close();
                    bitmap = FileUtil.getSmallBitmap(picpath);
                    // A null URI marks a gallery picture, so deleting its tile never removes the
                    // user's file.
                    addPhotoImage(bitmap, null);
                }
                break;
        }
    }

    /**
     * The grid is shown and the icon hidden before the upload starts, so both stay switched even
     * if the upload then fails.
     */
    public void addPhotoImage(Bitmap bitmap, Uri imageUri) {
        mGridLayout.setVisibility(View.VISIBLE);
        mUploadImageView.setVisibility(View.GONE);
        this.addPhotoImage2(bitmap, imageUri);
    }

    /**
     * Turns the scaled bitmap into Base64 text. That text is uploaded and later stored in mPicList
     * to match the tile.
     */
    private void addPhotoImage2(Bitmap bitmap, Uri imageUri) {
        // 上传图片
        String file = FileUtil.bitmapToBase64(bitmap);
        uploadApplyPic(file, imageUri);
    }

    /**
     * 上传图片
     */
    private void uploadApplyPic(String pic, Uri uri) {
        // Used by the picture flow. It sends appLid together with the fileTempUid made once in
        // initData.
        progressDialog = ProgressDialog.show(HZAdviceActivity.this, "", "附件上传中");
        String url = "";
        if (APPConst.isDebug) {
            url = APPConst.URL_HZ_TEST_SEVER + APPConst.URL_HZ_UPLOAD_REPORT_ATTACHMENT_FILE;
        } else {
            url = APPConst.URL_HZ_SEVER + APPConst.URL_HZ_UPLOAD_REPORT_ATTACHMENT_FILE;
        }
        String timestamp = SignUtil.createTimestampMilli();
        String nonce = SignUtil.getStringRandom();
        // 入参第一步
        JSONObject paramJStr = null;
        try {
            paramJStr = new JSONObject();
            paramJStr
                .put("appLid", appLid)
                .put("attachmentType", "image")
                // 这个uuid不会变
                .put("fileTempUid", fileTempUid)
                .put("file", pic);
        } catch (Exception e) {
        }
        String paramJsonStr = paramJStr.toString();
        String sign = SignUtil.getSign(timestamp, nonce, paramJsonStr);
        OkHttpClient client = TUICore.getInterceptOkHttpClient();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("paramJsonStr", paramJsonStr)
                .put("clientId", SignUtil.hz_clientId)
                .put("timestamp", timestamp)
                .put("nonce", nonce)
                .put("sign", sign);
        } catch (Exception e) {
        }
        String token = TUIConfig.sp.getString(APPConst.HZ_TOKEN, "");
        String jsonStr = jsonObject.toString();
        Log.e("HZAdvice", "上传附件入参==" + jsonStr);
        RequestBody body =
            RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonStr);
        Request request =
            new Request.Builder()
                .addHeader("Authorization", "Bearer " + token)
                .addHeader("Content-Type", "application/json")
                .url(url)
                .post(body)
                .build();
        client
            .newCall(request)
            .enqueue(
                new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // On failure no tile is added, although addPhotoImage has already made the
                        // grid visible.
                        String result = e.toString();
                        Log.e("HZAdvice", "上传附件fail==" + e.toString());
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("responseData", result);
                        msg.what = MSG_CODE_UPLOAD_FAIL;
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String result = response.body().string();
                        Log.e("HZAdvice", "上传附件success==" + result);
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("responseData", result);
                        // The Base64 text and the URI go back to mHandler with the reply so the
                        // new tile can be tied to them. The URI key is left out when there is no
                        // URI.
                        bundle.putString("base64", pic);
                        if (uri != null && !TextUtils.isEmpty(uri.toString())) {
                            bundle.putString("uri", uri.toString());
                        }
                        msg.what = MSG_CODE_UPLOAD_SUCCESS;
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }
                });
    }

    /**
     * 删除附件图片
     */
    private void deleteAPPlyPic(String attachmentLids) {
        String url = "";
        if (APPConst.isDebug) {
            url = APPConst.URL_HZ_TEST_SEVER + APPConst.URL_HZ_DELETE_ATTACHMENT_FILE;
        } else {
            url = APPConst.URL_HZ_SEVER + APPConst.URL_HZ_DELETE_ATTACHMENT_FILE;
        }
        String timestamp = SignUtil.createTimestampMilli();
        String nonce = SignUtil.getStringRandom();
        // 入参第一步
        JSONObject paramJStr = null;
        try {
            paramJStr = new JSONObject();
            // The field takes a single id string here, because each tile deletes exactly one
            // attachment.
            paramJStr.put("attachmentLids", attachmentLids);
        } catch (Exception e) {
        }
        String paramJsonStr = paramJStr.toString();
        String sign = SignUtil.getSign(timestamp, nonce, paramJsonStr);
        OkHttpClient client = TUICore.getInterceptOkHttpClient();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("paramJsonStr", paramJsonStr)
                .put("clientId", SignUtil.hz_clientId)
                .put("timestamp", timestamp)
                .put("nonce", nonce)
                .put("sign", sign);
        } catch (Exception e) {
        }
        String token = TUIConfig.sp.getString(APPConst.HZ_TOKEN, "");
        String jsonStr = jsonObject.toString();
        Log.e("HZAdvice", "删除附件入参==" + jsonStr);
        RequestBody body =
            RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonStr);
        Request request =
            new Request.Builder()
                .addHeader("Authorization", "Bearer " + token)
                .addHeader("Content-Type", "application/json")
                .url(url)
                .post(body)
                .build();
        client
            .newCall(request)
            .enqueue(
                new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        String result = e.toString();
                        Log.e("HZAdvice", "删除附件fail==" + e.toString());
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("responseData", result);
                        msg.what = MSG_CODE_DELETE_FAIL;
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String result = response.body().string();
                        Log.e("HZAdvice", "删除附件success==" + result);
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("responseData", result);
                        msg.what = MSG_CODE_DELETE_SUCCESS;
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }
                });
    }

    /**
     * 跳转填写会诊意见的页面 首先获取申请单详情
     */
    private void getApplyInfo(String appLid) {
        // The loading dialog stays until the first reply of any kind reaches mHandler.
        progressDialog = ProgressDialog.show(HZAdviceActivity.this, "", "加载中");
        String url = "";
        if (APPConst.isDebug) {
            url = APPConst.URL_HZ_TEST_SEVER + APPConst.URL_HZ_GET_CONSULT_DETAIL;
        } else {
            url = APPConst.URL_HZ_SEVER + APPConst.URL_HZ_GET_CONSULT_DETAIL;
        }
        String timestamp = SignUtil.createTimestampMilli();
        String nonce = SignUtil.getStringRandom();
        String fileTempUid = UUID.randomUUID().toString().replaceAll("-", "");
        // 入参第一步
        JSONObject paramJStr = null;
        try {
            paramJStr = new JSONObject();
            paramJStr.put("appLid", appLid);
        } catch (Exception e) {
        }
        String paramJsonStr = paramJStr.toString();
        String sign = SignUtil.getSign(timestamp, nonce, paramJsonStr);
        OkHttpClient client = TUICore.getInterceptOkHttpClient();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("paramJsonStr", paramJsonStr)
                .put("clientId", SignUtil.hz_clientId)
                .put("timestamp", timestamp)
                .put("nonce", nonce)
                .put("sign", sign);
        } catch (Exception e) {
        }
        String token = TUIConfig.sp.getString(APPConst.HZ_TOKEN, "");
        String jsonStr = jsonObject.toString();
        Log.e("HZAdvice", "get apply info 入参==" + jsonStr);
        RequestBody body =
            RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonStr);
        Request request =
            new Request.Builder()
                .addHeader("Authorization", "Bearer " + token)
                .addHeader("Content-Type", "application/json")
                .url(url)
                .post(body)
                .build();
        client
            .newCall(request)
            .enqueue(
                new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        String result = e.toString();
                        Log.e("HZAdvice", "get apply infofail==" + e.toString());
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("responseData", result);
                        msg.what = MSG_CODE_GET_APPLY_INFO_FAIL;
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String result = response.body().string();
                        Log.e("HZAdvice", "get apply info success");
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("responseData", result);
                        msg.what = MSG_CODE_GET_APPLY_INFO_SUCCESS;
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }
                });
    }
}
