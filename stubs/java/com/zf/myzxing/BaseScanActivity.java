// Stand-in for the camera scanner library (com.zf.myzxing.BaseScanActivity), a service that is not
// rebuilt: there is no camera. The screen decodes, with ZXing core, the QR image whose file path
// comes in the extra EXTRA_IMAGE_PATH and hands the result to handleDecode through getHandler();
// without that extra it waits until handleDecode is called. It closes after five idle minutes.
package com.zf.myzxing;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

public abstract class BaseScanActivity extends Activity {
    public static final String EXTRA_IMAGE_PATH = "scan_image_path";

    protected Handler handler;
    protected InactivityTimer inactivityTimer;

    public abstract Handler getHandler();

    public abstract void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView hint = new TextView(this);
        hint.setGravity(Gravity.CENTER);
        hint.setText("将二维码放入框内，即可自动扫描");
        setContentView(hint);
        handler = new Handler(Looper.getMainLooper());
        inactivityTimer = new InactivityTimer(this);
        final String path = getIntent().getStringExtra(EXTRA_IMAGE_PATH);
        if (path != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    decodeFile(path);
                }
            });
        }
    }

    private void decodeFile(String path) {
        final Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            Toast.makeText(this, "无法读取图片", Toast.LENGTH_SHORT).show();
            return;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        try {
            final Result result = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))));
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    handleDecode(result, bitmap, 1f);
                }
            });
        } catch (NotFoundException e) {
            Toast.makeText(this, "未识别到二维码", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        super.onDestroy();
    }
}
