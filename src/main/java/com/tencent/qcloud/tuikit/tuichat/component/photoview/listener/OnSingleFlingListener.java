package com.tencent.qcloud.tuikit.tuichat.component.photoview.listener;

import android.view.MotionEvent;

/**
 * Told of a one-finger fling on a PhotoView.
 */
public interface OnSingleFlingListener {

    /**
     * @return true when the fling was handled
     */
    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
}
