/*
 * Binds quick-reply entries (ReplyListBean results) into item_kjhf_result rows and highlights the
 * saved search keyword in the title and body. The keyword is read from TUIChatService.sp under
 * SEARCH_KEYWORD on every bind, so a changed keyword shows up when rows are next bound.
 * MyTextUtils.stringInterceptionChangeRed does the highlighting. Each row also shows a badge for
 * the template type and icons for the collected and self-created flags, and hands a tapped item to
 * the listener set through setOnItemClickListener.
 */
package com.tencent.qcloud.tuikit.tuichat.kjhf.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.analysys.allgro.plugin.ASMProbeHelp;
import com.maxcion.pageloadadapter.BaseViewHolder;
import com.maxcion.pageloadadapter.PageLoadRecyclerVewAdapter;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.kjhf.bean.ReplyListBean;
import com.tencent.qcloud.tuikit.tuichat.util.MyTextUtils;

import java.util.ArrayList;
import java.util.List;

public class ReplyListAdapter extends PageLoadRecyclerVewAdapter<ReplyListBean.DataBean.ResultBean> {
    /**
     * These view fields are reassigned in every convert call and only refer to the row currently
     * being bound; they hold no per-row state.
     */
    ImageView mTypeImageView;
    ImageView mCollectImageView;
    TextView mTitleTextView;
    TextView mTypeTextView;
    TextView mContentTextView;
    private Context mContext;
    /**
     * The constructor replaces this empty list with the caller's list, which may be null; convert
     * does not read it.
     */
    private List<ReplyListBean.DataBean.ResultBean> mDataList = new ArrayList<>();
    private ItemClickListener mItemClickListener;

    public ReplyListAdapter(Context context, List<ReplyListBean.DataBean.ResultBean> dataList) {
        super(dataList);
        this.mContext = context;
        this.mDataList = dataList;
    }

    @Override
    protected void convert(BaseViewHolder helper, ReplyListBean.DataBean.ResultBean item) {
        mTypeImageView = helper.itemView.findViewById(R.id.image_type);
        mCollectImageView = helper.itemView.findViewById(R.id.image_collect);
        mTitleTextView = helper.itemView.findViewById(R.id.tv_title);
        mTypeTextView = helper.itemView.findViewById(R.id.tv_type);
        mContentTextView = helper.itemView.findViewById(R.id.tv_content);
        // The default "" means no keyword, in which case nothing is highlighted.
        String keyword = TUIChatService.sp.getString(TUIChatService.SEARCH_KEYWORD, "");
        // Highlighting needs a non-empty keyword and a title that contains it; String.contains is
        // case-sensitive, so "Abc" does not match "abc".
        if (!TextUtils.isEmpty(keyword) && !TextUtils.isEmpty(item.title) && item.title.contains(keyword)) {
            MyTextUtils.stringInterceptionChangeRed(mTitleTextView, keyword, item.title);
        } else {
            mTitleTextView.setText(item.title);
        }

        String tempStr1 = item.template1;
        String tempStr2 = item.template2;
        String tempStr3 = item.template3;
        if (!TextUtils.isEmpty(keyword)) {
            // Only the first template that contains the keyword is shown, checked in the order 1,
            // 2, 3. If none contains it, template1 is shown without highlighting.
            if (!TextUtils.isEmpty(tempStr1) && tempStr1.contains(keyword)) {
                MyTextUtils.stringInterceptionChangeRed(mContentTextView, keyword, tempStr1);
            } else if (!TextUtils.isEmpty(tempStr2) && tempStr2.contains(keyword)) {
                MyTextUtils.stringInterceptionChangeRed(mContentTextView, keyword, tempStr2);
            } else if (!TextUtils.isEmpty(tempStr3) && tempStr3.contains(keyword)) {
                MyTextUtils.stringInterceptionChangeRed(mContentTextView, keyword, tempStr3);
            } else {
                mContentTextView.setText(item.template1);
            }
        } else {
            mContentTextView.setText(item.template1);
        }
        //title + template_type  is_collect  title  template_type：1个人、2科室、3全院
        int templateType = item.template_type;
        // Made visible first because a recycled row may have hidden the badge. Types 1, 2 and 3
        // each set text, color and background; any other value, such as 0, hides the badge.
        mTypeTextView.setVisibility(View.VISIBLE);
        if (templateType == 1) {
            mTypeTextView.setText("个人");
            mTypeTextView.setTextColor(mContext.getResources().getColor(R.color.text_kjhf_person));
            mTypeTextView.setBackground(mContext.getResources().getDrawable(R.drawable.bg_kjhf_type_person));
        } else if (templateType == 2) {
            mTypeTextView.setText("科室");
            mTypeTextView.setTextColor(mContext.getResources().getColor(R.color.text_kjhf_keshi));
            mTypeTextView.setBackground(mContext.getResources().getDrawable(R.drawable.bg_kjhf_type_keshi));

        } else if (templateType == 3) {
            mTypeTextView.setText("全院");
            mTypeTextView.setTextColor(mContext.getResources().getColor(R.color.text_kjhf_hospital));
            mTypeTextView.setBackground(mContext.getResources().getDrawable(R.drawable.bg_kjhf_type_hospital));

        } else {
            mTypeTextView.setVisibility(View.GONE);
        }
        if (item != null) {
            // A null Boolean counts as false, so unboxing cannot throw; both icons are always set
            // to VISIBLE or GONE so a recycled row keeps no stale icon.
            boolean isCollect = item.is_collect != null ? item.is_collect : false;
            boolean isSelfCreate = item.is_self_create != null ? item.is_self_create : false;
            if (isCollect) {
                mCollectImageView.setVisibility(View.VISIBLE);
            } else {
                mCollectImageView.setVisibility(View.GONE);
            }
            if (isSelfCreate) {
                mTypeImageView.setVisibility(View.VISIBLE);
            } else {
                mTypeImageView.setVisibility(View.GONE);
            }
        }


        // The click listener is attached only if one was set before this row was bound; rows bound
        // earlier get it when they are next bound.
        if (mItemClickListener != null) {
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemClickListener.onItemClick(item);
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
        // The same row layout is used by ReplyResultAdapter.
        return R.layout.item_kjhf_result;
    }

    public interface ItemClickListener {
        void onItemClick(ReplyListBean.DataBean.ResultBean resultBean);
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }
}
