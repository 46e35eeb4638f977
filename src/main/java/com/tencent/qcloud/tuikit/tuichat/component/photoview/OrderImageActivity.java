/*
 * Shows one image full screen. onCreate wires the back control, gives the PhotoView a fresh Matrix
 * and three listeners, then has Glide load the path passed in the image_preview_path extra. The
 * tap and matrix listeners do nothing, and the fling listener reports every fling as handled.
 */
package com.tencent.qcloud.tuikit.tuichat.component.photoview;

import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.analysys.allgro.plugin.ASMProbeHelp;
import com.bumptech.glide.Glide;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.component.photoview.listener.OnMatrixChangedListener;
import com.tencent.qcloud.tuikit.tuichat.component.photoview.listener.OnPhotoTapListener;
import com.tencent.qcloud.tuikit.tuichat.component.photoview.listener.OnSingleFlingListener;
import com.tencent.qcloud.tuikit.tuichat.component.photoview.view.PhotoView;

public class OrderImageActivity extends Activity {
    private PhotoView mPhotoView;
    private Matrix mCurrentDisplayMatrix = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_image);

        findViewById(R.id.photo_view_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen is closed before the tracking call, and any Throwable from
                // ASMProbeHelp is swallowed, so tracking cannot stop the back action.
                OrderImageActivity.this.finish();
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(v, false);
                } catch (Throwable e) {
                }
            }
        });

        // A new Matrix is the identity transform, and it is handed to PhotoView before any image
        // is loaded.
        mCurrentDisplayMatrix = new Matrix();
        // init PhotoView
        mPhotoView = findViewById(R.id.photo_view);
        mPhotoView.setDisplayMatrix(mCurrentDisplayMatrix);
        mPhotoView.setOnMatrixChangeListener(new MatrixChangeListener());
        mPhotoView.setOnPhotoTapListener(new PhotoTapListener());
        mPhotoView.setOnSingleFlingListener(new SingleFlingListener());

        String imagePreviewPath = getIntent().getStringExtra("image_preview_path");
        // Uses the application context, so Glide does not tie this load to the activity's
        // lifecycle.
        Glide.with(TUIChatService.getAppContext()).load(imagePreviewPath).into(mPhotoView);

    }

    private class PhotoTapListener implements OnPhotoTapListener {
        @Override
        public void onPhotoTap(ImageView view, float x, float y) {

        }

    }

    private class MatrixChangeListener implements OnMatrixChangedListener {
        @Override
        public void onMatrixChanged(RectF rect) {

        }
    }

    private class SingleFlingListener implements OnSingleFlingListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Always true, so PhotoView is told every fling was handled here.
            return true;
        }
    }

}
