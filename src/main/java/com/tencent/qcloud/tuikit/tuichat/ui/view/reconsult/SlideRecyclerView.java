package com.tencent.qcloud.tuikit.tuichat.ui.view.reconsult;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A vertical list whose rows reveal a menu (for example a delete button) when swiped to the left.
 * A row is a ViewGroup whose last child is the menu, laid out just past the right edge of the row
 * (e.g. a horizontal LinearLayout: content match_parent, then the menu with a fixed width). The
 * swipe scrolls the row by at most the menu width; on release the row snaps open when more than
 * half of the menu shows, otherwise closed. Only one row is open at a time.
 */
public class SlideRecyclerView extends RecyclerView {

    private final int touchSlop;
    /** The row being swiped, or the row left open. */
    private View slideRow;
    private int menuWidth;
    private float downX, downY, lastX;
    private boolean sliding;

    public SlideRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        float x = e.getX(), y = e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = y;
                sliding = false;
                View row = findChildViewUnder(x, y);
                if (row != slideRow) {
                    closeMenu();
                }
                slideRow = row;
                menuWidth = menuWidthOf(row);
                break;
            case MotionEvent.ACTION_MOVE:
                if (startsSlide(e)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Rows that take no touches leave the whole gesture to this view, so a swipe can also
        // start here; the list's own drag is then cancelled.
        if (!sliding && e.getActionMasked() == MotionEvent.ACTION_MOVE && startsSlide(e)) {
            MotionEvent cancel = MotionEvent.obtain(e);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        if (!sliding || slideRow == null) {
            return super.onTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int to = (int) (slideRow.getScrollX() + lastX - e.getX());
                slideRow.scrollTo(Math.max(0, Math.min(menuWidth, to)), 0);
                lastX = e.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                sliding = false;
                settle(slideRow, slideRow.getScrollX() > menuWidth / 2 ? menuWidth : 0);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_DRAGGING) {
            closeMenu();
        }
    }

    /** A sideways move past the touch slop on a row with a menu starts a swipe. */
    private boolean startsSlide(MotionEvent e) {
        float dx = e.getX() - downX, dy = e.getY() - downY;
        if (menuWidth > 0 && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            sliding = true;
            lastX = e.getX();
        }
        return sliding;
    }

    /** Closes the open row at once, e.g. before its item is removed or rebound. */
    public void closeMenu() {
        if (slideRow != null && slideRow.getScrollX() != 0) {
            slideRow.scrollTo(0, 0);
        }
    }

    private static int menuWidthOf(View row) {
        if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 1) {
            ViewGroup group = (ViewGroup) row;
            return group.getChildAt(group.getChildCount() - 1).getWidth();
        }
        return 0;
    }

    private static void settle(View row, int target) {
        ValueAnimator animator = ValueAnimator.ofInt(row.getScrollX(), target).setDuration(150);
        animator.addUpdateListener(a -> row.scrollTo((Integer) a.getAnimatedValue(), 0));
        animator.start();
    }
}
