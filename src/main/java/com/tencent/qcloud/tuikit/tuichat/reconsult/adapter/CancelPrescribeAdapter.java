/*
 * Lists prescription codes with a checkbox on each row and collects the checked ones. getView sets
 * each row's text from mDataList and attaches a listener that adds or removes the row's code and
 * id in two parallel selection lists. getData hands the id list to the caller. mDataList and
 * mIdsList must line up by index, since the same position reads both.
 */
package com.tencent.qcloud.tuikit.tuichat.reconsult.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.analysys.allgro.plugin.ASMProbeHelp;
import com.tencent.qcloud.tuikit.tuichat.R;

import java.util.ArrayList;
import java.util.List;

public class CancelPrescribeAdapter extends BaseAdapter {

	private List<String> mDataList;
	private List<String> mIdsList;
	private Context mContext;

	/**
	 * Codes and ids are always added as a pair, so the two lists grow in step; getData returns
	 * only the id list.
	 */
	List mPrescriptionCodeList = new ArrayList();
	List mPrescriptionIDSList = new ArrayList();

	public CancelPrescribeAdapter(Context context, List<String> data, List<String> ids) {
		mDataList = data;
		mContext = context;
		mIdsList = ids;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_fz_cancel_prescribe_multi_choice, null);
		}
		final CheckBox cb = convertView.findViewById(R.id.cb_check);
		final TextView mPrescribeCodeTextView = convertView.findViewById(R.id.tv_prescribe_code);
		mPrescribeCodeTextView.setText(mDataList.get(position));

		// Each time a row is bound, its box shows whether its code is already in the selection lists.
		cb.setOnCheckedChangeListener(null);
		cb.setChecked(mPrescriptionCodeList.contains(mPrescribeCodeTextView.getText().toString().trim()));

		// A new listener is set on every bind so that it uses this row's position and text view.
		// Rows are matched by their trimmed code text.
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					boolean tag = false ;
					for (int i=0;i<mPrescriptionCodeList.size();i++) {
						if (mPrescriptionCodeList.get(i).equals(mPrescribeCodeTextView.getText().toString().trim())) {
							tag = true;
						}
					}
					// On check, the pair is added only if the code is not already in the list. For
					// example, checking "A1" twice leaves one "A1".
					if (!tag) {
						mPrescriptionCodeList.add(mPrescribeCodeTextView.getText().toString().trim());
						mPrescriptionIDSList.add(mIdsList.get(position));
                    }

				}else {
					for (int i=0;i<mPrescriptionCodeList.size();i++) {
						if (mPrescriptionCodeList.get(i).equals(mPrescribeCodeTextView.getText().toString().trim())) {
							// Removal is by value: remove(Object) drops the first equal code and
							// the first equal id, not an entry at a given index.
							mPrescriptionCodeList.remove(mPrescribeCodeTextView.getText().toString().trim());
							mPrescriptionIDSList.remove(mIdsList.get(position));
						}
					}
				}

				try {
					ASMProbeHelp.getInstance().trackViewOnClick(buttonView, false);
				} catch (Throwable e) {}
			}
		});
		return convertView;
	}

	/**
	 * Returns the live id list, not a copy, in the order the rows were added.
	 */
	public List<String> getData() {
		return mPrescriptionIDSList;
	}
}
