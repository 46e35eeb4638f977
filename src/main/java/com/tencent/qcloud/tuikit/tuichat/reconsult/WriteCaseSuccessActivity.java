/*
 * Shows a full-screen success screen. The layout is inflated first, then Glide loads the image at
 * APPConst.URL_PRESCRIBE_SUCCESS into the image_gif view. Tapping the image_cancel view closes the
 * activity.
 */
package com.tencent.qcloud.tuikit.tuichat.reconsult;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.analysys.allgro.plugin.ASMProbeHelp;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tencent.qcloud.tuicore.util.APPConst;
import com.tencent.qcloud.tuikit.tuichat.R;

public class WriteCaseSuccessActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Remove notification bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //Draw system bar backgrounds
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        setContentView(R.layout.activity_fz_write_prescribe_success);
        ImageView gifimageview = (ImageView) findViewById(R.id.image_gif);

        String url= APPConst.URL_PRESCRIBE_SUCCESS;
        // DiskCacheStrategy.RESOURCE keeps the decoded image in the disk cache rather than the raw
        // download, so opening this screen again can reuse it.
        Glide.with(this).load(url)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(gifimageview);

        ImageView mCloseGifImageView= (ImageView) findViewById(R.id.image_cancel);
        mCloseGifImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish() is called before the tracking call, so the screen closes even if
                // tracking throws; the catch below swallows that error.
                finish();
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(view, false);
                } catch (Throwable e) {}
            }
        });

    }

}
