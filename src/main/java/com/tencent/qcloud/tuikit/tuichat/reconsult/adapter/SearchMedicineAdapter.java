package com.tencent.qcloud.tuikit.tuichat.reconsult.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.searchlist.MedicineBean;
import com.tencent.qcloud.tuikit.tuichat.searchlist.PinYin4j;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * List adapter with a filter that matches items by name or by the pinyin of their Chinese
 * characters; items are cast to MedicineBean throughout, so T must be MedicineBean in practice.
 */
public class SearchMedicineAdapter<T> extends BaseAdapter implements Filterable {
    /**
     * Contains the list of objects that represent the data of this adapter.
     */
    private List<T> mObjects = new ArrayList<>();

    /**
     * The resource indicating what views to inflate to display the content of
     * this array adapter.
     */
    private int mResource;

    private int mFieldId = 0;

    /**
     * Layout inflater used to inflate views.
     */
    private LayoutInflater mInflater;

    /**
     * A copy of the original mObjects array, initialized from and then used
     * instead as soon as the mFilter ArrayFilter is used. mObjects will
     * then only contain the filtered values.
     */
    private ArrayList<T> mOriginalValues;

    /**
     * Lock guarding the copies of the data made by the filter.
     */
    private final Object mLock = new Object();

    /**
     * Filter matching items by pinyin or name.
     */
    private ArrayFilter mFilter;

    /**
     * String Pinyin with every Chinese char.
     */
    private List<Set<String>> pinyinList;

    /**
     * Maximum number of matching items.
     */
    private int maxMatch = 10;

    /**
     * All matching items.
     */
    public final static int ALL = -1;

    /**
     * Constructor
     * @param context The current context.
     * @param resource The resource ID for a layout file containing a TextView
     *            to use when
     *            instantiating views.
     * @param objects The objects to represent in the ListView.
     */
    public SearchMedicineAdapter(Context context, int resource, List<T> objects, int maxMatch) {
        init(context, resource, 0, objects);
        // pinyinList is indexed in step with the original list, so entry i must always describe
        // item i of mOriginalValues.
        pinyinList = getHanziSpellList(objects);
        this.maxMatch = maxMatch;
    }

    /**
     * Constructor
     * @param context The current context.
     * @param resource The resource ID for a layout file containing a TextView
     *            to use when
     *            instantiating views.
     * @param objects The objects to represent in the ListView.
     */
    public SearchMedicineAdapter(Context context, int resource, T[] objects, int maxMatch) {
        init(context, resource, 0, Arrays.asList(objects));
        // This overload builds the pinyin from toString() instead of mMedicineName, so results
        // match the other constructor only when toString() returns the name.
        pinyinList = getHanziSpellList(objects);
        this.maxMatch = maxMatch;
    }

    private void init(Context context, int resource, int textViewResourceId, List<T> objects) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mResource = resource;
        mObjects = objects;
        mFieldId = textViewResourceId;
    }

    private List<Set<String>> getHanziSpellList(T[] objects) {
        List<Set<String>> spellList = new ArrayList<Set<String>>();
        PinYin4j pinyin4j = new PinYin4j();
        for (int i = 0; i < objects.length; i++) {
            spellList.add(pinyin4j.getPinyin(objects[i].toString()));
        }
        return spellList;
    }

    private List<Set<String>> getHanziSpellList(List<T> objects) {
        List<Set<String>> spellList = new ArrayList<Set<String>>();
        PinYin4j pinyin4j = new PinYin4j();
        for (int i = 0; i < objects.size(); i++) {
            MedicineBean mb = new MedicineBean();
            // The cast throws ClassCastException for any element that is not a MedicineBean; the
            // freshly built bean is discarded.
            mb = (MedicineBean) objects.get(i);
            spellList.add(pinyin4j.getPinyin(mb.mMedicineName));
        }
        return spellList;
    }

    /**
     * Returns the number of items in the list.
     */
    public int getCount() {
        return mObjects.size();
    }

    /**
     * Returns the item associated with the specified position in the list.
     */
    public T getItem(int position) {
        return mObjects.get(position);
    }

    /**
     * Returns the position of the specified item in the list.
     */
    public int getPosition(T item) {
        return mObjects.indexOf(item);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent, mResource);
    }

    private View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) {
        View view;
        TextView tvMedicineName;
        TextView tvMedicinePrice;
        TextView tvMedicineType;
        TextView tvMedicineUnit;
        TextView tvMedicineCode;
        TextView tvMedicineDes;

        if (convertView == null) {
            view = mInflater.inflate(resource, parent, false);
        } else {
            view = convertView;
        }
        tvMedicineName = (TextView)view.findViewById(R.id.tv_medicine_name);
        tvMedicinePrice = (TextView)view.findViewById(R.id.tv_medicine_price);
        tvMedicineType = (TextView)view.findViewById(R.id.tv_medicine_type);
        tvMedicineUnit = (TextView)view.findViewById(R.id.tv_medicine_unit);
        tvMedicineCode = (TextView)view.findViewById(R.id.tv_medicine_code);
        tvMedicineDes = (TextView)view.findViewById(R.id.tv_medicine_des);

        // After filtering, mObjects holds only the matches, so position counts within the filtered
        // list, not the original one.
        MedicineBean medicineBean = (MedicineBean)getItem(position);
        tvMedicineName.setText(medicineBean.mMedicineName);
        tvMedicinePrice.setText(medicineBean.mMedicinePrice);
        tvMedicineType.setText(medicineBean.mMedicineType);
        tvMedicineUnit.setText(medicineBean.mMedicineUnit);
        tvMedicineCode.setText(medicineBean.mMedicineCode);
        tvMedicineDes.setText(medicineBean.mMedicineDes);

        return view;
    }

    /**
     * <p>
     * Keeps the items whose pinyin or name contains the constraint, stopping
     * once maxMatch items have been found.
     * </p>
     * <p>
     * Chinese chars can also be searched by a complete spell or only the first
     * letter.
     * </p>
     */
    private class ArrayFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // The full list is copied once on the first filtering; later filters always search
            // that copy, never the narrowed mObjects.
            if (mOriginalValues == null) {
                synchronized (mLock) {
                    synchronized (mLock) {
                        mOriginalValues = new ArrayList<T>(mObjects);
                    }
                }
            }
            // An empty or null constraint restores a copy of the whole original list, ignoring
            // maxMatch.
            if (prefix == null || prefix.length() == 0) {
                ArrayList<T> list;
                synchronized (mLock) {
                    list = new ArrayList<T>(mOriginalValues);
                }
                results.values = list;
                results.count = list.size();
            } else {
                // Only the constraint is lowercased; the name comparison stays case sensitive,
                // while pinyin entries are lowercased before matching.
                String prefixString = prefix.toString().toLowerCase();

                ArrayList<T> values = mOriginalValues;
                int count = values.size();

                // A HashSet lets the same item be added once per matching pinyin reading without
                // duplicates, but the result order follows hashing, not the original list order.
                Set<MedicineBean> removeDuplicateResult = new HashSet<MedicineBean>(
                                count);

                for (int i = 0; i < count; i++) {
                    final MedicineBean value = (MedicineBean) values.get(i);
                    final String valueText = value.mMedicineName;

                    // Uses index i of pinyinList, which only lines up because the loop walks
                    // mOriginalValues in its original order.
                    Set<String> pinyinSet = pinyinList.get(i);
                    for (Object pinyinItem : pinyinSet) {
                        if (pinyinItem.toString().toLowerCase().indexOf(prefixString) != -1) {
                            removeDuplicateResult.add(value);
                            continue;
                        } else if (valueText.indexOf(prefixString) != -1) {
                            removeDuplicateResult.add(value);
                        }
                    }
                    // With maxMatch of ALL (-1) or 0 there is no limit. Otherwise the scan stops
                    // once the set holds maxMatch items; for example, maxMatch 10 breaks when size
                    // reaches 10.
                    if (maxMatch > 0) {
                        if (removeDuplicateResult.size() > maxMatch - 1) {
                            break;
                        }
                    }
                }

                List<MedicineBean> newValues = Set2List(removeDuplicateResult);

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The filtered list replaces mObjects; an empty result invalidates the data set
            // instead of just reporting a change.
            mObjects = (List<T>)results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

    }

    /**
     * <p>
     * Returns a filter that can be used to constrain data with a filtering
     * pattern.
     * </p>
     */
    public Filter getFilter() {
        // One filter instance is created lazily and reused for every call.
        if (mFilter == null) {
            mFilter = new ArrayFilter();
        }
        return mFilter;
    }

    /*
     * Set to List
     */
    public <T> List<T> Set2List(Set<T> s) {
        return new ArrayList<T>(s);
    }

    /*
     * List to Set
     */
    public <T> Set<T> List2Set(List<T> l) {
        return new HashSet<T>(l);
    }
}
