package com.tencent.qcloud.tuikit.tuichat.util;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.tencent.qcloud.tuikit.tuichat.TUIChatService;

/** Checks a runtime permission before a feature that needs it. */
public class PermissionHelper {
    private static final int PERMISSION_STORAGE = 3;
    private static final int PERMISSION_CAMERA = 4;

    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

    /** Calls onGranted when the permission of type is held (or none is needed), else onDenied. */
    public static void requestPermission(int type, PermissionCallback callback) {
        String permission = null;
        if (type == PERMISSION_STORAGE && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // from Android 10 on, the app's own directories need no storage permission
            permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        } else if (type == PERMISSION_CAMERA) {
            permission = Manifest.permission.CAMERA;
        }
        if (permission == null || ContextCompat.checkSelfPermission(TUIChatService.getAppContext(), permission)
                == PackageManager.PERMISSION_GRANTED) {
            callback.onGranted();
        } else {
            callback.onDenied();
        }
    }
}
