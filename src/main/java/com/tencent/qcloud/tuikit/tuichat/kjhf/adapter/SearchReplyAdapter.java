/*
 * Binds plain string titles into item_fz_diagnose_result rows, highlighting the search keyword
 * stored in TUIChatService.sp, and hands the tapped string to the listener set through
 * setOnItemClickListener.
 */
package com.tencent.qcloud.tuikit.tuichat.kjhf.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.analysys.allgro.plugin.ASMProbeHelp;
import com.maxcion.pageloadadapter.BaseViewHolder;
import com.maxcion.pageloadadapter.PageLoadRecyclerVewAdapter;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.util.MyTextUtils;

import java.util.List;

public class SearchReplyAdapter extends PageLoadRecyclerVewAdapter<String> {

    TextView mDiagnoseTextView;
    private ItemClickListener mItemClickListener;

    public SearchReplyAdapter(List<String> dataList) {
        super(dataList);

    }

    @Override
    protected void convert(BaseViewHolder helper, String title) {
        mDiagnoseTextView = helper.itemView.findViewById(R.id.tv_diagnose);
        // Read on every bind. Unlike ReplyListAdapter, this does not check that the title contains
        // the keyword before calling the highlighter.
        String keyword = TUIChatService.sp.getString(TUIChatService.SEARCH_KEYWORD, "");
        if (!TextUtils.isEmpty(keyword)) {
            MyTextUtils.stringInterceptionChangeRed(mDiagnoseTextView, keyword, title);
        } else {
            mDiagnoseTextView.setText(title);
        }
        // The listener is only attached to rows bound after it was set.
        if (mItemClickListener != null) {
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemClickListener.onItemClick(title);
                    try {
                        ASMProbeHelp.getInstance().trackViewOnClick(v, false);
                    } catch (Throwable e) {
                    }
                }
            });
        }
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_fz_diagnose_result;
    }

    public interface ItemClickListener {
        void onItemClick(String title);
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }
}
