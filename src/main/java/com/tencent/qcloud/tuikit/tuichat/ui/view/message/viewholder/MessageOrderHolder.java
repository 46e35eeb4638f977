/*
 * Renders a chat message whose custom JSON carries the consultation-order business ID as an order
 * card showing a patient summary, consultation type, description and up to eight image thumbnails.
 * layoutViews parses the payload and hands off to drawCustomHelloMessage, which inflates the card
 * and pushes it through addMessageContentView. That method reruns the base layout with the message
 * and position saved by layoutViews, so layoutViews must run first. The card's detail button logs
 * an analytics event, then either opens the follow-up detail screen or builds a detail dialog from
 * the order bean held by TUIChatService. The consult bean parsed for the card is kept in a field,
 * and the click handler and the dialog both read it later. Display labels for sex, insurance type
 * and business type come from the TUIConfig basic config maps.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.analysys.AnalysysAgent;
import com.analysys.allgro.plugin.ASMProbeHelp;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.tencent.qcloud.tuicore.TUIConfig;
import com.tencent.qcloud.tuicore.util.APPConst;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.ConsultOrderBeanNew;
import com.tencent.qcloud.tuikit.tuichat.bean.MessageInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.OrderDetailBean;
import com.tencent.qcloud.tuikit.tuichat.component.photoview.OrderImageScanActivity;
import com.tencent.qcloud.tuikit.tuichat.dialog.BaseDialog;
import com.tencent.qcloud.tuikit.tuichat.reconsult.OrderDetailActivity;
import com.tencent.qcloud.tuikit.tuichat.ui.interfaces.ICustomMessageViewGroup;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementing ICustomMessageViewGroup lets outside code inject views into this row through
 * addMessageItemView and addMessageContentView.
 */
public class MessageOrderHolder extends MessageContentHolder implements ICustomMessageViewGroup {

    public static final String TAG = MessageOrderHolder.class.getSimpleName();
    private TextView msgBodyText;

    private boolean isShowMutiSelect = false;

    public MessageOrderHolder(View itemView) {
        super(itemView);
    }

    public void setShowMutiSelect(boolean isShowMutiSelect) {
        this.isShowMutiSelect = isShowMutiSelect;
    }

    /**
     * The base text layout is still inflated, but the order card is inflated separately and placed
     * in msgContentFrame, not in this layout.
     */
    @Override
    public int getVariableLayout() {
        return R.layout.message_adapter_content_text;
    }

    @Override
    public void initVariableViews() {
        msgBodyText = rootView.findViewById(R.id.msg_body_tv);
    }

    @Override
    public void layoutVariableViews(final MessageInfo msg, final int position) {
    }
    /**
     * Saved by layoutViews so that addMessageContentView can rerun the base layout for the same
     * message without it being passed in again.
     */
    private MessageInfo mMessageInfo;
    private int mPosition;
    @Override
    public void layoutViews(final MessageInfo msg, final int position) {
        // These are stored before the null check, so a later addMessageContentView call reruns the
        // base layout with a null message when this one was null.
        this.mMessageInfo = msg;
        this.mPosition = position;
        super.layoutViews(msg, position);
        if (msg == null) {
            return;
        }
        //解析自定义消息
        String data = new String(msg.getCustomElemData());
        // Parsing into a raw HashMap gives Gson's generic values, so businessID is only usable
        // when the JSON holds it as a string.
        HashMap<String, Object> customJsonMap = null;
        Gson gson = new Gson();
        try {
            // Malformed JSON is logged and leaves the map null, which skips drawing below. Only
            // JsonSyntaxException is caught here.
            customJsonMap = gson.fromJson(data, HashMap.class);
        } catch (JsonSyntaxException e) {
            TUIChatLog.e("MessageCustomHolder", " getCustomJsonMap error ");
        }

        Object customIDType = null;
        if (customJsonMap != null) {
            customIDType = customJsonMap.get("businessID");
        }
        // A missing or non-string businessID becomes null, and TextUtils.equals treats null as
        // unequal to the constant, so only consultation orders get drawn.
        if (TextUtils.equals((customIDType instanceof String ? (String) customIDType : null), TUIChatService.CUSTOM_TYPE_CONSULTATION_ORDER)) {
        drawCustomHelloMessage(msg, position);
        }
    }

    /**
     * Casts rootView to RelativeLayout, so this holder only works when the inflated root really is
     * a RelativeLayout.
     */
    private void hideAll(){
            for (int i = 0; i < ((RelativeLayout)rootView).getChildCount(); i++) {
                ((RelativeLayout)rootView).getChildAt(i).setVisibility(View.GONE);
            }
    }

    @Override
    public void addMessageItemView(View view) {
        // Removing before adding moves a view that is already in rootView to the end instead of
        // adding it twice. A second addView of a view that still has a parent would throw.
        hideAll();
        if(view!=null){
            ((RelativeLayout)rootView).removeView(view);
            ((RelativeLayout)rootView).addView(view);
        }
    }

    /**
     * Remembers the last injected content view so that it can be taken out when a different one
     * arrives.
     */
    private View mLastContentView;

    @Override
    public void addMessageContentView(View view) {
        hideAll();
        // hideAll has just hidden every root child, so the base layout is run again to set up the
        // row for the saved message and position.
        super.layoutViews(mMessageInfo,mPosition);

        if(view!=null){
            // Older children of the reused content frame are hidden, and the view added by the
            // previous call is removed, so a recycled holder does not keep piling up views.
            for (int i = 0; i < msgContentFrame.getChildCount(); i++) {
                msgContentFrame.getChildAt(i).setVisibility(View.GONE);
            }
            if (mLastContentView != null && mLastContentView != view) {
                msgContentFrame.removeView(mLastContentView);
            }
            mLastContentView = view;
            // The same view passed twice is detached first, so addView does not fail on a view
            // that already has this parent.
            msgContentFrame.removeView(view);
            msgContentFrame.addView(view);
        }
    }

    /**
     * Reassigned on every draw, so it always points at the button in the most recently drawn card.
     */
    public TextView mShowDetailTV;
    /**
     * Shared state. It is set from the card payload on each draw and cleared on failure. The
     * detail click handler and showOrderDetailDialog read it later, at click time.
     */
    private ConsultOrderBeanNew mConsultOrderBean;
    /**
     * Inflates a fresh card on every bind, fills it from the payload, and wires up the detail
     * click and long press. Because the card is new each time, image views without a matching
     * image stay in their inflated state.
     */
    private void drawCustomHelloMessage(final MessageInfo msg, final int position) {
        // This cast requires msgContentFrame to sit inside a LinearLayout. The width is forced to
        // wrap the card rather than fill the row.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) msgContentFrame.getLayoutParams();
        layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        msgContentFrame.setLayoutParams(layoutParams);

        //加载自定义消息布局文件
        View view = LayoutInflater.from(TUIChatService.getAppContext()).inflate(R.layout.message_adapter_content_order, null, false);
        // The card is attached before it is filled, so a parse failure below still leaves the
        // empty or half-filled card visible.
        addMessageContentView(view);

        mShowDetailTV = view.findViewById(R.id.tv_show_detail);
        TextView patientDetailTV = view.findViewById(R.id.tv_patient_detail);
        TextView consultTypeTV = view.findViewById(R.id.consult_type);
        TextView consultContentTV = view.findViewById(R.id.consult_content);
        LinearLayout imageLayout1 = view.findViewById(R.id.ll_image1);
        LinearLayout imageLayout2 = view.findViewById(R.id.ll_image2);
        ImageView imageView1 = view.findViewById(R.id.order_image1);
        ImageView imageView2 = view.findViewById(R.id.order_image2);
        ImageView imageView3 = view.findViewById(R.id.order_image3);
        ImageView imageView4 = view.findViewById(R.id.order_image4);
        ImageView imageView5 = view.findViewById(R.id.order_image5);
        ImageView imageView6 = view.findViewById(R.id.order_image6);
        ImageView imageView7 = view.findViewById(R.id.order_image7);
        ImageView imageView8 = view.findViewById(R.id.order_image8);
        // The list order fixes the mapping: image i of the payload goes into imageView(i+1).
        List<ImageView> list = new ArrayList<>();
        list.add(imageView1);
        list.add(imageView2);
        list.add(imageView3);
        list.add(imageView4);
        list.add(imageView5);
        list.add(imageView6);
        list.add(imageView7);
        list.add(imageView8);
        String extra = TUIChatService.getAppContext().getString(R.string.no_support_msg);
        String data = new String(msg.getCustomElemData());
        Gson gson = new Gson();

        try {
             // Any failure from here on, including a missing config map, an unknown business_type
             // or a bad JSON payload, is caught below, logged, and clears mConsultOrderBean. The card
             // then stays half filled.
             mConsultOrderBean = gson.fromJson(data, ConsultOrderBeanNew.class);
            Map<String, String> businessTypeMap = TUIConfig.getBasicConfigMap().get(APPConst.CODE_BUSINESS_TYPE);

            // Maps the numeric-code business_type to its display label. An unknown code yields
            // null, and the card then shows an empty type.
            final String consult_type = businessTypeMap.get(mConsultOrderBean.business_type);

            // The handler reads the mConsultOrderBean field when clicked, so it sees a later draw
            // or failure on this holder, not the bean from this bind.
            mShowDetailTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The analytics event properties below are fixed strings apart from the order
                    // id, which falls back to empty when the bean was cleared.
                    Map<String, Object> eventData = new HashMap<>();
                    //标题
                    eventData.put("$title", "咨询详情");
                    //页面路径
                    eventData.put("$url_path", "com.tencent.qcloud.tuikit.tuichat.ui.page.TUIHZGroupChatActivity");
                    //跳转路径
                    eventData.put("$element_target_url", "com.tencent.qcloud.tuikit.tuichat.reconsult.OrderDetailActivity");
                    //当前对话
                    eventData.put("module", "当前对话");
                    //事件名称
                    eventData.put("$element_name", "查看详情");
                    //事件id
                    eventData.put("$element_id", mConsultOrderBean == null ? "" : mConsultOrderBean.id);
                    //事件内容
                    eventData.put("$element_content", "查看详情");
                    //事件排序
                    eventData.put("rank", 1);
                    //保存事件
                    AnalysysAgent.track(getContext(), "btn_click", eventData);

                    // consult_type is captured when the card is drawn. Only the online follow-up
                    // label opens the detail activity, and every other type uses the dialog.
                    if ("线上复诊".equals(consult_type)) {
                        //预览复诊单
                        Intent intent = new Intent(getContext(), OrderDetailActivity.class);
                        // No extras are put on the intent, so the detail activity must get its
                        // order data elsewhere.
                        getContext().startActivity(intent);
                    } else {
                        OrderDetailBean mOrderDetailBean = TUIChatService.getOrderDetailBean();
                        // Both beans are required because the dialog's patient fallback reads sex
                        // and age from mConsultOrderBean.
                        if (mOrderDetailBean != null && mConsultOrderBean!=null) {
                            showOrderDetailDialog(mOrderDetailBean);
                        }else {
                            Log.e("debug", "mOrderDetailBean===null" );
                        }
                    }
                    // The click probe is wrapped so that any Throwable from it is swallowed and
                    // cannot break the click.
                    try {
                        ASMProbeHelp.getInstance().trackViewOnClick(v, false);
                    } catch (Throwable e) {}
                }
            });
            // Appending "" turns the sex field into the string key the config map uses. A missing
            // key gives null, but a missing config map throws and lands in the catch below.
            String sex = TUIConfig.getBasicConfigMap().get(APPConst.CODE_SEX).get(mConsultOrderBean.sex + "");
            String insureType = TUIConfig.getBasicConfigMap().get(APPConst.CODE_MEDICAL_INSURE_TYPE).get(mConsultOrderBean.insure_type_code);
            patientDetailTV.setText(mConsultOrderBean.patient_name + "丨" + sex + "丨" + mConsultOrderBean.age + "岁丨" + insureType);
            consultTypeTV.setText(consult_type);
            consultContentTV.setText("病情描述：" + mConsultOrderBean.content);
            OrderDetailBean mOrderDetailBean = null;
            int picSize = 0;
            // Once TUIConfig reports completion, images come from the service's order detail bean.
            // Otherwise they come from the message payload itself.
            if (TUIConfig.getIsCompleted()) {
                mOrderDetailBean = TUIChatService.getOrderDetailBean();
                if (mOrderDetailBean != null && mOrderDetailBean.data.image_list != null) {
                    picSize = mOrderDetailBean.data.image_list.size();
                }
            } else {
                if (mConsultOrderBean.image_list != null) {
                    picSize = mConsultOrderBean.image_list.size();
                }
            }
            // Row rule: 6 images show both rows, 3 show only the first row, and 0 hide both rows.
            if (picSize > 4) {
                imageLayout1.setVisibility(View.VISIBLE);
                imageLayout2.setVisibility(View.VISIBLE);
            } else {
                imageLayout2.setVisibility(View.GONE);
                if (picSize > 0) {
                    imageLayout1.setVisibility(View.VISIBLE);
                } else {
                    imageLayout1.setVisibility(View.GONE);
                }
            }
            if (picSize > 0) {
                List<String> picList = new ArrayList<>();
                if (TUIConfig.getIsCompleted()) {
                    // picSize is above zero here only if the detail bean and its list were
                    // non-null, so this branch cannot read a null bean.
                    picList = mOrderDetailBean.data.image_list;
                } else {
                    picList = mConsultOrderBean.image_list;
                }
                // Only eight image views exist, so images past the eighth are never shown.
                for (int i = 0; i < picSize && i < list.size(); i++) {
                    // A fixed thumbnail query string is appended to each stored URL before
                    // loading.
                    String picUrl = picList.get(i) + "?imageView2/1/w/100/h/100";
                    ImageView imageView = list.get(i);
                    // Loading against the application context ties the request to the application
                    // lifecycle rather than to the hosting screen.
                    Glide.with(TUIChatService.getAppContext())
                            .load(picUrl)
                            .placeholder(TUIChatService.getAppContext().getResources().getDrawable(R.drawable.icon_default_pic))
                            .into(imageView);
                }
            }

            //消息监听
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onItemLongClickListener != null) {
                        onItemLongClickListener.onMessageLongClick(v, position, msg);
                    }
                    // Returning false reports the long press as not consumed, after the listener,
                    // if one is set, has been told the position and message.
                    return false;
                }
            });
        } catch (Exception e) {
             TUIChatLog.e(TAG, "drawCustomHelloMessage error " + e.getMessage());
             mConsultOrderBean = null;
        }
    }
    /**
     * All of the dialog fields below are rebound on every showOrderDetailDialog call and point
     * into the most recently opened dialog.
     */
    private Dialog mOrderDetailDialog;
    private TextView mConsulTypeTV;
    private TextView mPatientDetailTV;
    private TextView mDoctorNameTV;
    private TextView mDoctorDetailTV;
    private TextView mDoctorOrgTV;
    private TextView mConsultContentTV;
    private TextView mOrderTimeTV;
    private LinearLayout mDetailImageLayout1;
    private LinearLayout mDetailImageLayout2;
    private ImageView mDetailImageView1;
    private ImageView mDetailImageView2;
    private ImageView mDetailImageView3;
    private ImageView mDetailImageView4;
    private ImageView mDetailImageView5;
    private ImageView mDetailImageView6;
    private ImageView mDetailImageView7;
    private ImageView mDetailImageView8;
    /**
     * Holds the full-size URL list that is handed to the image viewer when a thumbnail is tapped.
     */
    private ArrayList mImageList;
    private List<ImageView> imageViewDetailList;
    private TextView mPicDesTextView;
    private TextView mBigPicTextView;
    /**
     * Builds and shows a new detail dialog from the order detail bean. It reuses mConsultOrderBean
     * only for the patient fallback, which is why the caller checks that bean first.
     */
    private void showOrderDetailDialog(OrderDetailBean mOrderDetailBean) {
       // A fresh list per dialog keeps the thumbnail tap lookups pointing at this dialog's image
       // views.
       imageViewDetailList = new ArrayList<>();
        mOrderDetailDialog = new BaseDialog(getContext(), R.layout.dialog_order_detail);
        // Back and outside taps do not close the dialog, so the close button is the only way out.
        mOrderDetailDialog.setCancelable(false);
        mOrderDetailDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mOrderDetailDialog.show();
        mOrderDetailDialog.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then drops the reference so that a closed dialog is not kept by
                // this holder.
                mOrderDetailDialog.dismiss();
                if (mOrderDetailDialog != null)
                    mOrderDetailDialog = null;
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(v, false);
                } catch (Throwable e) {}
            }
        });
        mConsulTypeTV = mOrderDetailDialog.findViewById(R.id.tv_consult_type);
        mDoctorNameTV = mOrderDetailDialog.findViewById(R.id.tv_doctor_name);
        mDoctorDetailTV = mOrderDetailDialog.findViewById(R.id.tv_doctor_detail);
        mDoctorOrgTV = mOrderDetailDialog.findViewById(R.id.tv_doctor_org);
        mPatientDetailTV = mOrderDetailDialog.findViewById(R.id.tv_patient_detail);
        mConsultContentTV = mOrderDetailDialog.findViewById(R.id.tv_consult_content);
        mOrderTimeTV = mOrderDetailDialog.findViewById(R.id.tv_order_time);
        mDetailImageLayout1 = mOrderDetailDialog.findViewById(R.id.ll_detail_image1);
        mDetailImageLayout2 = mOrderDetailDialog.findViewById(R.id.ll_detail_image2);
        mDetailImageView1 = mOrderDetailDialog.findViewById(R.id.order_detail_image1);
        mDetailImageView2 = mOrderDetailDialog.findViewById(R.id.order_detail_image2);
        mDetailImageView3 = mOrderDetailDialog.findViewById(R.id.order_detail_image3);
        mDetailImageView4 = mOrderDetailDialog.findViewById(R.id.order_detail_image4);
        mDetailImageView5 = mOrderDetailDialog.findViewById(R.id.order_detail_image5);
        mDetailImageView6 = mOrderDetailDialog.findViewById(R.id.order_detail_image6);
        mDetailImageView7 = mOrderDetailDialog.findViewById(R.id.order_detail_image7);
        mDetailImageView8 = mOrderDetailDialog.findViewById(R.id.order_detail_image8);
        mPicDesTextView = mOrderDetailDialog.findViewById(R.id.tv_pic_des);
        mBigPicTextView = mOrderDetailDialog.findViewById(R.id.tv_big_image);
        // The picture description and the enlarge hint stay hidden unless at least one image
        // exists.
        mPicDesTextView.setVisibility(View.GONE);
        mBigPicTextView.setVisibility(View.GONE);
        imageViewDetailList.add(mDetailImageView1);
        imageViewDetailList.add(mDetailImageView2);
        imageViewDetailList.add(mDetailImageView3);
        imageViewDetailList.add(mDetailImageView4);
        imageViewDetailList.add(mDetailImageView5);
        imageViewDetailList.add(mDetailImageView6);
        imageViewDetailList.add(mDetailImageView7);
        imageViewDetailList.add(mDetailImageView8);
        if (mOrderDetailBean != null) {
            int picSize = 0;
            if (mOrderDetailBean.data.image_list != null) {
                picSize = mOrderDetailBean.data.image_list.size();
            }
            // Same row rule as the card: more than four images fill both rows, and one to four use
            // only the first.
            if (picSize > 4) {
                mDetailImageLayout1.setVisibility(View.VISIBLE);
                mDetailImageLayout2.setVisibility(View.VISIBLE);
            } else {
                mDetailImageLayout2.setVisibility(View.GONE);
                if (picSize > 0) {
                    mDetailImageLayout1.setVisibility(View.VISIBLE);
                } else {
                    mDetailImageLayout1.setVisibility(View.GONE);
                }
            }
            if (picSize > 0) {
                mPicDesTextView.setVisibility(View.VISIBLE);
                mBigPicTextView.setVisibility(View.VISIBLE);
                // The cast needs the runtime list to be an ArrayList, because it is passed to
                // putStringArrayListExtra.
                mImageList = (ArrayList) mOrderDetailBean.data.image_list;
                for (int i = 0; i < picSize && i < imageViewDetailList.size(); i++) {
                    // Thumbnails load with a fixed size query, while the plain URL is kept for the
                    // full-size viewer.
                    final String smallPicUrl = mOrderDetailBean.data.image_list.get(i) + "?imageView2/1/w/150/h/150";
                    final String picUrl = mOrderDetailBean.data.image_list.get(i);
                    final ImageView iv = imageViewDetailList.get(i);
                    Glide.with(TUIChatService.getAppContext())
                            .load(smallPicUrl)
                            .placeholder(TUIChatService.getAppContext().getResources().getDrawable(R.drawable.icon_default_pic))
                            .into(iv);
                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // indexOf finds the tapped view's slot, which equals the image index
                            // i, so the viewer opens on that image.
                            int position = imageViewDetailList.indexOf(v);
                            //查看大图
                            Intent intent = new Intent(getContext(), OrderImageScanActivity.class);
                            intent.putExtra("current_position", position);
                            intent.putStringArrayListExtra("image_list", mImageList);
                            getContext().startActivity(intent);
                            try {
                                ASMProbeHelp.getInstance().trackViewOnClick(v, false);
                            } catch (Throwable e) {}
                        }
                    });
                }
            }
            // doctor_info and patient_info are dereferenced without checks, so the detail bean
            // must carry both.
            mDoctorNameTV.setText(mOrderDetailBean.data.doctor_info.name);
            mDoctorDetailTV.setText(mOrderDetailBean.data.doctor_info.clinic_name+"|"+mOrderDetailBean.data.doctor_info.title);
            mDoctorOrgTV.setText(mOrderDetailBean.data.doctor_info.org_name);
            // By default sex and age come from the detail bean's patient_info. The fallback below
            // replaces them.
            String sex = TUIConfig.getBasicConfigMap().get(APPConst.CODE_SEX).get(mOrderDetailBean.data.patient_info.sex+"");
            String insureType = TUIConfig.getBasicConfigMap().get(APPConst.CODE_MEDICAL_INSURE_TYPE).get(mOrderDetailBean.data.insure_type_code);
            Map<String, String> businessTypeMap1 = TUIConfig.getBasicConfigMap().get(APPConst.CODE_BUSINESS_TYPE);
            // The dialog label comes from the detail bean's business_type, not from the one on the
            // card.
            final String consult_type = businessTypeMap1.get(mOrderDetailBean.data.business_type);
            mConsulTypeTV.setText(consult_type);
            String name=mOrderDetailBean.data.patient_info.name;
            int age= mOrderDetailBean.data.patient_info.age;
            // Fallback: an empty patient_info name uses data.patient_name. If that is empty too,
            // the deleted-patient notice is shown in the alert color instead of details.
            if (TextUtils.isEmpty(mOrderDetailBean.data.patient_info.name)) {
                name = mOrderDetailBean.data.patient_name;
                if(TextUtils.isEmpty(name)){
                    mPatientDetailTV.setText("该就诊人已被删除");
                    mPatientDetailTV.setTextColor((getContext().getResources().getColor(R.color.read_dot_bg)));
                }else{
                    // The fallback takes sex and age from the card's parsed bean, which the click
                    // handler has already checked is non-null.
                    sex = TUIConfig.getBasicConfigMap().get(APPConst.CODE_SEX).get(mConsultOrderBean.sex + "");
                    age= mConsultOrderBean.age;
                    mPatientDetailTV.setTextColor((getContext().getResources().getColor(R.color.bg_gray_5)));
                    mPatientDetailTV.setText(name + " | " + sex + " | " + age + "岁 | " + insureType + " | " + mOrderDetailBean.data.patient_info.phone + "\n" + mOrderDetailBean.data.patient_info.pid);
                }
            }else{
                mPatientDetailTV.setTextColor((getContext().getResources().getColor(R.color.bg_gray_5)));
                mPatientDetailTV.setText(name + " | " + sex + " | " + age + "岁 | " + insureType + " | " + mOrderDetailBean.data.patient_info.phone + "\n" + mOrderDetailBean.data.patient_info.pid);
            }
            mConsultContentTV.setText(mOrderDetailBean.data.content);
            // pay_time is read as epoch milliseconds and shown in the device's default time zone
            // as year-month-day hour:minute:second.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = new Date(mOrderDetailBean.data.pay_time);
            String timeStr = format.format(date);
            mOrderTimeTV.setText(timeStr);
        }
    }
}
