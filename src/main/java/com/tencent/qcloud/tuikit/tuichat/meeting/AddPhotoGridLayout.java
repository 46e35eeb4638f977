/*
 * Keeps a grid of photo views that always ends with an "add" tile while there is room. The
 * constructor inflates that tile, hides its delete icon and appends it as the last child, so each
 * new photo is inserted just before it. Tapping the tile forwards to the registered callback, and
 * the grid drops the tile once the photo limit is filled.
 */
package com.tencent.qcloud.tuikit.tuichat.meeting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.analysys.allgro.plugin.ASMProbeHelp;
import com.tencent.qcloud.tuikit.tuichat.R;

public class AddPhotoGridLayout extends GridLayout {
    private AddPhotoCallback mAddPhotoCallback;
    /**
     * Photo limit, counting photos only; the add tile does not count.
     */
    public int DEFAULT_MAX_PHOTO = 6;
    public View mDefaultAddImageView;

    public interface AddPhotoCallback {
        void onClickAddPhoto();
    }

    /**
     * Set this before adding photos, since addPhoto compares against the limit on each call.
     */
    public void setmAddPhotoCallback(AddPhotoCallback addPhotoCallback, int maxPhotos) {
        this.mAddPhotoCallback = addPhotoCallback;
        this.DEFAULT_MAX_PHOTO = maxPhotos;
    }

    public AddPhotoGridLayout(Context context) {
        this(context, null);
    }

    public AddPhotoGridLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public AddPhotoGridLayout(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        this.mDefaultAddImageView = View.inflate(context, R.layout.griditem_addpic, null);

        ImageView imageView = this.mDefaultAddImageView.findViewById(R.id.imageView1);
        ImageView imageViewDelete = this.mDefaultAddImageView.findViewById(R.id.image_delete);
        imageViewDelete.setVisibility(GONE);
        imageView.setImageResource(R.drawable.icon_upload_pic);

        addView(this.mDefaultAddImageView);
        this.mDefaultAddImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAddPhotoCallback != null) {
                    mAddPhotoCallback.onClickAddPhoto();
                }
                // Click tracking is wrapped so any failure in it cannot break the click, which has
                // already reached the callback.
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(view, false);
                } catch (Throwable e) {
                }
            }
        });
    }

    public void addPhoto(View photoView) {
        // Once the limit is reached, the "add" button is removed from the grid
        if (getPhotoCount() == DEFAULT_MAX_PHOTO - 1) {
            // Example: with a limit of 6 and 5 photos, this photo goes in at index 5, ahead of the
            // add tile, which is then removed, leaving 6 photos.
            addView(photoView, getPhotoCount());
            removeView(this.mDefaultAddImageView);
            return;
        }
        addView(photoView, getPhotoCount());
    }

    /**
     * Appends the tile at the end; Android's addView throws if the tile is still attached, so call
     * this only after the limit removed it.
     */
    public void addDefaultView() {
        addView(this.mDefaultAddImageView);
    }

    // The last child is the "add" button, not a photo
    public int getPhotoCount() {
        // Valid only while the add tile is attached; once it is removed, this is one less than the
        // number of photos.
        return getChildCount() - 1;
    }
}
