/*
 * Serves a fixed, prebuilt list of page Views to a ViewPager. instantiateItem adds the view at a
 * position to the container and returns that same view as the page key, destroyItem removes it,
 * and isViewFromObject matches by identity.
 */
package com.tencent.qcloud.tuikit.tuichat.component.photoview;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/***
 * 适配器
 */
public class PhotoPagerAdapter extends PagerAdapter {

    private List<View> list;
    private int mPosition;

    public PhotoPagerAdapter(List<View> list) {
        this.list = list;
    }

    /**
     * 获取当前窗体界面数
     */
    @Override
    public int getCount() {
        // A null or empty list reports zero pages.
        if (list == null || list.size() <= 0) {

            return 0;
        } else {
            return list.size();
        }
    }

    /**
     * 判断是否由对象生成界面
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * 是PagerAdapter 滑动后，自动销毁滑动屏外的视图
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        container.removeView((View) object);
    }

    /**
     * 构造页卡
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        mPosition = position;
        // The same View instance is added again each time its page comes back, which works because
        // destroyItem removed it from the container first.
        container.addView(list.get(position));
        return list.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        return mPosition;
    }
}
