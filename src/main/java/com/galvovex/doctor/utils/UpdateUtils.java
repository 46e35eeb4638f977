/*
 * Checks a server for a newer app build, offers an upgrade dialog, downloads the APK into
 * app-private storage and hands it to the system package installer. updateAPP stores the context
 * and fetches update JSON asynchronously with OkHttp, then relays the result to
 * mUpdateProgressHandler. The handler compares the installed versionCode with the server's and
 * opens either showUpdateDialog or showNewestVersionDialog. Confirming the dialog requests storage
 * permission, then showUpdateProgressDialog starts downloadAPK on a background thread, which
 * reports progress and completion back to the handler; completion calls installAPK. Every step
 * shares static fields, so mContext must be set through updateAPP or editAPPUpdateInfo before the
 * handler or dialogs read it.
 */
package com.galvovex.doctor.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.analysys.allgro.plugin.ASMProbeHelp;
import com.galvovex.doctor.R;
import com.galvovex.doctor.application.DemoApplication;
import com.galvovex.doctor.bean.UpdateInfoBean;
import com.galvovex.doctor.dialog.BaseDialog;
import com.google.gson.Gson;
import com.tencent.qcloud.tuicore.TUIConfig;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.util.APPConst;
import com.tencent.qcloud.tuicore.util.SignUtil;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.util.PermissionHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * All members are static, so only one update flow can be tracked at a time; a second flow
 * overwrites the fields of the first.
 */
public class UpdateUtils {

    /**
     * These message codes share mUpdateProgressHandler with codes 1 (progress) and 2 (download
     * finished), so they must stay distinct from those two values.
     */
    private static final int CODE_GET_UPDATE_INFO_SUCCESS = 3;
    private static final int CODE_GET_UPDATE_INFO_FAIL = 4;
    /**
     * Holds the server version name after showUpdateDialog strips its prefix and ".apk" suffix; it
     * is used both in the progress text and in the downloaded file name.
     */
    private static String mVersionName;
    private static ProgressBar progressbar;
    /**
     * Percentage from 0 to 100, written by the download thread and read by the handler on its own
     * thread.
     */
    private static int mProgress;
    private static TextView mProgressTextView;
    private static int mCurVersionCode;
    /**
     * APK address stored by showUpdateDialog and read later by showUpdateProgressDialog when the
     * download starts.
     */
    private static String mUrl;
    /**
     * Set only by updateAPP and editAPPUpdateInfo; the handler, downloadAPK and the
     * current-version labels read this field rather than their own parameters.
     */
    private static Context mContext;
    private static Dialog updateProgressDialog;
    /**
     * Filled in by the download thread; installAPK rebuilds the APK path from it, so it must not
     * change between download and install.
     */
    private static String mSavePath = "";
    private static String packageName;
    private static TextView mUpdateDesTextView;
    /**
     * The download loop keeps reading only while this is false; if it becomes true, the loop exits
     * without sending the completion message, so no install follows.
     */
    private static boolean mIsCancel;//true取消下载

    /**
     * Extra key added to the installer intents built by installN and installOther.
     */
    private static final String EXTRA_SILENT_INSTALL = "silent_install";

    /**
     * The mContext parameter shadows the static field. The dialog, toasts and permission callbacks
     * use the parameter, while the current-version label reads UpdateUtils.mContext, which
     * updateAPP must already have set.
     */
    public static void showUpdateDialog( Context mContext,final String version_name, String apk_url, boolean force_update) {
        mUrl = apk_url;


        mVersionName = version_name;
        //设置自定义dialog
        final Dialog dialog = new BaseDialog(mContext, R.layout.dialog_update_app);
        // Overridden further down by setCancelable(!force_update); this earlier value applies only
        // while the dialog is being set up.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The dialog is built even when the context is null, but it is shown only when one exists.
        if (mContext != null) {
            dialog.show();
        }
        TextView currentVer = (TextView) dialog.findViewById(R.id.tv_current_version);
        TextView ServerVer = (TextView) dialog.findViewById(R.id.tv_server_version);
        // Any failure, such as a null static context or a failed package lookup, is swallowed, and
        // the label keeps its layout text.
        try {
            currentVer.setText("当前版本：" + UpdateUtils.mContext.getPackageManager().getPackageInfo(UpdateUtils.mContext.getPackageName(), 0).versionName);
        } catch (Exception e) {
        }


        // Example: a server name of "DoctorAPP_2.3.1.apk" becomes "2.3.1", and the download is
        // later saved as "DoctorAPP_2.3.1".
        mVersionName = mVersionName.replace("DoctorAPP_","");
        mVersionName = mVersionName.replace(".apk","");//更新显示的版本号


        ServerVer.setText("最新版本：" + mVersionName);
        TextView noTextView = dialog.findViewById(R.id.tv_cancel);
        // With force_update true, the back key cannot dismiss the dialog and the cancel button is
        // hidden, so confirming is the only way out.
        dialog.setCancelable(!force_update);//是否强制更新，强制更新点击返回取消不了设置
        if (force_update) {
            noTextView.setVisibility(View.GONE);
        } else {

            noTextView.setVisibility(View.VISIBLE);
        }
        noTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                dialog.dismiss();
                try { ASMProbeHelp.getInstance().trackViewOnClick(v, false); } catch (Throwable e) { }

            }
        });
        // Confirming asks for permission code 1. If granted, the dialog closes and the progress
        // dialog opens and starts the download. If denied, the update dialog stays open and only a
        // toast appears.
        dialog.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //下载前先申请文件存储权限
                requestPermission(1, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        dialog.dismiss();
                        showUpdateProgressDialog(mContext);
                    }

                    @Override
                    public void onDenied() {
                        Toast.makeText(mContext, "文件存储权限未开启，无法下载最新版本", Toast.LENGTH_SHORT).show();
                    }
                });
                try { ASMProbeHelp.getInstance().trackViewOnClick(v, false); } catch (Throwable e) { }
            }
        });


    }

    /**
     * Maps this class's request code to the type number PermissionHelper expects: 1 becomes 3, and
     * any other code becomes 0.
     */
    private static void requestPermission(int requestCode, PermissionHelper.PermissionCallback permissionCallback) {
        int type;
        switch (requestCode) {

            case 1:
                type = 3;
                break;
            default:
                type = 0;
                break;
        }
        PermissionHelper.requestPermission(type, permissionCallback);
    }

    /**
     * Shown from the handler only when the server build is not newer and the check was started by
     * the user's click.
     */
    public static void showNewestVersionDialog( Context mContext) {
        //设置自定义dialog
        final Dialog dialog = new BaseDialog(mContext, R.layout.dialog_newest_version);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();

        TextView currentVer = (TextView) dialog.findViewById(R.id.tv_current_version);
        try {
            currentVer.setText("当前版本：" + UpdateUtils.mContext.getPackageManager().getPackageInfo(UpdateUtils.mContext.getPackageName(), 0).versionName);
        } catch (Exception e) {
        }

        dialog.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try { ASMProbeHelp.getInstance().trackViewOnClick(v, false); } catch (Throwable e) { }
            }
        });
    }


    /**
     * The static views assigned here are written by handler case 1, so they must exist before
     * downloadAPK starts sending progress messages.
     */
    private static void showUpdateProgressDialog(Context mContext) {
        updateProgressDialog = new BaseDialog(mContext, R.layout.dialog_update_progress);
        updateProgressDialog.setCancelable(false);
        updateProgressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        if (updateProgressDialog != null) {
            updateProgressDialog.show();
        }
        progressbar = (ProgressBar) updateProgressDialog.findViewById(R.id.progress_bar);
        mProgressTextView = (TextView) updateProgressDialog.findViewById(R.id.tv_progress);
        mUpdateDesTextView = (TextView) updateProgressDialog.findViewById(R.id.tv_update_des);
        //隐藏下载框，下载在后台继续
        updateProgressDialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateProgressDialog.dismiss();
                try { ASMProbeHelp.getInstance().trackViewOnClick(v, false); } catch (Throwable e) { }
            }
        });
        // The stripped mVersionName is passed in, so the file is saved as "DoctorAPP_" followed by
        // the stripped name.
        downloadAPK(mVersionName, mUrl);
    }

    /**
     * A Handler built with no arguments binds to the Looper of the thread that initializes this
     * class. That thread must therefore be the main thread, because the cases below touch views
     * and show dialogs.
     */
    private static Handler mUpdateProgressHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent once per buffer read by the download thread, including the final read that
                // hits end of stream.
                case 1:
                    // 更新进度
                    progressbar.setProgress(mProgress);
                    mUpdateDesTextView.setText("正在下载版本:" + mVersionName);
                    mProgressTextView.setText(mProgress + "%");
                    break;
                // Closes the progress dialog and immediately launches the installer for the file
                // just written.
                case 2:
                    // 下载完成
                    mUpdateDesTextView.setText("下载完成:");
                    mProgressTextView.setText("100%");
                    updateProgressDialog.dismiss();
                    installAPK(mContext, mVersionName);
                    break;

                // Decision rule: an installed versionCode below 33 forces the update whatever the
                // server says. Otherwise, a lower code than the server's version_code shows the
                // dialog with the server's force flag. Otherwise the "newest" dialog appears only
                // for a click-triggered check, and the flag is reset. Example: installed 40 with
                // server 41 and force false gives an optional dialog; installed 30 gives a forced
                // one.
                case CODE_GET_UPDATE_INFO_SUCCESS:
                    try {
                        String updateInfo = msg.getData().getString("update_info");
                        UpdateInfoBean updateInfoBean = new Gson().fromJson(updateInfo, UpdateInfoBean.class);
                        mCurVersionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
                        String version_name = updateInfoBean.data.version_name;
                        String apk_url = updateInfoBean.data.apk_url;
                        boolean force_update = updateInfoBean.data.force_update;
                        // The prescription flag is applied before the version comparison, so it
                        // takes effect even when no dialog is shown.
                        TUIChatService.setIsUsePrescribe(updateInfoBean.data.is_use_prescription);
                        Log.e("devlog", "现在VersionCode==" + mCurVersionCode);
                        Log.e("devlog", "服务器最新VersionCode==" + updateInfoBean.data.version_code);
                        DemoApplication.sp.getString(Const.DOCTOR_TOKEN, "");
                        // 低于该版本号时强制更新
                        if (mCurVersionCode < 33) {
                            showUpdateDialog(mContext, version_name, apk_url, true);
                        } else if (mCurVersionCode < updateInfoBean.data.version_code) {
                            showUpdateDialog(mContext, version_name, apk_url, force_update);
                        } else if (TUIConfig.getIsFromClickUpdate()) {
                            TUIConfig.setUpdateFromClick(false);
                            showNewestVersionDialog(mContext);
                        }
                    } catch (Exception e) {
                        String error = e.toString();
                        Log.e("devlog", "更新Exception==" + error);
                        Toast.makeText(mContext, "更新报错:" + error, Toast.LENGTH_SHORT).show();
                    }
                    break;

                // Used both for a failed check and for a failed download; a check can fail before
                // any progress dialog exists, hence the null and isShowing test.
                case CODE_GET_UPDATE_INFO_FAIL:
                    Bundle data1 = msg.getData();
                    String info = data1.getString("update_fail_data");
                    Toast.makeText(mContext, info, Toast.LENGTH_SHORT).show();
                    if (updateProgressDialog!=null&&updateProgressDialog.isShowing())
                    updateProgressDialog.dismiss();

                    break;


            }

        }

        ;
    };

    /**
     * 下载Apk
     */
    private static void downloadAPK(String version_name, String url) {

        new Thread(new Runnable() {
            public void run() {

                try {
                    String sdpath = mContext.getFilesDir().getAbsolutePath() + File.separator;
                    mSavePath = sdpath + "doctorAPP";
                    File file = new File(mSavePath);
                    // 判断文件目标是否存在
                    if (!file.exists()) {
                        boolean isSuccess = file.mkdir();
                        Log.e("devlog", "mSavePath==" + file.getPath() + "isSuccess==" + isSuccess);
                    }
                    URL mUrl = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) mUrl
                            .openConnection();
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    try {
                    // getContentLength returns -1 when the server sends no length. In that case
                    // progress is not recalculated and mProgress keeps its previous value.
                    int length = conn.getContentLength();
                    // 创建文件
                    File apkFile = new File(mSavePath, "DoctorAPP_"
                            + version_name);
                    // The canonical-path check rejects version names that would leave the folder,
                    // such as ones containing "../". The IOException falls through to the outer
                    // catch and becomes a failure message.
                    if (!isInsideDir(file, apkFile)) {
                        is.close();
                        conn.disconnect();
                        throw new IOException("Invalid apk file name: " + version_name);
                    }
                    //确定apk存在
                    if (!apkFile.exists()) {
                        boolean isSuccess_createNewFile = apkFile.createNewFile();
                        Log.e("devlog", "apkFile==" + apkFile.getPath() + "==isSuccess_createNewFile==" + isSuccess_createNewFile);
                    }
                    // Opening the stream truncates any existing file, so a leftover partial
                    // download is overwritten rather than appended to.
                    FileOutputStream fos = new FileOutputStream(apkFile);
                    try {
                    int count = 0;
                    byte[] buffer = new byte[1024];
                    // Each pass reads up to 1024 bytes and recomputes the percentage. Example:
                    // with a length of 2048, the first full read gives count 1024, so mProgress is
                    // 50. A read returning -1 marks the end and sends message 2.
                    while (!mIsCancel) {
                        int numread = is.read(buffer);
                        count += numread;
                        // 计算进度条的当前位置
                        if (length > 0) mProgress = (int) (((float) count / length) * 100);

                        // 更新进度条
                        mUpdateProgressHandler.sendEmptyMessage(1);

                        // 下载完成
                        if (numread < 0) {
                            mUpdateProgressHandler.sendEmptyMessage(2);
                            break;
                        }
                        fos.write(buffer, 0, numread);
                    }
                    } finally {
                    fos.close();
                    }
                    } finally {
                    is.close();
                    conn.disconnect();
                    }

                } catch (Exception e) {
                    Log.e("devlog", "download Exception==" + e.toString());
                    Message message = new Message();
                    message.what = CODE_GET_UPDATE_INFO_FAIL;
                    Bundle bundle = new Bundle();
                    bundle.putString("update_fail_data", "" + e.toString());
                    message.setData(bundle);
                    mUpdateProgressHandler.sendMessage(message);
                    e.printStackTrace();
                }

            }
        }).start();
    }


    /**
     * The trailing separator stops a sibling with a shared prefix from passing. Example: with base
     * ".../files/doctorAPP/", the path ".../files/doctorAPP2/x" does not start with it and is
     * rejected.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }


    //外部存储可用时返回应用外部文件目录，否则返回内部文件目录
    public static String getInnerSDCardPath(Context context) {
        String installDirBase = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = context.getExternalFilesDir(null);
            if (null != file) {
                installDirBase = file.getAbsolutePath() + File.separator;
            }

        }

        if (installDirBase == null) {
            installDirBase = context.getFilesDir().getAbsolutePath() + File.separator;
        }
        return installDirBase;
    }


    /**
     * Posts version metadata as JSON to the edit endpoint, choosing the test or production host
     * from APPConst.isDebug. The signature covers the URL and "post", and the token comes from
     * SignUtil rather than shared preferences. The outcome is only logged.
     */
    public static void editAPPUpdateInfo( Context mContext, UpdateInfoBean.DataBean update_info) {
        UpdateUtils.mContext = mContext;
        String url;
        if (APPConst.isDebug) {
            url = APPConst.URL_TEST_SEVER + APPConst.URL_EDIT_UPDATE_INFO;
        }else{
            url = APPConst.URL_PRODUCT_SEVER + APPConst.URL_EDIT_UPDATE_INFO;
        }
        OkHttpClient client = TUICore.getInterceptOkHttpClient();
        String sign = DoctorSignUtil.signHeader(url, "post");
        String token = SignUtil.getToken();
        // The object is created before any put, so a failing put still leaves a partly filled
        // object that gets sent.
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("version_code", update_info.version_code);
            json.put("version_name", update_info.version_name);
            json.put("description", update_info.description);
            json.put("force_update", update_info.force_update);
            json.put("type", update_info.type);
        } catch (Exception e) {
        }
        String jsonStr = json.toString();
        Log.e("devlog","编辑版本信息jsonStr=="+jsonStr);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8")
                , jsonStr);
        Call call = client.newCall(new Request.Builder().url(url)
                .post(body)
                .addHeader("sign", sign)
                .addHeader("token", token)
                .build());

        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("devlog", "编辑版本信息失败==" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reading the body as a string consumes it; the response is used for logging only.
                Log.e("devlog", "编辑版本信息成功==" + response.body().string());
            }
        });
    }




    /**
     * Entry point of the update check: it stores the context used by the handler and dialogs, then
     * requests update information for the given type.
     */
    public static void updateAPP(Context mContext, String type) {
        UpdateUtils.mContext = mContext;
        String url;
        if (APPConst.isDebug) {
            url = APPConst.URL_TEST_SEVER + APPConst.URL_GET_UPDATE_INFO;
        }else{
            url = APPConst.URL_PRODUCT_SEVER + APPConst.URL_GET_UPDATE_INFO;
        }
        OkHttpClient client = TUICore.getInterceptOkHttpClient();
        // The signature is computed over the base URL before the "?type=" query is appended.
        String sign = DoctorSignUtil.signHeader(url, "get");
        String get_update_info_url =url+ "?type=" + type;
        Log.e("devlog", "get_update_info_url==" + get_update_info_url);
        String token = DemoApplication.sp.getString(Const.DOCTOR_TOKEN,"");
        Call call = client.newCall(new Request.Builder().url(get_update_info_url)
                .addHeader("sign", sign)
                .addHeader("token", token)
                .build());

        // OkHttp runs these callbacks off the main thread, so every outcome is passed to
        // mUpdateProgressHandler rather than touching the UI here.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                Log.e("devlog", "获取版本信息失败==" + e.toString());
                Message message = new Message();
                message.what = CODE_GET_UPDATE_INFO_FAIL;
                Bundle bundle = new Bundle();
                bundle.putString("update_fail_data", "" + e.toString());
                message.setData(bundle);
                mUpdateProgressHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str_response = response.body().string();
                Log.e("devlog", "获取版本信息成功==" + str_response);

                try {
                    UpdateInfoBean updateInfoBean = new Gson().fromJson(str_response, UpdateInfoBean.class);
                    Message message = new Message();
                    // On server code 200, the raw response string is sent, not the parsed bean,
                    // and the handler parses it again. Any other code sends the server's msg as
                    // the failure text.
                    if (updateInfoBean.code == 200) {

                        message.what = CODE_GET_UPDATE_INFO_SUCCESS;
                        Bundle bundle = new Bundle();
                        bundle.putString("update_info", str_response);
                        message.setData(bundle);
                        mUpdateProgressHandler.sendMessage(message);
                    } else {
                        message.what = CODE_GET_UPDATE_INFO_FAIL;
                        Bundle bundle = new Bundle();
                        bundle.putString("update_fail_data", "" + updateInfoBean.msg);
                        message.setData(bundle);
                        mUpdateProgressHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    Log.e("devlog", "获得版本信息== Exception===" + e.toString());
                    Message message = new Message();
                    message.what = CODE_GET_UPDATE_INFO_FAIL;
                    Bundle bundle = new Bundle();
                    bundle.putString("update_fail_data", "" + e.toString());
                    message.setData(bundle);
                    mUpdateProgressHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * 安装apk文件
     */
    protected static void installAPK(Context mContext, String version_name) {
        File apkFile = new File(mSavePath, "DoctorAPP_"+version_name);
        try {
            if (!isInsideDir(new File(mSavePath), apkFile)) {
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        if (!apkFile.exists()) {
            return;
        }
        Log.e("devlog", "apkFileStr==" + apkFile.getPath().toString());
        // 跳转到新版本安装界面
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (android.os.Build.VERSION.SDK_INT >= 24) {
            // 适配Android7.0, 添加读权限标识符
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            PackageManager manager = mContext.getPackageManager();
            try {
                // Stored in the static packageName. If the lookup fails, the field keeps its
                // previous value, which is null the first time.
                packageName = manager.getPackageInfo(mContext.getPackageName(), 0).packageName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // The authority must match a FileProvider declared under "<package>.fileProvider", or
            // getUriForFile throws.
            Uri apkUri = FileProvider.getUriForFile(mContext, packageName + ".fileProvider", apkFile);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");

        } else {
            // Before API 24, a plain file URI is passed to the installer.
            intent.setDataAndType(Uri.fromFile(apkFile),
                    "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        }

        mContext.startActivity(intent);

    }

    /**
     * From API 26 the app needs permission to install unknown apps. If it already has it, installN
     * runs. If not, a dialog on the application context, given the overlay window type, opens the
     * system settings page, and the install is not retried afterwards.
     */
    private static void installO(Context context, String downloadApkPath) {
        if (context.getPackageManager().canRequestPackageInstalls()) {
            //已经允许安装未知应用，安装
            installN(context, downloadApkPath);
        } else {
            //弹出框，提示允许安装未知应用
            Dialog dialog = new AlertDialog.Builder(context.getApplicationContext())
                    .setTitle("Unknown sources")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //此设置页需要API>=26才能使用
                            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                            context.startActivity(intent);
                            try { ASMProbeHelp.getInstance().trackDialog(dialog, which, false); } catch (Throwable e) { }
                        }
                    })
                    .create();
            dialog.setCancelable(false);
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            dialog.show();
        }
    }

    /**
     * Shares the APK through the FileProvider using the context's package name. addFlags keeps the
     * new-task flag together with the temporary read grant.
     */
    private static void installN(Context context, String downloadApkPath) {
        Log.e("devlog", "installN");
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", new File(downloadApkPath));

        Intent intent = new Intent(Intent.ACTION_VIEW);
        //Intent flag 设为FLAG_ACTIVITY_NEW_TASK
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //临时读权限
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        intent.setDataAndType(uri, "application/vnd.android.package-archive");

        //静默安装
        intent.putExtra(EXTRA_SILENT_INSTALL, true);
        context.startActivity(intent);
    }

    private static void installOther(Context context, String downloadApkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + downloadApkPath),
                "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        //静默安装
        intent.putExtra(EXTRA_SILENT_INSTALL, true);
        context.startActivity(intent);
    }

    /**
     * Chooses the install path by SDK level: 26 and above use installO, 24 and 25 use installN,
     * and anything lower uses installOther. Example: SDK 25 goes straight to installN.
     */
    public static void install(Context context, String downloadApkPath) {
        // 兼容8.0
        if (Build.VERSION.SDK_INT >= 26) {
            installO(context, downloadApkPath);
        } else if (Build.VERSION.SDK_INT >= 24) {
            installN(context, downloadApkPath);
        } else {
            installOther(context, downloadApkPath);
        }
    }


}
