/*
 * Lists templates in a paged recycler view and lets a row be deleted on the server. Each bound row
 * shows the template name and the date part of updatedAt. A tap on the row goes to the item
 * listener, and a tap on tv_delete goes to both deleteTemplate and the delete listener.
 * deleteTemplate sends an asynchronous signed DELETE request and hands the response body, together
 * with the template id, to mHandler. mHandler removes the matching row only when the parsed
 * response code is 204.
 */
package com.tencent.qcloud.tuikit.tuichat.reconsult.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.analysys.allgro.plugin.ASMProbeHelp;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.maxcion.pageloadadapter.BaseViewHolder;
import com.maxcion.pageloadadapter.PageLoadRecyclerVewAdapter;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.util.APPConst;
import com.tencent.qcloud.tuicore.util.SignUtil;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.TemplateDetailBean;
import com.tencent.qcloud.tuikit.tuichat.bean.TemplateListBean;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SearchTemplateAdapterNew extends PageLoadRecyclerVewAdapter<TemplateListBean.DataBean.ResultBean> {
    private List<TemplateListBean.DataBean.ResultBean> dataList;
    private ItemClickListener mTemplateItemClickListener;
    private DeleteClickListener mTemplateDeleteClickListener;
    private TextView mTemplateNameTextView;
    private TextView mTemplateTimeTextView;
    private TextView mDeleteTextView;
    private Context mContext;

    public SearchTemplateAdapterNew(List<TemplateListBean.DataBean.ResultBean> dataList, Context context) {
        super(dataList);
        this.dataList = dataList;
        this.mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, TemplateListBean.DataBean.ResultBean item) {
        mTemplateNameTextView = holder.itemView.findViewById(R.id.tv_template_name);
        mTemplateTimeTextView = holder.itemView.findViewById(R.id.tv_template_time);
        mDeleteTextView = holder.itemView.findViewById(R.id.tv_delete);

        int mPosition;
        // The layout position is captured when the row is bound and passed to onDeleteClick as is.
        // It can differ from the row's index once other rows have been removed, which is why the
        // handler later looks the row up by id.
        mPosition = holder.getLayoutPosition();

        if (mTemplateDeleteClickListener != null) {
            mDeleteTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The request is only queued here, so the listener is told before the server
                    // has answered and before the row leaves the list.
                    deleteTemplate(item._id, mPosition);
                    mTemplateDeleteClickListener.onDeleteClick(item, mPosition);
                    try {
                        ASMProbeHelp.getInstance().trackViewOnClick(v, false);
                    } catch (Throwable e) {
                    }
                }
            });
        }
        if (mTemplateItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTemplateItemClickListener.onItemClick(item);
                    try {
                        ASMProbeHelp.getInstance().trackViewOnClick(v, false);
                    } catch (Throwable e) {
                    }
                }
            });
        }
        if (item != null) {
            mTemplateNameTextView.setText(item.template_name);
            // Only the text before the first "T" is shown, so a timestamp of the form dateTtime
            // shows just its date, and a value without "T" is shown whole.
            String[] spacialTime = item.updatedAt.split("T");
            String timeFull = spacialTime[0].toString();
            mTemplateTimeTextView.setText(timeFull);
        }
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_fz_template;
    }

    /**
     * Removes from the list passed to the constructor, and position must lie within its bounds or
     * remove throws IndexOutOfBoundsException.
     */
    public void remove(int position) {
        if (dataList != null && dataList.size() > 0) {
            dataList.remove(position);
            notifyItemRemoved(position);
            notifyDataSetChanged();
        }
    }

    /**
     * This is set as the message's what, though handleMessage treats every message it receives as
     * a delete result without checking it.
     */
    private int MSG_DELETE_TEMPLATE = 1001;
    /**
     * Created with no Looper argument, the handler is tied to the looper of the thread that
     * constructs the adapter. List changes after a delete therefore run there rather than on the
     * OkHttp thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            String responseData = data.getString("responseData");
            // The row is found by its template id, as an earlier delete may have moved it.
            int mPosition = -1;
            // With duplicate ids the last match wins, and when no row has the id, mPosition stays
            // -1 and nothing is removed.
            for (int i = 0; i < mDataList.size(); i++) {
                if (mDataList.get(i)._id.equals(data.getString("id"))) {
                    mPosition = i;
                }
            }
            Gson gson = new Gson();
            TemplateDetailBean templateDetailBean;
            try {
                templateDetailBean = gson.fromJson(responseData, TemplateDetailBean.class);
            } catch (JsonSyntaxException e) {
                templateDetailBean = null;
            }
            // Only a response code of 204 removes the row; any other code, an empty body or one
            // that is no JSON leaves the list unchanged.
            if (templateDetailBean != null && templateDetailBean.code == 204 && mPosition >= 0) {
                mDataList.remove(mPosition);
                notifyItemRemoved(mPosition);
                notifyDataSetChanged();
            }
        }
    };

    public void deleteTemplate(String id, int position) {
        // isDebug picks the test or production server, and the template id is appended as a path
        // segment, so id abc gives the server base plus the template path plus /abc.
        String urls = APPConst.isDebug ? APPConst.URL_TEST_SEVER + APPConst.URL_PRSCRIPTION_TEMPLATE : APPConst.URL_PRODUCT_SEVER + APPConst.URL_PRSCRIPTION_TEMPLATE;
        String idUrls = urls + "/" + id;

        OkHttpClient client = TUICore.getInterceptOkHttpClient();
        // The signature is computed from the full URL including the id and from the method name,
        // so it matches this exact request.
        String md5 = SignUtil.signHeader(idUrls, "delete");
        String token = SignUtil.getToken();
        MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
        final Request request = new Request.Builder()
                .url(idUrls)
                .delete()
                .addHeader("sign", md5)
                .addHeader("token", token)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is only logged, so the row stays in the list and no listener
                // is told.
                Log.e("devtag", "删除处方模板失败==" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //获取服务器返回数据
                String responseData = response.body().string();
                Message message = new Message();
                Bundle data = new Bundle();
                data.putString("responseData", responseData);
                data.putString("id", id);
                message.setData(data);
                message.what = MSG_DELETE_TEMPLATE;
                // The body is read on the OkHttp background thread and passed to the handler
                // together with the template id.
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * This is read when rows are bound, so set it before binding for rows to respond to taps.
     */
    public void setOnItemClickListener(ItemClickListener listener) {
        this.mTemplateItemClickListener = listener;
    }

    public void setOnDeleteClickListener(DeleteClickListener listener) {
        this.mTemplateDeleteClickListener = listener;
    }

    //接口
    public interface ItemClickListener {
        void onItemClick(TemplateListBean.DataBean.ResultBean dataBean);
    }

    public interface DeleteClickListener {
        void onDeleteClick(TemplateListBean.DataBean.ResultBean dataBean, int pos);
    }
}
