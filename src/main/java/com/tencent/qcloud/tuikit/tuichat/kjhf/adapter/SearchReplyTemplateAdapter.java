/*
 * Binds quick-reply templates from a search result to the rows of a paged RecyclerView adapter.
 * For each item, convert fills in the title, shows the first template text that contains the
 * stored search keyword, picks a type tag from template_type and shows or hides the self-created
 * icon. The keyword is read from TUIChatService.sp on every bind, so rows follow whatever keyword
 * was stored last. Clicks go to an ItemClickListener, which must be set before rows are bound,
 * because convert attaches a click handler only when one is present.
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
import com.tencent.qcloud.tuikit.tuichat.kjhf.bean.SearchReplyResultBean;
import com.tencent.qcloud.tuikit.tuichat.util.MyTextUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchReplyTemplateAdapter extends PageLoadRecyclerVewAdapter<SearchReplyResultBean.DataBean.TemplateListBean> {

    /**
     * Holds the same list reference that was passed to the constructor; the empty ArrayList it
     * starts with is replaced during construction.
     */
    private List<SearchReplyResultBean.DataBean.TemplateListBean> mDataList = new ArrayList<>();
    private Context mContext;
    /**
     * convert reassigns these view fields on every call, so between calls they point at the views
     * of the row bound most recently.
     */
    TextView mTypeTextView; // 个人 科室 全院
    ImageView mTypeImageView; // 自创 图标
    ImageView mCollectImageView; // 收藏 图标
    TextView mTitleTextView; // 标题
    TextView mContentTextView; // 模板内容

    public SearchReplyTemplateAdapter(Context context, List<SearchReplyResultBean.DataBean.TemplateListBean> dataList) {
        // 模板数据
        super(dataList);
        mContext = context;
        mDataList = dataList;
    }

    @Override
    protected int getItemLayoutId() {
        // The row layout must contain image_type, image_collect, tv_title, tv_type and tv_content,
        // because convert looks up each of these ids and calls setters on the result without a
        // null check.
        return R.layout.item_kjhf_result;
    }

    @Override
    protected void convert(BaseViewHolder holder, final SearchReplyResultBean.DataBean.TemplateListBean item) {
        mTypeImageView = holder.itemView.findViewById(R.id.image_type);
        mCollectImageView = holder.itemView.findViewById(R.id.image_collect);
        mCollectImageView.setVisibility(View.GONE); // 收藏图标不显示
        mTitleTextView = holder.itemView.findViewById(R.id.tv_title);
        mTypeTextView = holder.itemView.findViewById(R.id.tv_type);
        mContentTextView = holder.itemView.findViewById(R.id.tv_content);

        // 标题
        mTitleTextView.setText(item.title);
        // 模板内容
        String keywords = TUIChatService.sp.getString(TUIChatService.SEARCH_KEYWORD, "");
        String template1 = item.template1;
        String template2 = item.template2;
        String template3 = item.template3;
        // If there is a keyword but no template contains it, template1 is shown without
        // highlighting.
        if (!TextUtils.isEmpty(keywords)) {
            // Templates are tried in the order 1, 2, 3, and only the first that holds the keyword
            // as a case-sensitive substring is passed to MyTextUtils.stringInterceptionChangeRed.
            // For example, keyword "rest" with template1 "take medicine" and template2 "get rest"
            // renders template2.
            if (!TextUtils.isEmpty(template1) && template1.contains(keywords)) {
                MyTextUtils.stringInterceptionChangeRed(mContentTextView, keywords, template1);
            } else if (!TextUtils.isEmpty(template2) && template2.contains(keywords)) {
                MyTextUtils.stringInterceptionChangeRed(mContentTextView, keywords, template2);
            } else if (!TextUtils.isEmpty(template3) && template3.contains(keywords)) {
                MyTextUtils.stringInterceptionChangeRed(mContentTextView, keywords, template3);
            } else {
                mContentTextView.setText(item.template1);
            }
        } else {
            mContentTextView.setText(item.template1);
        }
        // 标签
        int template_type = item.template_type;
        // Visibility is reset first because a recycled row may have been hidden by the else branch
        // while bound to an earlier item.
        mTypeTextView.setVisibility(View.VISIBLE);
        if (template_type == 1) {
            mTypeTextView.setText("个人");
            mTypeTextView.setTextColor(mContext.getResources().getColor(R.color.text_kjhf_person));
            mTypeTextView.setBackground(mContext.getResources().getDrawable(R.drawable.bg_kjhf_type_person));
        } else if (template_type == 2) {
            mTypeTextView.setText("科室");
            mTypeTextView.setTextColor(mContext.getResources().getColor(R.color.text_kjhf_keshi));
            mTypeTextView.setBackground(mContext.getResources().getDrawable(R.drawable.bg_kjhf_type_keshi));
        } else if (template_type == 3) {
            mTypeTextView.setText("全院");
            mTypeTextView.setTextColor(mContext.getResources().getColor(R.color.text_kjhf_hospital));
            mTypeTextView.setBackground(mContext.getResources().getDrawable(R.drawable.bg_kjhf_type_hospital));
        } else {
            mTypeTextView.setVisibility(View.GONE);
        }
        // 自创的图标
        if (item.is_self_create) {
            mTypeImageView.setVisibility(View.VISIBLE);
        } else {
            mTypeImageView.setVisibility(View.GONE);
        }
        // 条目点击
        if (mItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemClickListener.onItemClick(item);
                    // Tracking runs after the callback, and any Throwable it raises is swallowed,
                    // so a tracking failure cannot interrupt the click handling.
                    try {
                        ASMProbeHelp.getInstance().trackViewOnClick(v, false);
                    } catch (Throwable e) {
                    }
                }
            });
        }
    }

    /**
     * The field is read when convert binds a row and again inside onClick, so a click calls
     * whichever listener is current at that moment.
     */
    private ItemClickListener mItemClickListener;

    public void setOnItemClickListener(ItemClickListener listener) {
        mItemClickListener = listener;
    }

    public interface ItemClickListener {
        void onItemClick(SearchReplyResultBean.DataBean.TemplateListBean item);
    }
}
