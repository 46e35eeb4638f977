/*
 * Binds quick-reply search results (SearchReplyResponseBean results) into item_kjhf_result rows,
 * the layout ReplyListAdapter also uses, without any keyword highlighting. SearchResultActivity
 * creates it with a null list, feeds it pages and listens for taps to open a result's detail. Each
 * row shows the title, template1 as the body, a badge for the template type and icons for the
 * collected and self-created flags.
 */
package com.tencent.qcloud.tuikit.tuichat.kjhf.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.analysys.allgro.plugin.ASMProbeHelp;
import com.maxcion.pageloadadapter.BaseViewHolder;
import com.maxcion.pageloadadapter.PageLoadRecyclerVewAdapter;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.kjhf.bean.SearchReplyResponseBean;

import java.util.List;

public class ReplyResultAdapter extends PageLoadRecyclerVewAdapter<SearchReplyResponseBean.DataBean.ResultBean> {
    /**
     * These view fields are reassigned on each bind and only point at the row being bound.
     */
    ImageView mCollectImageView;
    TextView mContentTextView;
    TextView mTypeTextView;
    TextView mTitleTextView;
    ImageView mTypeImageView;
    private ItemClickListener mItemClickListener;

    /**
     * The list may be null; SearchResultActivity passes null and adds data later.
     */
    public ReplyResultAdapter(List<SearchReplyResponseBean.DataBean.ResultBean> dataList) {
        super(dataList);
    }

    @Override
    protected void convert(BaseViewHolder helper, SearchReplyResponseBean.DataBean.ResultBean item) {
        mCollectImageView = helper.itemView.findViewById(R.id.image_collect);
        mTypeImageView = helper.itemView.findViewById(R.id.image_type);
        mTitleTextView = helper.itemView.findViewById(R.id.tv_title);
        mTypeTextView = helper.itemView.findViewById(R.id.tv_type);
        mContentTextView = helper.itemView.findViewById(R.id.tv_content);
        mTitleTextView.setText(item.title);
        // The body always shows template1, even if the match was in another template.
        mContentTextView.setText(item.template1);
        //title + template_type  is_collect  title  template_type：1个人、2科室、3全院
        int templateType = item.template_type;
        // mContext is not declared in this class and comes from PageLoadRecyclerVewAdapter. The
        // badge is made visible first because a recycled row may have hidden it; any type other
        // than 1, 2 or 3 hides it.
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
        // A null flag counts as false, and both icons are set either way so recycled rows keep no
        // old state.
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

        // Rows bound before setOnItemClickListener is called get no click listener until they are
        // bound again.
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
        return R.layout.item_kjhf_result;
    }

    public interface ItemClickListener {
        void onItemClick(SearchReplyResponseBean.DataBean.ResultBean resultBean);
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }
}
