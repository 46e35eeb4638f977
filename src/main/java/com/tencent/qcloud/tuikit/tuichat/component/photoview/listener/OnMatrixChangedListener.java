package com.tencent.qcloud.tuikit.tuichat.component.photoview.listener;

import android.graphics.RectF;

/**
 * Told each time a PhotoView's picture is zoomed or moved.
 */
public interface OnMatrixChangedListener {

    /**
     * @param rect where the picture is now drawn, in view coordinates
     */
    void onMatrixChanged(RectF rect);
}
