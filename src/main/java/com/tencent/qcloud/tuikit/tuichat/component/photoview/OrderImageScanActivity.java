/*
 * Shows a swipeable gallery of the image URLs passed in the image_list extra, opening at
 * current_position. initData builds one page View per URL up front and starts a Glide load into
 * each page's PhotoView while that page's progress bar is shown. It then hands the finished list
 * to PhotoPagerAdapter and keeps a 1-based "n/total" counter in step with the selected page.
 * onDestroy clears and drops the lists.
 */
package com.tencent.qcloud.tuikit.tuichat.component.photoview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.analysys.allgro.plugin.ASMProbeHelp;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.component.photoview.view.PhotoView;

import java.util.ArrayList;
import java.util.List;

public class OrderImageScanActivity extends Activity {

    private RelativeLayout mBackLayout;
    private ViewPager mViewPager;
    private List<String> imageList = new ArrayList<>();
    /**
     * Holds every page View for the whole gallery; pages are built eagerly, one per URL, and are
     * not recycled.
     */
    private List<View> listViews = new ArrayList<View>();
    private int position;
    private PhotoPagerAdapter photoPagerAdapter;
    private TextView mPageIndexTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagescan);
        initView();
        initData();

    }

    private void initView() {
        mPageIndexTextView = findViewById(R.id.text_num);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mBackLayout = findViewById(R.id.photo_view_back);
        // Finishes before reporting the click, and swallows any Throwable from ASMProbeHelp, so
        // tracking never blocks closing.
        mBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderImageScanActivity.this.finish();
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(v, false);
                } catch (Throwable e) {
                }
            }
        });
    }

    private void initData() {
        Intent intent = getIntent();
        position = intent.getIntExtra("current_position", 0);
        imageList = intent.getStringArrayListExtra("image_list");
        // Captured once as final, so the page-change listener can show the same total without
        // touching imageList.
        final int total = imageList.size();
        for (int i = 0; i < imageList.size(); i++) {
            View view = LayoutInflater.from(getApplicationContext())
                .inflate(com.tencent.qcloud.tuikit.tuichat.R.layout.adapter_viewpager, null);
            final PhotoView photoView = view.findViewById(R.id.photo_view);
            final ProgressBar mProgressBar = view.findViewById(R.id.progress_bar);
            mProgressBar.setVisibility(View.VISIBLE);
            photoView.setAdjustViewBounds(true);
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Trimmed so stray whitespace around a URL does not break the load.
            String OriginImageString = imageList.get(i).trim();
            Glide.with(OrderImageScanActivity.this)
                .load(OriginImageString)
                .skipMemoryCache(true)
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        // Hides only this page's own spinner; returning false lets Glide still set
                        // the drawable on the PhotoView.
                        mProgressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                                boolean isFirstResource) {
                        // Hides this page's spinner; returning false leaves failure handling to
                        // Glide's normal path.
                        mProgressBar.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(photoView);
            listViews.add(view);
        }
        photoPagerAdapter = new PhotoPagerAdapter(listViews);
        mViewPager.setAdapter(photoPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int selectedPage) {

                // ViewPager pages are 0-based, so selectedPage 2 with five images shows "3/5".
                int currentItem = selectedPage + 1;
                mPageIndexTextView.setText(currentItem + "/" + total);
            }

            @Override
            public void onPageScrolled(int pagePosition, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Set after the adapter is attached; ViewPager clamps a position past the end to the last
        // page.
        mViewPager.setCurrentItem(position);

        // Written directly because onPageSelected is not called when the requested page is already
        // current, as with position 0, which shows "1/total".
        int currentItem = position + 1;
        mPageIndexTextView.setText(currentItem + "/" + total);

        //手动调用适配器更新界面
        photoPagerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the page Views and their PhotoViews, so nothing here keeps them reachable after
        // the activity ends.
        imageList.clear();
        imageList = null;
        listViews.clear();
        listViews = null;
        position = 0;
    }

}
