/*
 * Wraps a permission check and pairs the camera permission string with request code 100 in Code.
 */
package com.galvovex.doctor.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionHelper1 {
    public static boolean islacksOfPermission(Context context,String permission){

        // True means the permission is missing, the reverse of a granted check.
        if (ContextCompat.checkSelfPermission(context,permission) == PackageManager.PERMISSION_DENIED){
            return true;
        }else {
            return false;
        }

    }
    public final static class Code{
        public final static int CAMERA = 100;
    }
    public final static String CAMERA = Manifest.permission.CAMERA;
}
