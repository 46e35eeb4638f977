// Stand-in for the swipe menu list library (com.baoyz.swipemenulistview), which no registry
// serves: a ListView whose rows each get a menu made by a SwipeMenuCreator. Swiping a row to the
// left shows its menu at the row's right edge (swiping right or touching another row hides it);
// a tap on a menu item calls the OnMenuItemClickListener with (row position, menu, item index),
// and the menu closes unless the listener returns true. No animation.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

public class SwipeMenuListView extends ListView {

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator mMenuCreator;
    private OnSwipeListener mOnSwipeListener;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private final int mTouchSlop;
    private float mDownX, mDownY;
    private int mTouchPosition = INVALID_POSITION;
    private int mOpenPosition = INVALID_POSITION;
    private boolean mSwiping;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        mOnSwipeListener = listener;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    /** Shows the menu of the row at position and hides any other. */
    public void openMenu(int position) {
        mOpenPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof MenuRow) ((MenuRow) child).showMenu(((MenuRow) child).position == position);
        }
    }

    public void closeMenu() {
        openMenu(INVALID_POSITION);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            onDown(ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && isHorizontalSwipe(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mSwiping && isHorizontalSwipe(ev)) {
                    mSwiping = true;
                    if (mOnSwipeListener != null) mOnSwipeListener.onSwipeStart(mTouchPosition);
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel); // no row click or scroll from this gesture
                    cancel.recycle();
                }
                if (mSwiping) return true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {
                    mSwiping = false;
                    // Any leftward movement past the touch slop opens the menu when the finger
                    // lifts, and nothing moves during the drag. In the library the row's content
                    // follows the finger. Its menu opens only after a swipe past half the menu's
                    // width or a fling, and otherwise slides shut.
                    if (ev.getX() < mDownX) openMenu(mTouchPosition);
                    else closeMenu();
                    if (mOnSwipeListener != null) mOnSwipeListener.onSwipeEnd(mTouchPosition);
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void onDown(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mSwiping = false;
        mTouchPosition = pointToPosition((int) mDownX, (int) mDownY);
        if (mOpenPosition != INVALID_POSITION && mTouchPosition != mOpenPosition) closeMenu();
    }

    private boolean isHorizontalSwipe(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mDownX), dy = Math.abs(ev.getY() - mDownY);
        return mTouchPosition != INVALID_POSITION && mMenuCreator != null && dx > mTouchSlop && dx > dy;
    }

    /** A row: the adapter's view with the row's menu laid over its right edge. */
    private class MenuRow extends FrameLayout {
        int position;
        View content;
        SwipeMenu menu;
        LinearLayout menuLayout;

        MenuRow(Context context) {
            super(context);
        }

        void bind(View view, int position) {
            this.position = position;
            if (view != content) {
                if (content != null) removeView(content);
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT,
                        lp != null ? lp.height : LayoutParams.WRAP_CONTENT));
                content = view;
            }
            // The menu is made once per row view and kept when that view is recycled for another
            // position. The library's adapter tells the creator each row's view type, so rows of
            // different types can get different menus; this stub does not.
            if (menuLayout == null && mMenuCreator != null) buildMenu();
            showMenu(position == mOpenPosition);
        }

        private void buildMenu() {
            menu = new SwipeMenu(getContext());
            mMenuCreator.create(menu);
            menuLayout = new LinearLayout(getContext());
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                SwipeMenuItem item = menu.getMenuItems().get(i);
                TextView button = new TextView(getContext());
                button.setGravity(Gravity.CENTER);
                button.setBackground(item.background);
                button.setText(item.title);
                button.setTextColor(item.titleColor);
                if (item.titleSize > 0) button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean keepOpen = mOnMenuItemClickListener != null
                                && mOnMenuItemClickListener.onMenuItemClick(position, menu, index);
                        if (!keepOpen) closeMenu();
                    }
                });
                menuLayout.addView(button, new LinearLayout.LayoutParams(
                        item.width > 0 ? item.width : LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            }
            // The menu is laid over the right end of the row's content and covers it. In the
            // library the menu sits beyond the content's right edge, and the content slides left
            // to reveal it.
            addView(menuLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
        }

        void showMenu(boolean show) {
            if (menuLayout != null) menuLayout.setVisibility(show ? VISIBLE : GONE);
        }
    }

    /** Wraps the caller's adapter so each row view carries its menu. */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : new MenuRow(getContext());
            row.bind(mAdapter.getView(position, row.content, parent), position);
            return row;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }
}
