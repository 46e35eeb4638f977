/*
 * Drives a consultation request form that either creates a new request or edits an existing one,
 * depending on the "isModify" intent extra read in initData. In edit mode it fetches the saved
 * request, fills the form, and then requests a preview for each stored attachment one by one.
 * Photos from the camera or the gallery are shrunk, Base64-encoded and uploaded as soon as they
 * are picked, tagged with a per-screen fileTempUid. Submit or save checks the form and posts it.
 * Every request is wrapped in the same signed envelope and sent asynchronously through OkHttp.
 * Each callback posts a Message to mHandler, which does all the view updates and shares
 * progressDialog, bitmap, mPicList and mHZApplyInfoBean with the request methods.
 */
package com.tencent.qcloud.tuikit.tuichat.meeting;

import android.Manifest;
import android.app.AlertDialog;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.analysys.allgro.plugin.ASMProbeHelp;
import com.google.gson.Gson;
import com.tencent.qcloud.tuicore.TUIConfig;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.util.APPConst;
import com.tencent.qcloud.tuicore.util.FileUtil;
import com.tencent.qcloud.tuicore.util.SignUtil;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.meeting.HZApplyInfoBean;
import com.tencent.qcloud.tuikit.tuichat.bean.meeting.HZApplyInfoDetailBean;
import com.tencent.qcloud.tuikit.tuichat.bean.meeting.HZAttachmentBigPicBean;
import com.tencent.qcloud.tuikit.tuichat.bean.meeting.HZExpertListBean;
import com.tencent.qcloud.tuikit.tuichat.bean.meeting.HZSubmitResultBean;
import com.tencent.qcloud.tuikit.tuichat.bean.meeting.HZUploadResultBean;
import com.tencent.qcloud.tuikit.tuichat.reconsult.BaseActivity;
import com.tencent.qcloud.tuikit.tuichat.util.BitmapUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 会诊申请页面
 */
public class HZApplyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the camera intent. It must differ from SCAN_OPEN_PHONE so that
     * onActivityResult can tell which picker returned.
     */
    public static final int TAKE_PHOTO = 1;
    private static final int SCAN_OPEN_PHONE = 2;
    /**
     * The order is significant: choosePic treats index 0 as the camera and any other index as the
     * gallery.
     */
    private static String[] items = {"拍照", "从相册中选择"};
    private ImageView mUploadImageView;
    public String path = null;
    /**
     * File path of the most recently picked image. It is overwritten on every pick, from either
     * the camera or the gallery.
     */
    public String picpath = null;
    /**
     * Set by openCamera before the camera starts and read back in onActivityResult. It has to stay
     * in a field because the result arrives in a later callback.
     */
    private Uri imageUri;
    /**
     * The most recently shrunk image. The upload-success handler draws this field rather than data
     * carried in the message, so the tile shows whatever was picked last when that message is
     * handled.
     */
    private Bitmap bitmap;
    private AddPhotoGridLayout mGridLayout;
    private String base64Pic = "";
    private Button mSubmitButton, mSaveButton;
    private LinearLayout mUploadLayout;
    /**
     * Generated once in initData. It goes with every upload and with a new submission, which lets
     * the server link attachments uploaded before the request itself exists.
     */
    private String fileTempUid;
    /**
     * Filled only in edit mode, from the intent. In new mode it stays null, and uploadApplyPic
     * still puts it into the parameters.
     */
    private String appLid;
    /**
     * Holds the dialog most recently shown by submitApplyInfo or uploadApplyPic. The handler
     * dismisses whichever dialog this field points to when a submit or upload message arrives.
     */
    private ProgressDialog progressDialog;
    /**
     * Rebuilt on each submit that passes validation. On success the handler writes the returned
     * appLid into it and then hands it to TUIChatService.
     */
    private HZApplyInfoBean mHZApplyInfoBean;
    private TextView mDoctorNameTextView, mOrgTextView, mDepartmentTextView;
    private EditText mPurposeEditText, mPatientNameEditText, mPatientGenderEditText, mPatientAgeEditText,
            mPatientIDCardEditText, mPatientAddressEditText, mPatientTelEditText, mPatientCaseEditText;
    private RadioGroup mRadioGroup;
    private RadioButton mNormalRadioButton, mEmergencyRadioButton;
    private LinearLayout mBackLayout;
    /**
     * Doctor chosen before this screen, read from TUIChatService in new mode. If it is null,
     * submitting stops at the "choose a doctor" toast.
     */
    private HZExpertListBean.DataBean.ResultBean.RowsBean mDoctorInfoBean;
    /**
     * "1" means the rb_normal button and "2" means rb_emergency. The radio-group listener keeps
     * this value in step with the buttons.
     */
    private String emergencyLevel = "1";
    /**
     * Decides which buttons are shown, where the doctor ids come from, and whether the request is
     * identified by appLid or by fileTempUid.
     */
    private boolean isModify;
    /**
     * Copied from the intent in edit mode and used as the con* ids on submit. hospitalName is
     * displayed only once the detail response arrives.
     */
    private String hospitalName, hospitalLid, deptLid, userLid;
    private LinearLayout mImageLayout1, mImageLayout2;
    /**
     * Base64 strings of the images currently shown in the grid. Its size drives the delete
     * handlers: at 0 the grid is hidden again, and at 5 the grid's default add view is put back.
     */
    private List<String> mPicList = new ArrayList<>();

    @Override
    protected int initLayout() {
        return R.layout.activity_hz_apply_info;
    }

    @Override
    public void onClick(View v) {
        // The permission request returns at once, so the picker dialog appears without waiting for
        // the user to grant or deny.
        if (v.getId() == R.id.image_upload) {
            askPermission();
            choosePic();
        } else if (v.getId() == R.id.btn_commit) {
            submitOrSaveApplyInfo("submit");
        } else if (v.getId() == R.id.btn_save) {
            // In edit mode only this button is visible, labelled as an edit. It sends "submit", so
            // an edited request is always submitted, never saved as a draft.
            if (isModify) {
                submitOrSaveApplyInfo("submit");
            } else {
                submitOrSaveApplyInfo("save");
            }
        } else if (v.getId() == R.id.ll_back) {
            finish();
        }
        // Hands the click to ASMProbeHelp. Any Throwable is swallowed so that a tracking failure
        // cannot break the click.
        try {
            ASMProbeHelp.getInstance().trackViewOnClick(v, false);
        } catch (Throwable e) {
        }
    }

    @Override
    protected void initView() {
        mGridLayout = findViewById(R.id.mGridlayout);
        // Hidden until the first photo is added. Until then the single upload image view acts as
        // the picker entry point.
        mGridLayout.setVisibility(View.GONE);
        // The grid's add tile starts the same permission-and-picker sequence as the upload image.
        // The delete handlers restore the add view when the list drops back to 5, which goes with
        // the 6 passed here.
        mGridLayout.setmAddPhotoCallback(new AddPhotoGridLayout.AddPhotoCallback() {
            @Override
            public void onClickAddPhoto() {
                askPermission();
                choosePic();
            }
        }, 6);
        mSubmitButton = findViewById(R.id.btn_commit);
        mSubmitButton.setOnClickListener(this);
        mSaveButton = findViewById(R.id.btn_save);
        mSaveButton.setOnClickListener(this);
        mUploadLayout = findViewById(R.id.layout_upload);
        mUploadLayout.setOnClickListener(this);
        mUploadImageView = findViewById(R.id.image_upload);
        mUploadImageView.setOnClickListener(this);
        mDoctorNameTextView = findViewById(R.id.tv_doctor_name);
        mOrgTextView = findViewById(R.id.tv_org);
        mDepartmentTextView = findViewById(R.id.tv_dep_des);
        mRadioGroup = findViewById(R.id.rg_emergencyLevel);
        mNormalRadioButton = findViewById(R.id.rb_normal);
        mEmergencyRadioButton = findViewById(R.id.rb_emergency);
        mPurposeEditText = findViewById(R.id.et_hz_purpose);
        mPatientNameEditText = findViewById(R.id.et_patient_name);
        mPatientGenderEditText = findViewById(R.id.et_patient_gender);
        mPatientAgeEditText = findViewById(R.id.et_patient_age);
        mPatientIDCardEditText = findViewById(R.id.et_patient_idcard);
        mPatientAddressEditText = findViewById(R.id.et_patient_address);

        mPatientTelEditText = findViewById(R.id.et_patient_phone);
        mPatientCaseEditText = findViewById(R.id.et_patient_summary);
        mBackLayout = findViewById(R.id.ll_back);
        mBackLayout.setOnClickListener(this);

        // Keeps emergencyLevel, the checked state and the text colours of both buttons in step.
        // Whichever button is checked is shown in white and the other in text_blue.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // For example, tapping rb_emergency gives emergencyLevel "2", checks only that
                // button and shows it in white.
                if (checkedId == R.id.rb_normal) {
                    emergencyLevel = "1";
                    mNormalRadioButton.setChecked(true);
                    mNormalRadioButton.setTextColor(getResources().getColor(R.color.white));
                    mEmergencyRadioButton.setTextColor(getResources().getColor(R.color.text_blue));
                    mEmergencyRadioButton.setChecked(false);
                } else if (checkedId == R.id.rb_emergency) {
                    emergencyLevel = "2";
                    mNormalRadioButton.setChecked(false);
                    mEmergencyRadioButton.setChecked(true);
                    mNormalRadioButton.setTextColor(getResources().getColor(R.color.text_blue));
                    mEmergencyRadioButton.setTextColor(getResources().getColor(R.color.white));
                }
                try {
                    ASMProbeHelp.getInstance().trackRadioGroup(group, checkedId, false);
                } catch (Throwable e) {
                }
            }
        });
    }

    @Override
    protected void initData() {
        // A random UUID with its dashes removed, so 32 hexadecimal characters, one per opening of
        // the screen.
        fileTempUid = UUID.randomUUID().toString().replaceAll("-", "");
        isModify = getIntent().getBooleanExtra("isModify", false);
        if (isModify) {
            // Edit mode relies on the caller passing appLid and the hospital, department and user
            // ids as extras.
            appLid = getIntent().getStringExtra("appLid");
            mSubmitButton.setVisibility(View.GONE);
            mSaveButton.setVisibility(View.VISIBLE);
            mSaveButton.setText("修改");
            hospitalName = getIntent().getStringExtra("hospital_name");
            hospitalLid = getIntent().getStringExtra("hospitalLid");
            deptLid = getIntent().getStringExtra("deptLid");
            userLid = getIntent().getStringExtra("userLid");
            // The call is asynchronous: the form stays empty until MSG_CODE_GET_APPLY_INFO_SUCCESS
            // reaches the handler.
            getApplyInfo(appLid);
        } else {
            mSubmitButton.setVisibility(View.VISIBLE);
            mSaveButton.setVisibility(View.VISIBLE);
            mSaveButton.setText("保存");
            // In new mode the doctor header is filled right away. If no doctor bean is set, it is
            // left blank and submitting is refused later.
            mDoctorInfoBean = TUIChatService.getHZDoctorBean();
            if (mDoctorInfoBean != null) {
                mDoctorNameTextView.setText(mDoctorInfoBean.userName);
                mOrgTextView.setText(mDoctorInfoBean.hospitalName);
                mDepartmentTextView.setText(mDoctorInfoBean.deptName);
            }
        }
    }

    /**
     * Fetches the saved request for appLid. It builds the signed envelope shared by every request
     * here, and the reply reaches the handler as GET_APPLY_INFO success or failure.
     */
    private void getApplyInfo(String appLid) {
        String head_url;
        // APPConst.isDebug selects the test server base instead of the production one. The
        // endpoint path is the same for both.
        if (APPConst.isDebug) {
            head_url = APPConst.URL_HZ_TEST_SEVER + APPConst.URL_HZ_GET_CONSULT_DETAIL;
        } else {
            head_url = APPConst.URL_HZ_SEVER + APPConst.URL_HZ_GET_CONSULT_DETAIL;
        }
        String finishUrl = head_url;
        // A fresh timestamp and nonce are made for each call and fed into the signature together
        // with the parameter string.
        String timestamp = SignUtil.createTimestampMilli();
        String nonce = SignUtil.getStringRandom();
        JSONObject paramJsonObject = null;
        try {
            paramJsonObject = new JSONObject();
            paramJsonObject.put("appLid", appLid);
        } catch (Exception e) {
        }
        // The parameters are serialised once. The same string is both signed and embedded, so the
        // server can check the signature against exactly what it receives.
        String paramJsonStr = paramJsonObject.toString();
        // The signature covers this exact string, so any change to paramJsonObject after this line
        // would make the sign disagree with the body.
        String sign = SignUtil.getSign(timestamp, nonce, paramJsonStr);
        OkHttpClient okHttpClient = TUICore.getInterceptOkHttpClient();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            // Envelope: the inner parameters are carried as a JSON string under "paramJsonStr",
            // not as a nested object, followed by the client id, timestamp, nonce and sign.
            jsonObject.put("paramJsonStr", paramJsonStr)
                    .put("clientId", SignUtil.hz_clientId)
                    .put("timestamp", timestamp)
                    .put("nonce", nonce)
                    .put("sign", sign);
        } catch (Exception e) {
        }
        // Bearer token taken from shared preferences. If none is stored, the header becomes
        // "Bearer " with nothing after it.
        String token = TUIConfig.sp.getString(APPConst.HZ_TOKEN, "");
        String jsonString = jsonObject.toString();
        Log.e("HZApply", "get apply info 入参==" + jsonString);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonString);
        Request request = new Request.Builder()
                .addHeader("Authorization", "Bearer " + token)
                .addHeader("Content-Type", "application/json")
                .url(finishUrl)
                .post(body)
                .build();
        // Both callbacks run on an OkHttp background thread, so they only package the result into
        // a Message for the main-thread handler.
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String res = e.toString();
                Log.e("HZApply", "get apply infofail==" + e.toString());
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("responseData", res);
                // On failure the exception text becomes the payload, and the handler shows it as a
                // toast.
                message.what = MSG_CODE_GET_APPLY_INFO_FAIL;
                message.setData(bundle);
                mHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once. It is turned into a string here, before the
                // message is posted.
                String res = response.body().string();
                Log.e("HZApply", "get apply info success");
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("responseData", res);
                message.what = MSG_CODE_GET_APPLY_INFO_SUCCESS;
                message.setData(bundle);
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * Reads and trims every field, then runs the checks in a fixed order: phone, purpose, ID card,
     * emergency level, name, sex, age, doctor. The first failing check shows its toast and stops.
     * If all pass, it builds a fresh HZApplyInfoBean and starts the network request. "operate" is
     * passed through unchanged as either "submit" or "save".
     */
    private void submitOrSaveApplyInfo(String operate) {
        String patientName = mPatientNameEditText.getText().toString().trim();
        String consultationPurpose = mPurposeEditText.getText().toString().trim();
        String patientGender = mPatientGenderEditText.getText().toString().trim();
        String patientSex;
        // "男" is sent as "1", "女" as "2", and any other text, including an empty field, as "9".
        if ("男".equals(patientGender)) {
            patientSex = "1";
        } else if ("女".equals(patientGender)) {
            patientSex = "2";
        } else {
            patientSex = "9";
        }
        String patientMobileTel = mPatientTelEditText.getText().toString().trim();
        String patientAddress = mPatientAddressEditText.getText().toString().trim();
        String patientAge = mPatientAgeEditText.getText().toString().trim();
        String caseInfo = mPatientCaseEditText.getText().toString().trim();
        String patientIDCar = mPatientIDCardEditText.getText().toString().trim();
        // The phone and ID checks accept empty input. Only purpose, name and age must be
        // non-empty, and patientSex is always "1", "2" or "9" at this point, so its check always
        // passes.
        if (isValidPhoneNum(patientMobileTel)) {
            if (!TextUtils.isEmpty(consultationPurpose)) {
                if (isValidIDCarNum(patientIDCar)) {
                    if (!TextUtils.isEmpty(emergencyLevel)) {
                        if (!TextUtils.isEmpty(patientName)) {
                            if (!TextUtils.isEmpty(patientSex)) {
                                if (!TextUtils.isEmpty(patientAge)) {
                                    // A doctor is needed only in new mode. Edit mode takes its ids
                                    // from the intent extras instead.
                                    if (!isModify && mDoctorInfoBean == null) {
                                        Toast.makeText(HZApplyActivity.this, "请选择会诊医生", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    mHZApplyInfoBean = new HZApplyInfoBean();
                                    // Edit mode identifies the request by appLid, and new mode by
                                    // fileTempUid. The field that is not set stays null, and
                                    // JSONObject.put with a null value leaves that key out of the
                                    // parameters.
                                    if (isModify) {
                                        mHZApplyInfoBean.appLid = appLid;
                                    } else {
                                        mHZApplyInfoBean.fileTempUid = fileTempUid;
                                    }
                                    mHZApplyInfoBean.operate = operate;
                                    // Edit mode reuses the hospital, department and user ids
                                    // passed in the intent. New mode copies them from the chosen
                                    // doctor bean.
                                    if (isModify) {
                                        mHZApplyInfoBean.conHospitalLid = hospitalLid;
                                        mHZApplyInfoBean.conDeptLid = deptLid;
                                        mHZApplyInfoBean.conUserLid = userLid;
                                    } else {
                                        mHZApplyInfoBean.conHospitalLid = mDoctorInfoBean.hospitalLid;
                                        mHZApplyInfoBean.conDeptLid = mDoctorInfoBean.deptLid;
                                        mHZApplyInfoBean.conUserLid = mDoctorInfoBean.userLid;
                                    }
                                    mHZApplyInfoBean.emergencyLevel = emergencyLevel;
                                    mHZApplyInfoBean.consultationPurpose = consultationPurpose;
                                    mHZApplyInfoBean.patientName = patientName;
                                    mHZApplyInfoBean.patientSex = patientSex;
                                    mHZApplyInfoBean.patientAge = patientAge;
                                    mHZApplyInfoBean.patientAddress = patientAddress;
                                    mHZApplyInfoBean.idCardNo = patientIDCar;
                                    mHZApplyInfoBean.patientMobileTel = patientMobileTel;
                                    mHZApplyInfoBean.medicalInfoContent = caseInfo;
                                    // From here the dialog, request and handler take over, and the
                                    // result arrives asynchronously.
                                    submitApplyInfo(mHZApplyInfoBean);
                                } else {
                                    Toast.makeText(HZApplyActivity.this, "请输入患者年龄", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(HZApplyActivity.this, "请输入患者性别", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(HZApplyActivity.this, "请输入患者姓名", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(HZApplyActivity.this, "请选择紧急程度", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(HZApplyActivity.this, "请输入正确身份证号码", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(HZApplyActivity.this, "请填写会诊目的", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(HZApplyActivity.this, "请填写正确手机号", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 判断身份证
     */
    private boolean isValidIDCarNum(String patientID) {
        // Rule: the ID is valid if it is empty or exactly 18 characters long. Characters are not
        // checked, so "12345678901234567X" passes and "123" fails.
        if ((!TextUtils.isEmpty(patientID) && patientID.length() == 18) || TextUtils.isEmpty(patientID)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断手机号码
     */
    private boolean isValidPhoneNum(String phoneNum) {
        // Rule: the phone number is valid if it is empty or exactly 11 characters long. For
        // example, "1380000000" (10 characters) is rejected.
        if ((!TextUtils.isEmpty(phoneNum) && phoneNum.length() == 11) || TextUtils.isEmpty(phoneNum)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 权限
     */
    private void askPermission() {
        // Asks for storage and camera permissions with request code 0. The call returns before the
        // user answers, and the picker is opened right after it.
        ActivityCompat.requestPermissions(HZApplyActivity.this, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
        }, 0);
    }

    /**
     * 选择上传图片的方式
     */
    private void choosePic() {
        // Item 0 opens the camera and any other index opens the gallery, matching the order of
        // items.
        new AlertDialog.Builder(this)
                .setTitle("请选择图片")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            openCamera(); // 拍照
                        } else {
                            openGallery(); // 从相册中选择
                        }
                        try {
                            ASMProbeHelp.getInstance().trackDialog(dialog, which, false);
                        } catch (Throwable e) {
                        }
                    }
                }).create().show();
    }

    /**
     * 打开相册
     */
    private void openGallery() {
        // Picks from the shared external image collection. The result comes back to
        // onActivityResult under SCAN_OPEN_PHONE, with the chosen content URI in data.
        Intent intent1 = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent1.setType("image/*");
        startActivityForResult(intent1, SCAN_OPEN_PHONE);
    }

    /**
     * 打开相机
     */
    private void openCamera() {
        // The camera writes its full-size photo to this URI, which the result handler then reads
        // back.
        imageUri = createImageUri(HZApplyActivity.this);
        Log.e("HZApply", "imageUri==" + imageUri);
        Intent intent = new Intent();
        // EXTRA_OUTPUT makes the camera save to imageUri, so the result intent carries no image
        // data and the file itself is read afterwards.
        intent.setAction("android.media.action.IMAGE_CAPTURE");//action是拍照
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, TAKE_PHOTO);

    }

    private Uri createImageUri(Context context) {
        // One fixed file in the external cache is reused for every capture. Any earlier capture is
        // deleted first, so only one photo file exists at a time.
        File outputImage = new File(getExternalCacheDir(), "output_image.jpg");
        Uri imageUri;
        try {
            if (outputImage.exists()) {
                boolean delete = outputImage.delete();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(context, "com.galvovex.gjyydoctorapp.fileProvider", outputImage);
        } else {
            imageUri = Uri.fromFile(outputImage);
        }
        return imageUri;
    }

    /**
     * Deletes the row behind a content URI through the content resolver. It is used by the upload
     * delete button for camera photos only.
     */
    public static void deleteImageUri(Context mContext, Uri uri1) {
        mContext.getContentResolver().delete(uri1,
                null,
                null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode tells which picker returned. A cancelled picker (not RESULT_OK) is ignored,
        // and nothing is uploaded.
        switch (requestCode) {
            case TAKE_PHOTO:
                if (resultCode == RESULT_OK) {
                    try {
                        try (InputStream inputStream = getContentResolver().openInputStream(imageUri)) {
                            Bitmap bitmap1 = BitmapFactory.decodeStream(inputStream);
                            if (bitmap1 != null) {
                                bitmap1.recycle();
                            }
                        }
                        // Resolves the capture URI to a file path, loads a shrunk bitmap into the
                        // bitmap field, and uploads it. Any exception in this block is swallowed,
                        // so a failed read adds no tile.
                        picpath = FileUtil.getFilePathByUri(context,imageUri);
                        bitmap = FileUtil.getSmallBitmap(picpath);
                        // The camera URI is passed along so the tile's delete button can later
                        // remove the captured file too.
                        addPhotoImage(bitmap, imageUri);
                        Log.e("HZApply","uri=="+imageUri);
                        Log.e("HZApply","picpath==="+picpath);
                    } catch (Exception e) {
                    }
                }
                break;
            case SCAN_OPEN_PHONE: // 打开相册
                if (resultCode == RESULT_OK) {
                    // Queries the DATA column of the picked content URI to get a file path, which
                    // getSmallBitmap needs.
                    Uri uri = data.getData();
                    String[] proj = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
                    //将光标移至开头 ，这个很重要，不小心很容易引起越界
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(proj[0]);
                    //最后根据索引值获取图片路径
                    picpath = cursor.getString(columnIndex);
                    Log.e("HZApply", "picpath11==" + picpath);
                    cursor.close();
                    // The gallery path goes through the same shrink-encode-upload steps as the
                    // camera path.
                    bitmap = FileUtil.getSmallBitmap(picpath);
                    // No URI is passed, so deleting a gallery tile removes the server attachment
                    // but never touches the user's original image.
                    addPhotoImage(bitmap, null);
                }
            default:
        }
    }

    /**
     * Shows the grid and hides the single upload image before the upload finishes. The tile itself
     * is added only when the upload succeeds.
     */
    public void addPhotoImage(Bitmap bitmap, Uri uri) {
        mGridLayout.setVisibility(View.VISIBLE);
        mUploadImageView.setVisibility(View.GONE);
        addPhotoImage2(bitmap, uri);
    }

    private void addPhotoImage2(Bitmap bitmap, Uri uri) {
        // The shrunk bitmap is Base64-encoded and sent inline as JSON, not as a multipart file.
        String fileBase64 = FileUtil.bitmapToBase64(bitmap);
        uploadApplyPic(fileBase64, uri);
    }

    /**
     * Requests the full image of one stored attachment. The attachmentLid is echoed back in the
     * message so that the preview tile's delete button knows which attachment to remove.
     */
    private void lookAttachment(String attachmentLid) {
        String head_url;
        if (APPConst.isDebug) {
            head_url = APPConst.URL_HZ_TEST_SEVER + APPConst.URL_HZ_LOOK_ATTACHMENT_FILE;
        } else {
            head_url = APPConst.URL_HZ_SEVER + APPConst.URL_HZ_LOOK_ATTACHMENT_FILE;
        }

        String finishUrl = head_url;
        String timestamp = SignUtil.createTimestampMilli();
        String nonce = SignUtil.getStringRandom();
        JSONObject paramJsonObject = null;
        try {
            paramJsonObject = new JSONObject();
            paramJsonObject.put("attachmentLid", attachmentLid);
        } catch (Exception e) {
        }
        String paramJsonStr = paramJsonObject.toString();
        String sign = SignUtil.getSign(timestamp, nonce, paramJsonStr);
        OkHttpClient okHttpClient = TUICore.getInterceptOkHttpClient();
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
        String jsonString = jsonObject.toString();
        Log.e("HZApply", "预览附件 入参==" + jsonString);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonString);
        Request request = new Request.Builder()
                .addHeader("Authorization", "Bearer " + token)
                .addHeader("Content-Type", "application/json")
                .url(finishUrl)
                .post(body)
                .build();
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String res = e.toString();
                Log.e("HZApply", "预览附件 infofail==" + e.toString());
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("responseData", res);
                message.what = MSG_CODE_LOOK_ATTACHMENT_FAIL;
                message.setData(bundle);
                mHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                Message message = new Message();
                Bundle bundle = new Bundle();
                // The id is added next to the response because the preview reply is not parsed for
                // it. The handler takes it from the bundle.
                bundle.putString("attachmentLid", attachmentLid);
                bundle.putString("responseData", res);
                message.what = MSG_CODE_LOOK_ATTACHMENT_SUCCESS;
                message.setData(bundle);
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * 提交申请
     */
    private void submitApplyInfo(HZApplyInfoBean mHZApplyInfoBean) {
        // Only the progress text differs between edit and new. The same save endpoint serves both,
        // and "operate" tells the server what to do.
        if (isModify) {
            progressDialog = ProgressDialog.show(HZApplyActivity.this, "", "正在修改申请");
        } else {
            progressDialog = ProgressDialog.show(HZApplyActivity.this, "", "正在提交申请");
        }
        String head_url;
        if (APPConst.isDebug) {
            head_url = APPConst.URL_HZ_TEST_SEVER + APPConst.URL_HZ_SAVE_APPLY_INFO;
        } else {
            head_url = APPConst.URL_HZ_SEVER + APPConst.URL_HZ_SAVE_APPLY_INFO;
        }

        String finishUrl = head_url;
        String timestamp = SignUtil.createTimestampMilli();
        String nonce = SignUtil.getStringRandom();
        // Every bean field is sent. The unused one of appLid and fileTempUid is null and so is
        // left out of the JSON.
        JSONObject paramJsonObject = null;
        try {
            paramJsonObject = new JSONObject();
            paramJsonObject.put("operate", mHZApplyInfoBean.operate)
                    .put("conHospitalLid", mHZApplyInfoBean.conHospitalLid)
                    .put("conDeptLid", mHZApplyInfoBean.conDeptLid)
                    .put("conUserLid", mHZApplyInfoBean.conUserLid)
                    .put("consultationPurpose", mHZApplyInfoBean.consultationPurpose)
                    .put("fileTempUid", mHZApplyInfoBean.fileTempUid)
                    .put("appLid", mHZApplyInfoBean.appLid)
                    .put("emergencyLevel", mHZApplyInfoBean.emergencyLevel)
                    .put("patientName", mHZApplyInfoBean.patientName)
                    .put("patientSex", mHZApplyInfoBean.patientSex)
                    .put("patientMobileTel", mHZApplyInfoBean.patientMobileTel)
                    .put("idCardNo", mHZApplyInfoBean.idCardNo)
                    .put("medicalInfoContent", mHZApplyInfoBean.medicalInfoContent)
                    .put("patientAddress", mHZApplyInfoBean.patientAddress)
                    .put("patientAge", mHZApplyInfoBean.patientAge);
        } catch (Exception e) {
        }
        // As in the other requests, the sign is computed over this exact serialised string, which
        // is embedded unchanged below.
        String paramJsonStr = paramJsonObject.toString();
        String sign = SignUtil.getSign(timestamp, nonce, paramJsonStr);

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
        String jsonString = jsonObject.toString();
        Log.e("HZApply", "提交会诊申请");
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonString);
        Request request = new Request.Builder()
                .addHeader("Authorization", "Bearer " + token)
                .addHeader("Content-Type", "application/json")
                .url(finishUrl)
                .post(body)
                .build();
        TUICore.getInterceptOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                String res = e.toString();
                Log.e("HZApply", "提交会诊申请fail==" + e.toString());
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("responseData", res);
                message.what = MSG_CODE_SUBMIT_FAIL;
                message.setData(bundle);
                mHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The raw body goes to the handler, which parses it with Gson and checks code 200.
                String res = response.body().string();
                Log.e("HZApply", "提交会诊申请 success==" + res);
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("responseData", res);
                // Echoes the submitted fields so the handler can place them in the edit-mode
                // broadcast without reading the form again.
                bundle.putString("emergencyLevel", mHZApplyInfoBean.emergencyLevel);
                bundle.putString("patientName", mHZApplyInfoBean.patientName);
                bundle.putString("patientSex", mHZApplyInfoBean.patientSex);
                bundle.putString("patientAge", mHZApplyInfoBean.patientAge);
                message.what = MSG_CODE_SUBMIT_SUCCESS;
                message.setData(bundle);
                mHandler.sendMessage(message);

            }
        });
    }

    /**
     * Uploads one Base64 image and shows a progress dialog until the handler gets UPLOAD success
     * or failure. appLid and fileTempUid tie the file to its request, and in new mode appLid is
     * null and left out.
     */
    private void uploadApplyPic(String imageBase64, Uri uri_image) {
        progressDialog = ProgressDialog.show(HZApplyActivity.this, "", "上传中");
        String head_url;
        if (APPConst.isDebug) {
            head_url = APPConst.URL_HZ_TEST_SEVER + APPConst.URL_HZ_UPLOAD_ATTACHMENT_FILE;
        } else {
            head_url = APPConst.URL_HZ_SEVER + APPConst.URL_HZ_UPLOAD_ATTACHMENT_FILE;
        }

        String finishUrl = head_url;
        String timestamp = SignUtil.createTimestampMilli();
        String nonce = SignUtil.getStringRandom();
        JSONObject paramJsonObject = null;
        try {
            paramJsonObject = new JSONObject();
            // attachmentType is always "image" here. The whole encoded image goes inside the
            // signed parameter string, so the signature covers it as well.
            paramJsonObject.put("appLid", appLid)
                    .put("attachmentType", "image")
                    .put("fileTempUid", fileTempUid)
                    .put("file", imageBase64);
        } catch (Exception e) {
        }
        String paramJsonStr = paramJsonObject.toString();
        String sign = SignUtil.getSign(timestamp, nonce, paramJsonStr);
        OkHttpClient okHttpClient = TUICore.getInterceptOkHttpClient();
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
        String jsonString = jsonObject.toString();
        Log.e("HZApply", "上传附件入参==" + jsonString);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonString);
        Request request = new Request.Builder()
                .addHeader("Authorization", "Bearer " + token)
                .addHeader("Content-Type", "application/json")
                .url(finishUrl)
                .post(body)
                .build();
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String res = e.toString();
                Log.e("HZApply", "上传附件fail==" + e.toString());
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("responseData", res);
                message.what = MSG_CODE_UPLOAD_FAIL;
                message.setData(bundle);
                mHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                Log.e("HZApply", "上传附件success==" + res);
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("responseData", res);
                // The Base64 text goes back to the handler, which adds it to mPicList and later
                // removes it by value when the tile is deleted.
                bundle.putString("base64", imageBase64);
                // Bundle holds strings, so the URI is stored as text and parsed again in the
                // handler. Only camera picks supply one.
                if (uri_image != null && !TextUtils.isEmpty(uri_image.toString())) {
                    bundle.putString("uri", uri_image.toString());
                }

                message.what = MSG_CODE_UPLOAD_SUCCESS;
                message.setData(bundle);
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * 删除申请上传的图片
     */
    private void deleteAPPlyPic(String attachmentLids) {
        // Asks the server to delete the attachment with the given id or ids. Both tile delete
        // buttons call it with a single id and remove the tile without waiting for the reply.
        String head_url;
        if (APPConst.isDebug) {
            head_url = APPConst.URL_HZ_TEST_SEVER + APPConst.URL_HZ_DELETE_ATTACHMENT_FILE;
        } else {
            head_url = APPConst.URL_HZ_SEVER + APPConst.URL_HZ_DELETE_ATTACHMENT_FILE;
        }

        String finishUrl = head_url;
        String timestamp = SignUtil.createTimestampMilli();
        String nonce = SignUtil.getStringRandom();
        JSONObject paramJsonObject = null;
        try {
            paramJsonObject = new JSONObject();
            paramJsonObject.put("attachmentLids", attachmentLids);
        } catch (Exception e) {
        }
        String paramJsonStr = paramJsonObject.toString();
        String sign = SignUtil.getSign(timestamp, nonce, paramJsonStr);

        OkHttpClient okHttpClient = TUICore.getInterceptOkHttpClient();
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
        String jsonString = jsonObject.toString();
        Log.e("HZApply", "删除附件入参==" + jsonString);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonString);
        Request request = new Request.Builder()
                .addHeader("Authorization", "Bearer " + token)
                .addHeader("Content-Type", "application/json")
                .url(finishUrl)
                .post(body)
                .build();
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                String res = e.toString();
                Log.e("HZApply", "删除附件fail==" + e.toString());
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("responseData", res);
                message.what = MSG_CODE_DELETE_FAIL;
                message.setData(bundle);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                Log.e("HZApply", "删除附件success==" + res);
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("responseData", res);
                message.what = MSG_CODE_DELETE_SUCCESS;
                message.setData(bundle);
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * Message codes that connect each asynchronous callback to its branch in mHandler. Every code
     * must stay unique, because the handler switches on msg.what.
     */
    private final int MSG_CODE_SUBMIT_SUCCESS = 1000;
    private final int MSG_CODE_SUBMIT_FAIL = 1001;
    private final int MSG_CODE_UPLOAD_SUCCESS = 1002;
    private final int MSG_CODE_UPLOAD_FAIL = 1003;
    private final int MSG_CODE_GET_APPLY_INFO_FAIL = 1004;
    private final int MSG_CODE_GET_APPLY_INFO_SUCCESS = 1005;
    private final int MSG_CODE_DELETE_FAIL = 1006;
    private final int MSG_CODE_DELETE_SUCCESS = 1007;
    private final int MSG_CODE_LOOK_ATTACHMENT_FAIL = 1008;
    private final int MSG_CODE_LOOK_ATTACHMENT_SUCCESS = 1009;

    /**
     * Created while the activity is being constructed, on the main thread, so this handler runs
     * every branch on the UI thread and can safely touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                // Submit reply: the dialog is dismissed first. Code 200 leads to one of two
                // success paths, any other code shows the server message, and an unparseable or
                // empty reply shows nothing.
                case MSG_CODE_SUBMIT_SUCCESS: {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Gson gson = new Gson();
                    String res = msg.getData().getString("responseData");
                    String emergencyLevel_ = msg.getData().getString("emergencyLevel");
                    String patientName_ = msg.getData().getString("patientName");
                    String patientSex_ = msg.getData().getString("patientSex");
                    String patientAge_ = msg.getData().getString("patientAge");
                    HZSubmitResultBean submitResultBean = gson.fromJson(res, HZSubmitResultBean.class);
                    if (submitResultBean != null && submitResultBean.code == 200) {
                        // The server-assigned appLid is stored in the bean and in TUIChatService
                        // before either path leaves the screen.
                        mHZApplyInfoBean.appLid = submitResultBean.data.result.appLid;
                        TUIChatService.setHZAppLid(submitResultBean.data.result.appLid);
                        // Edit mode broadcasts RECEIVER_UPDATE_CONSULT_LIST with the echoed
                        // fields, group id and appLid, so a listening list screen can refresh, and
                        // then closes.
                        if (isModify) {
                            Toast.makeText(HZApplyActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                            TUIChatService.setHZApplyInfoBean(mHZApplyInfoBean);
                            Intent intent = new Intent();
                            intent.putExtra("emergencyLevel", emergencyLevel_);
                            intent.putExtra("patientName", patientName_);
                            intent.putExtra("patientSex", patientSex_);
                            intent.putExtra("patientAge", patientAge_);
                            intent.putExtra("groupId", submitResultBean.data.result.groupId);
                            intent.putExtra("appLid", submitResultBean.data.result.appLid);
                            intent.setAction(APPConst.RECEIVER_UPDATE_CONSULT_LIST);
                            sendBroadcast(intent);
                            finish();
                        } else {
                            // New mode stores the bean, opens HZSubmitSuccessActivity with the
                            // returned group id and appLid, and closes this screen.
                            Toast.makeText(HZApplyActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(HZApplyActivity.this, HZSubmitSuccessActivity.class);
                            TUIChatService.setHZApplyInfoBean(mHZApplyInfoBean);
                            intent.putExtra("hz_group_id", submitResultBean.data.result.groupId);
                            intent.putExtra("appLid", submitResultBean.data.result.appLid);
                            startActivity(intent);
                            finish();
                        }
                    } else if (submitResultBean != null) {
                        Toast.makeText(HZApplyActivity.this, submitResultBean.message, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
                // Submit and upload failures share this branch: the dialog is dismissed and the
                // raw exception text is shown as a toast.
                case MSG_CODE_SUBMIT_FAIL:
                case MSG_CODE_UPLOAD_FAIL: {
                    Log.e("HZApply", "fail==" + progressDialog);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    String res = msg.getData().getString("responseData");
                    Toast.makeText(HZApplyActivity.this, res, Toast.LENGTH_SHORT).show();
                }
                break;

                // Upload reply: on code 200 a tile is built from the bitmap field, and its Base64
                // text is recorded in mPicList. A non-200 reply only dismisses the dialog.
                case MSG_CODE_UPLOAD_SUCCESS: {

                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Gson gson = new Gson();
                    String res = msg.getData().getString("responseData");
                    HZUploadResultBean uploadResultBean = gson.fromJson(res, HZUploadResultBean.class);
                    if (uploadResultBean != null && uploadResultBean.code == 200) {
                        String base64 = msg.getData().getString("base64");
                        String uriStr = msg.getData().getString("uri");
                        // An empty or missing URI string gives null, which tells the delete button
                        // there is no local camera file to remove.
                        final Uri uri = !TextUtils.isEmpty(uriStr) ? Uri.parse(uriStr) : null;
                        List<HZUploadResultBean.DataBean.ResultBean.RowsBean> rowsBeanList = uploadResultBean.data.result.rows;
                        if (mPicList != null) {
                            mPicList.add(base64);
                        }
                        View view = View.inflate(HZApplyActivity.this, R.layout.griditem_addpic, null);
                        ImageView imageView = (ImageView) view.findViewById(R.id.imageView1);
                        ImageView imageView1 = (ImageView) view.findViewById(R.id.image_delete);
                        imageView1.setVisibility(View.VISIBLE);
                        // Draws the bitmap field, meaning the last image shrunk by
                        // onActivityResult, rather than decoding the uploaded Base64 again.
                        imageView.setImageBitmap(bitmap);
                        mGridLayout.addPhoto(view);
                        // The last row of this upload's response is the attachment just uploaded.
                        // Its position is used to pick the matching row from this upload's own
                        // server response.
                        final int position = rowsBeanList.size() - 1;
                        imageView1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (uri != null && !TextUtils.isEmpty(uri.toString())) {
                                    // Only camera tiles carry a URI. Deleting one also removes the
                                    // captured file through the content resolver.
                                    deleteImageUri(context, uri);
                                }
                                // rowsBeanList and position are captured by this listener, so each
                                // tile deletes the attachment id from its own upload reply.
                                String attachmentLid2 = rowsBeanList.get(position).attachmentLid;
                                //执行删除附件操作
                                deleteAPPlyPic(attachmentLid2);
                                mGridLayout.removeView(view);
                                if (mPicList != null && mPicList.size() > 0) {
                                    // remove(Object) drops only the first equal string. If two
                                    // identical images were uploaded, each delete removes one
                                    // entry.
                                    mPicList.remove(base64);
                                }
                                // For example, with six photos shown, deleting one leaves 5
                                // entries and the default add view is put back. Deleting down to 0
                                // hides the grid and shows the single upload image again.
                                if (mPicList != null && mPicList.size() == 5) {
                                    mGridLayout.addDefaultView();
                                } else if (mPicList != null && mPicList.size() == 0) {
                                    mGridLayout.setVisibility(View.GONE);
                                    mUploadImageView.setVisibility(View.VISIBLE);
                                }
                                Log.e("HZApply", "mPicList==size==" + mPicList.size());
                                try {
                                    ASMProbeHelp.getInstance().trackViewOnClick(v, false);
                                } catch (Throwable e) {
                                }
                            }
                        });
                    }
                }
                break;

                // Detail and preview failures show the exception text as a toast. No progress
                // dialog is involved in these calls.
                case MSG_CODE_GET_APPLY_INFO_FAIL:
                case MSG_CODE_LOOK_ATTACHMENT_FAIL:
                    String responseData = msg.getData().getString("responseData");
                    Toast.makeText(HZApplyActivity.this, "" + responseData, Toast.LENGTH_SHORT).show();
                    break;
                // Preview reply for an existing attachment: the Base64 image is decoded, scaled to
                // 150 by 150, and added as a tile whose delete button removes that attachment by
                // its echoed id.
                case MSG_CODE_LOOK_ATTACHMENT_SUCCESS: {
                    Gson gson = new Gson();
                    String res = msg.getData().getString("responseData");
                    Log.e("HZApply", "预览附件==" + res);
                    String attachmentLid = msg.getData().getString("attachmentLid");
                    try {
                        HZAttachmentBigPicBean bigPicBean = gson.fromJson(res, HZAttachmentBigPicBean.class);
                        // Non-200 replies are ignored. Parse, decode or null-field exceptions are
                        // swallowed by the surrounding catch, so that attachment simply never
                        // appears.
                        if (bigPicBean.code == 200) {
                            mGridLayout.setVisibility(View.VISIBLE);
                            mUploadImageView.setVisibility(View.GONE);
                            final String picBase64 = bigPicBean.data.result.imageBase64;
                            byte[] imageBytes = Base64.decode(picBase64, Base64.DEFAULT);
                            // Scales the decoded image to 150 by 150 for the tile, while mPicList
                            // keeps the full Base64 text as its key.
                            Bitmap bitmap = BitmapUtil.imageScale(BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length), 150, 150);
                            View view = View.inflate(HZApplyActivity.this, R.layout.griditem_addpic, null);
                            ImageView imageView = (ImageView) view.findViewById(R.id.imageView1);
                            ImageView imageView1 = (ImageView) view.findViewById(R.id.image_delete);
                            imageView1.setVisibility(View.VISIBLE);
                            imageView.setImageBitmap(bitmap);
                            mGridLayout.addPhoto(view);
                            if (mPicList != null) {
                                mPicList.add(picBase64);
                            }
                            imageView1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //执行删除附件操作
                                    deleteAPPlyPic(attachmentLid);
                                    // The tile is removed at once, without waiting for the
                                    // server's delete reply. The count rules that follow match the
                                    // upload tile's.
                                    mGridLayout.removeView(view);
                                    if (mPicList != null && mPicList.size() > 0) {
                                        mPicList.remove(picBase64);
                                    }
                                    if (mPicList != null && mPicList.size() == 5) {
                                        mGridLayout.addDefaultView();
                                    } else if (mPicList != null && mPicList.size() == 0) {
                                        mGridLayout.setVisibility(View.GONE);
                                        mUploadImageView.setVisibility(View.VISIBLE);
                                    }
                                    try {
                                        ASMProbeHelp.getInstance().trackViewOnClick(v, false);
                                    } catch (Throwable e) {
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {

                    }
                }
                break;
                // Detail reply: on code 200 it fills every form field and the emergency buttons,
                // then requests a preview for each attachment. Any other code shows the server
                // message.
                case MSG_CODE_GET_APPLY_INFO_SUCCESS: {
                    Gson gson = new Gson();
                    String res = msg.getData().getString("responseData");
                    HZApplyInfoDetailBean hzApplyInfoDetailBean = gson.fromJson(res, HZApplyInfoDetailBean.class);
                    if (hzApplyInfoDetailBean != null) {
                        if (hzApplyInfoDetailBean.code == 200) {
                            mDoctorNameTextView.setText(hzApplyInfoDetailBean.data.result.conUserName);
                            mDepartmentTextView.setText(hzApplyInfoDetailBean.data.result.conDeptName);
                            // The organisation name comes from the intent extra, not from this
                            // response.
                            mOrgTextView.setText(hospitalName);
                            mPatientNameEditText.setText(hzApplyInfoDetailBean.data.result.patientName);
                            mPurposeEditText.setText(hzApplyInfoDetailBean.data.result.consultationPurpose);
                            mPatientIDCardEditText.setText(hzApplyInfoDetailBean.data.result.idCardNo);
                            mPatientAgeEditText.setText(hzApplyInfoDetailBean.data.result.patientAge);
                            String patientGender;
                            // The reverse of the submit mapping: "1" shows "男", "2" shows "女", and
                            // anything else shows "未知", which maps back to "9" if the form is
                            // submitted.
                            if ("1".equals(hzApplyInfoDetailBean.data.result.patientSex)) {
                                patientGender = "男";
                            } else if ("2".equals(hzApplyInfoDetailBean.data.result.patientSex)) {
                                patientGender = "女";
                            } else {
                                patientGender = "未知";
                            }
                            mPatientTelEditText.setText(hzApplyInfoDetailBean.data.result.patientMobileTel);
                            mPatientGenderEditText.setText(patientGender);
                            mPatientCaseEditText.setText(hzApplyInfoDetailBean.data.result.medicalInfoContent);
                            // Any value other than "1" checks the emergency button. Checking a
                            // button inside the group also fires the group's listener, which
                            // brings emergencyLevel into line.
                            if ("1".equals(hzApplyInfoDetailBean.data.result.emergencyLevel)) {
                                mNormalRadioButton.setChecked(true);
                                mNormalRadioButton.setTextColor(getResources().getColor(R.color.white));
                                mEmergencyRadioButton.setTextColor(getResources().getColor(R.color.text_blue));
                                mEmergencyRadioButton.setChecked(false);
                            } else {
                                mNormalRadioButton.setChecked(false);
                                mEmergencyRadioButton.setChecked(true);
                                mNormalRadioButton.setTextColor(getResources().getColor(R.color.text_blue));
                                mEmergencyRadioButton.setTextColor(getResources().getColor(R.color.white));
                            }

                            // 逐个加载已上传的附件
                            int i;
                            // One lookAttachment call is made per stored attachment, and each
                            // reply arrives separately. Tiles are added in the order the replies
                            // come back, and an empty list adds none.
                            int listSize = hzApplyInfoDetailBean.data.result.attachments.size();
                            List<HZApplyInfoDetailBean.DataBean.ResultBean.AttachmentsBean> attachments = hzApplyInfoDetailBean.data.result.attachments;
                            for (i = 0; i < listSize; i++) {
                                final String attachmentId = attachments.get(i).attachmentLid;
                                Log.e("HZApply", "attachmentId==" + attachmentId);
                                lookAttachment(attachmentId);
                            }
                        } else {
                            Toast.makeText(HZApplyActivity.this, "" + hzApplyInfoDetailBean.message, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
                default:
                    break;
            }


        }
    };
}
