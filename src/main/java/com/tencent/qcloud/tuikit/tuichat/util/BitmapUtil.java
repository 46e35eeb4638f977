package com.tencent.qcloud.tuikit.tuichat.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Bitmap helpers for the attachment thumbnails of the HZ screens.
 */
public class BitmapUtil {

    /**
     * Returns a copy of the bitmap scaled to dstWidth x dstHeight (aspect ratio not kept), or null
     * when the bitmap could not be decoded.
     */
    public static Bitmap imageScale(Bitmap bitmap, int dstWidth, int dstHeight) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postScale((float) dstWidth / bitmap.getWidth(), (float) dstHeight / bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
