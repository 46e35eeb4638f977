/*
 * Shows a full-screen, swipeable gallery of chat images and lets the user fetch each image's
 * original file. The intent supplies the start position and an ImageScanInfo whose parallel lists
 * (URLs, original flags, image objects, beans) are all indexed by page position. initData inflates
 * one PhotoView page per URL, loads it with Glide and hands the pages to a ViewPager. Each page
 * selection runs getOriginImage, which sets up one shared button to download the original, reports
 * progress, swaps in the downloaded file and sends a local broadcast with its path. A page already
 * flagged as original but still blank waits for that broadcast to fill itself.
 */
package com.tencent.qcloud.tuikit.tuichat.component.photoview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.analysys.allgro.plugin.ASMProbeHelp;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tencent.imsdk.v2.V2TIMDownloadCallback;
import com.tencent.imsdk.v2.V2TIMElem;
import com.tencent.imsdk.v2.V2TIMImageElem;
import com.tencent.qcloud.tuicore.TUIConfig;
import com.tencent.qcloud.tuicore.util.BackgroundTasks;
import com.tencent.qcloud.tuicore.util.FileUtil;
import com.tencent.qcloud.tuicore.util.ImageUtil;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.ImageBean;
import com.tencent.qcloud.tuikit.tuichat.component.photoview.listener.OnMatrixChangedListener;
import com.tencent.qcloud.tuikit.tuichat.component.photoview.listener.OnPhotoTapListener;
import com.tencent.qcloud.tuikit.tuichat.component.photoview.listener.OnSingleFlingListener;
import com.tencent.qcloud.tuikit.tuichat.component.photoview.view.PhotoView;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class PhotoViewScanActivity extends Activity {
    /**
     * Extra key under which the completed download's file path travels in the local broadcast.
     */
    private static final String DOWNLOAD_ORIGIN_IMAGE_PATH = "downloadOriginImagePath";
    /**
     * Action that the sender in the download callbacks and the IntentFilter in getOriginImage must
     * share; a mismatch would leave waiting pages blank.
     */
    private static final String BROADCAST_DOWNLOAD_COMPLETED_ACTION = "PhotoViewActivityDownloadOriginImageCompleted";

    /**
     * Holds the PhotoView of the last page inflated in initData; getOriginImage takes its own
     * parameter of the same name, which shadows this field.
     */
    private PhotoView photoview = null;
    private ViewPager mViewPager;
    private int position;
    private TextView mViewOriginalBtn;
    private TextView mPageNumTextView;
    private PhotoPagerAdapter photoPagerAdapter;


    /**
     * One inflated page per URL, kept in the same order as imageList so a ViewPager position
     * indexes every parallel list.
     */
    private List<View> listViews = new ArrayList<View>();


    private List<String> imageList;
    public static ImageBean mCurrentOriginImageBean;
    public static V2TIMImageElem.V2TIMImage mCurrentOriginalImage;
    private List<Boolean> imageIsOriginList;
    private BroadcastReceiver downloadReceiver;


    public List<ImageBean> mOriginImageBeanList;
    public List<V2TIMImageElem.V2TIMImage> mOriginalImageList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_photo_view_scan);

        mViewOriginalBtn = findViewById(R.id.view_original_btn);
        mPageNumTextView = findViewById(R.id.text_num);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        findViewById(R.id.photo_view_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoViewScanActivity.this.finish();
                try {
                    // Click tracking runs after finish(), and any Throwable it raises is swallowed
                    // so it cannot affect closing.
                    ASMProbeHelp.getInstance().trackViewOnClick(v, false);
                } catch (Throwable e) {
                }
            }
        });
        // Views are looked up first because initData writes the page label and the button through
        // them.
        initData();

    }

    /**
     * 初始化数据
     */
    private void initData() {
        Intent intent = getIntent();
        // Defaults to page 0 when the extra is absent.
        position = intent.getIntExtra("image_preview_position", 0);


        // The activity requires this extra; if it is missing, the cast yields null and the next
        // line throws a NullPointerException.
        ImageScanInfo imageScanInfo = (ImageScanInfo) intent.getSerializableExtra("image_preview_INFO_list");
        imageList = imageScanInfo.mImageUrlList;
        imageIsOriginList = imageScanInfo.mImageIsOriginList;
        mOriginalImageList = imageScanInfo.mOriginalImageList;
        mOriginImageBeanList = imageScanInfo.mOriginImageBeanList;


        // Captured as final so the page listener can build the "n/total" label.
        final int total = imageList.size();
        View view;
        for (int i = 0; i < imageList.size(); i++) {
            // Pages are inflated with no parent; the adapter attaches them later.
            view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.adapter_viewpager, null);
            photoview = view.findViewById(R.id.photo_view);
            photoview.setAdjustViewBounds(true);
            photoview.setScaleType(ImageView.ScaleType.FIT_CENTER);
            String url = imageList.get(i);

            // Glide bound to this activity; skipMemoryCache keeps decoded previews out of the
            // memory cache, while RESOURCE still caches the decoded result on disk.
            Glide.with(this)
                    .load(url)
                    .skipMemoryCache(true)
                    .priority(Priority.HIGH)
                    .diskCacheStrategy( DiskCacheStrategy.RESOURCE)
                    .into(photoview);
            listViews.add(view);
        }
        // 为mViewPager添加适配器
        photoPagerAdapter = new PhotoPagerAdapter(listViews);
        mViewPager.setAdapter(photoPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.e("photoview","滑动到position=="+position);
                // Resolves the selected page's own PhotoView by index so download results land on
                // that page, not on the field.
                getOriginImage((PhotoView) listViews.get(position).findViewById(R.id.photo_view), position);
                // Example: selecting position 2 of 5 images shows "3/5".
                mPageNumTextView.setText((position + 1) + "/" + total);

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        // ViewPager reports onPageSelected only when the item changes, so the button is set up
        // here for an opening page that is already current, and the label is set directly below.
        boolean openingPageIsCurrent = mViewPager.getCurrentItem() == position;
        mViewPager.setCurrentItem(position);
        // The bound check skips the call when the intent's position is past the last page, e.g.
        // position 7 with 5 images, which would otherwise throw.
        if (openingPageIsCurrent && position < listViews.size()) {
            getOriginImage((PhotoView) listViews.get(position).findViewById(R.id.photo_view), position);
        }
        mPageNumTextView.setText((position + 1) + "/" + total);
        // Notifies the adapter after the pages and current item are set.
        photoPagerAdapter.notifyDataSetChanged();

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
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            return true;
        }
    }



    /**
     * Sets up the shared "view original" button for the page at position, or, if the page is
     * flagged original but has no drawable yet, registers a receiver that fills it when a download
     * broadcast with its path arrives.
     */
    private void getOriginImage(final PhotoView photoview, final int position) {
        // Unboxes the flag, so imageIsOriginList needs a non-null entry for every reachable
        // position.
        boolean isOrigin = imageIsOriginList.get(position);
        // The button is reset to its default label and hidden on every selection because one
        // button serves all pages and may still show another page's percentage.
        mViewOriginalBtn.setText(getResources().getString(R.string.view_original_image));
        mViewOriginalBtn.setVisibility(View.INVISIBLE);
        if (!isOrigin) {
            mViewOriginalBtn.setVisibility(View.VISIBLE);
            mViewOriginalBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("photoview","点击查看原图按钮");
                    // Picks the download source; both branches name the file by the image's UUID,
                    // but here the type comes from the bean list and below from the image object,
                    // and getOriginImagePath repeats this choice.
                    if (TUIConfig.getIsCompleted()) {
                        //Uikit下载
                        final String path = ImageUtil.generateImagePath(mOriginalImageList.get(position).getUUID(),
                                mOriginImageBeanList.get(position).getType());
                        mOriginImageBeanList.get(position).downloadImageFromServer(path, new V2TIMDownloadCallback() {
                            @Override
                            public void onProgress(V2TIMElem.V2ProgressInfo progressInfo) {
                                // The 1.0 factor forces floating division; e.g. 300 of 1200 bytes
                                // gives 25.0, rounded to 25. With doubles, a zero total size
                                // yields NaN or infinity instead of throwing.
                                final long progress = Math.round(progressInfo.getCurrentSize() * 1.0 * 100 / progressInfo.getTotalSize());
                                // The button is shared by all pages and hidden once the download
                                // succeeds, so a percentage is only written on the UI thread while
                                // this page is selected and the button shows.
                                BackgroundTasks.getInstance().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mViewPager.getCurrentItem() != position || mViewOriginalBtn.getVisibility() == View.INVISIBLE || mViewOriginalBtn.getVisibility() == View.GONE) {
                                            return;
                                        }
                                        mViewOriginalBtn.setText(progress + "%");
                                    }
                                });
                            }

                            @Override
                            public void onError(int code, String msg) {
                                // On failure the button keeps its last label and listener, so the
                                // user can tap again to retry.
                                Log.e("photoview","Download origin image failed , errCode = " + code + ", " + msg);
                                ToastUtil.toastLongMessage("Download origin image failed , errCode = " + code + ", " + msg);
                            }

                            @Override
                            public void onSuccess() {
                                BackgroundTasks.getInstance().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Marks the page original, so selecting it again takes the
                                        // else branch and, with a drawable present, leaves the
                                        // button hidden.
                                        imageIsOriginList.set(position, true);
                                        // The captured PhotoView belongs to this page, so the
                                        // image is swapped even if the user has swiped away.
                                        photoview.setImageURI(FileUtil.getUriFromPath(path));
                                        // Hides the button only if this page is still shown;
                                        // otherwise the button belongs to another page.
                                        if (mViewPager.getCurrentItem() == position) {
                                            mViewOriginalBtn.setText(getString(R.string.completed));
                                            mViewOriginalBtn.setOnClickListener(null);
                                            mViewOriginalBtn.setVisibility(View.INVISIBLE);
                                        }
                                        // 通知等待中的页面原图已下载完成
                                        Intent donwloadedIntent = new Intent();
                                        // Other pages compare this path against their own expected
                                        // path to decide whether to show the file.
                                        donwloadedIntent.setAction(BROADCAST_DOWNLOAD_COMPLETED_ACTION);
                                        donwloadedIntent.putExtra(DOWNLOAD_ORIGIN_IMAGE_PATH, path);
                                        LocalBroadcastManager.getInstance(PhotoViewScanActivity.this).sendBroadcast(donwloadedIntent);
                                    }
                                });
                            }
                        });
                    } else {
                        //TUIKit下载
                        Log.e("photoview","当前=="+position);
                        // Type here comes from the image object itself, unlike the bean-based
                        // branch above.
                        final String path = ImageUtil.generateImagePath(mOriginalImageList.get(position).getUUID(), mOriginalImageList.get(position).getType());
                        mOriginalImageList.get(position).downloadImage(path, new V2TIMDownloadCallback() {
                            @Override
                            public void onProgress(V2TIMElem.V2ProgressInfo progressInfo) {
                                final long progress = Math.round(progressInfo.getCurrentSize() * 1.0 * 100 / progressInfo.getTotalSize());
                                BackgroundTasks.getInstance().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Same gate as the first branch: drop the percentage if
                                        // the user left this page or the button is already hidden.
                                        if (mViewPager.getCurrentItem() != position || mViewOriginalBtn.getVisibility() == View.INVISIBLE || mViewOriginalBtn.getVisibility() == View.GONE) {
                                            return;
                                        }
                                        mViewOriginalBtn.setText(progress + "%");
                                    }
                                });
                            }

                            @Override
                            public void onError(int code, String msg) {
                                // This branch only toasts; the button keeps its label and
                                // listener, so a later tap retries.
                                ToastUtil.toastLongMessage("Download origin image failed , errCode = " + code + ", " + msg);
                            }

                            @Override
                            public void onSuccess() {
                                BackgroundTasks.getInstance().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // Same completion steps as the first branch: flag, swap
                                        // image, hide the button if current, broadcast the path.
                                        imageIsOriginList.set(position, true);
                                        photoview.setImageURI(FileUtil.getUriFromPath(path));
                                        if (mViewPager.getCurrentItem() == position) {
                                            mViewOriginalBtn.setText(getString(R.string.completed));
                                            mViewOriginalBtn.setOnClickListener(null);
                                            mViewOriginalBtn.setVisibility(View.INVISIBLE);
                                        }
                                        // 通知等待中的页面原图已下载完成
                                        Intent donwloadedIntent = new Intent();
                                        donwloadedIntent.setAction(BROADCAST_DOWNLOAD_COMPLETED_ACTION);
                                        donwloadedIntent.putExtra(DOWNLOAD_ORIGIN_IMAGE_PATH, path);
                                        LocalBroadcastManager.getInstance(PhotoViewScanActivity.this).sendBroadcast(donwloadedIntent);
                                    }
                                });
                            }
                        });
                    }
                    // Tracking runs after the download starts; any Throwable it raises is
                    // swallowed.
                    try {
                        ASMProbeHelp.getInstance().trackViewOnClick(v, false);
                    } catch (Throwable e) {
                    }
                }
            });
        } else {
            // 原图仍在下载中，等待下载完成的广播后再显示
            if (photoview.getDrawable() == null) {
                // Only shown when the page has no image at all, not when a preview is already
                // displayed.
                ToastUtil.toastShortMessage("Downloading , please wait.");
                // Only one receiver is kept; the earlier page's receiver is dropped before
                // registering, so only the latest waiting page gets filled.
                if (downloadReceiver != null) {
                    LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
                }
                downloadReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // The filter already limits delivery to this action; the check guards
                        // against other intents reaching onReceive.
                        if (BROADCAST_DOWNLOAD_COMPLETED_ACTION.equals(intent.getAction())) {
                            final String path = intent.getStringExtra(DOWNLOAD_ORIGIN_IMAGE_PATH);
                            // A broadcast without the path extra, or with another page's path, is
                            // ignored and leaves the page blank.
                            if (path != null && path.equals(getOriginImagePath(position))) {
                                // Runs on the main thread, where LocalBroadcastManager delivers,
                                // so the view can be updated directly.
                                photoview.setImageURI(FileUtil.getUriFromPath(path));
                            }
                        }
                    }
                };
                IntentFilter downloadIntentFilter = new IntentFilter();
                downloadIntentFilter.addAction(BROADCAST_DOWNLOAD_COMPLETED_ACTION);
                // Registered with the local manager, so only broadcasts sent inside this process
                // through it arrive here.
                LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, downloadIntentFilter);
            }
        }


    }

    /**
     * Must build exactly the path the download callbacks broadcast for the same TUIConfig state,
     * or the receiver's equality check never matches and the page stays blank.
     */
    private String getOriginImagePath(int position) {
        if (TUIConfig.getIsCompleted()) {
            return ImageUtil.generateImagePath(mOriginalImageList.get(position).getUUID(),
                    mOriginImageBeanList.get(position).getType());
        }
        return ImageUtil.generateImagePath(mOriginalImageList.get(position).getUUID(), mOriginalImageList.get(position).getType());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the one receiver that may still be registered; nulling it keeps a later check
        // from unregistering it twice.
        if (downloadReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
    }


}
