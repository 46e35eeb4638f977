// Stand-in for the address picker library (com.cf.androidpickerlibrary.AddressPicker), which no
// registry serves: picks a province, then one of its cities, then one of its districts, each from
// a list dialog, over a small built-in list, and hands the three names to the listener.
package com.cf.androidpickerlibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Each pick opens the next dialog from inside the previous dialog's click handler, and those
 * handlers keep the chosen province entry and city index. Cancelling any of the three dialogs ends
 * the chain without a callback. The listener is read only at the district tap, so it may also be
 * set after show.
 */
public class AddressPicker {

    public interface OnAddressListener {
        void onAddressSelected(String province, String city, String district);
    }

    /** Each entry: province, then "city:district,district" for each of its cities. */
    private static final String[][] AREAS = {
            {"北京市", "北京市:东城区,西城区,朝阳区,海淀区,丰台区"},
            {"上海市", "上海市:黄浦区,徐汇区,长宁区,静安区,浦东新区"},
            {"广东省", "广州市:越秀区,天河区,海珠区,白云区", "深圳市:福田区,罗湖区,南山区,宝安区"},
            {"浙江省", "杭州市:上城区,拱墅区,西湖区,滨江区", "宁波市:海曙区,江北区,鄞州区"},
            {"江苏省", "南京市:玄武区,秦淮区,鼓楼区,建邺区", "苏州市:姑苏区,吴中区,相城区"},
            {"四川省", "成都市:锦江区,青羊区,金牛区,武侯区", "绵阳市:涪城区,游仙区"},
    };

    private final Activity mActivity;
    private OnAddressListener mListener;

    public AddressPicker(Activity activity) {
        mActivity = activity;
    }

    public void setAddressListener(OnAddressListener listener) {
        mListener = listener;
    }

    public void show() {
        final String[] provinces = new String[AREAS.length];
        for (int i = 0; i < AREAS.length; i++) provinces[i] = AREAS[i][0];
        choose("选择省份", provinces, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int p) {
                final String[] area = AREAS[p];
                final String[] cities = new String[area.length - 1];
                for (int i = 1; i < area.length; i++) cities[i - 1] = area[i].substring(0, area[i].indexOf(':'));
                choose("选择城市", cities, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int c) {
                        final String[] districts = area[c + 1].substring(area[c + 1].indexOf(':') + 1).split(",");
                        choose("选择区县", districts, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int d) {
                                if (mListener != null) mListener.onAddressSelected(area[0], cities[c], districts[d]);
                            }
                        });
                    }
                });
            }
        });
    }

    private void choose(String title, String[] items, DialogInterface.OnClickListener onPick) {
        new AlertDialog.Builder(mActivity).setTitle(title).setItems(items, onPick)
                .setNegativeButton("取消", null).show();
    }
}
