/*
 * Shows an image message as its thumbnail, with a tap that opens a full-screen gallery and a
 * long-click that is passed to the adapter's listener. The gallery is built from all the image
 * messages the adapter holds, in list order, and opens on the one tapped. image() picks one size
 * of a message's image and falls back to the first size it has.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.tencent.imsdk.v2.V2TIMImageElem;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.ImageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.MessageInfo;
import com.tencent.qcloud.tuikit.tuichat.component.photoview.ImageScanInfo;
import com.tencent.qcloud.tuikit.tuichat.component.photoview.PhotoViewScanActivity;

import java.util.ArrayList;

/**
 * An image message: its thumbnail; a tap opens PhotoViewScanActivity on all the chat's images, at
 * this one, each with the original to fetch.
 */
public class MessageImageHolder extends MessageContentHolder {
    /**
     * Found in initVariableViews during the super constructor; an initializer here would run
     * afterwards and clear it.
     */
    private ImageView contentImage;

    public MessageImageHolder(View itemView) {
        super(itemView);
    }

    @Override
    public int getVariableLayout() {
        return R.layout.message_adapter_content_image;
    }

    @Override
    public void initVariableViews() {
        contentImage = rootView.findViewById(R.id.content_image_iv);
    }

    @Override
    public void layoutVariableViews(MessageInfo msg, int position) {
        Glide.with(getContext()).load(image(msg, V2TIMImageElem.V2TIM_IMAGE_TYPE_THUMB).getUrl()).into(contentImage);
        // The listeners are set again on each bind, so they refer to the message and position
        // bound last.
        contentImage.setOnClickListener(v -> openGallery(msg));
        contentImage.setOnLongClickListener(v -> {
            if (onItemLongClickListener != null) {
                onItemLongClickListener.onMessageLongClick(v, position, msg);
            }
            // Returning true uses up the long press, so no click follows it.
            return true;
        });
    }

    private static V2TIMImageElem.V2TIMImage image(MessageInfo msg, int type) {
        // Takes the first image of the wanted type; if none has that type, the message's first
        // image is used, so the list needs at least one image.
        for (V2TIMImageElem.V2TIMImage image : msg.getImages()) {
            if (image.getType() == type) {
                return image;
            }
        }
        return msg.getImages().get(0);
    }

    private void openGallery(MessageInfo clicked) {
        ImageScanInfo info = new ImageScanInfo();
        info.mImageUrlList = new ArrayList<>();
        info.mOriginalImageList = new ArrayList<>();
        info.mOriginImageBeanList = new ArrayList<>();
        info.mImageIsOriginList = new ArrayList<>();
        int position = 0;
        // Walks every row of the adapter but keeps only image messages, so index in the gallery
        // and row number differ.
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            MessageInfo msg = mAdapter.getItem(i);
            if (msg.getMsgType() != MessageInfo.MSG_TYPE_IMAGE) {
                continue;
            }
            // The tapped message is found by identity; its index is the count of images added
            // before it. Example: rows [text, image A, text, image B] and B tapped: A goes in at
            // 0, then B gets position 1.
            if (msg == clicked) {
                position = info.mImageUrlList.size();
            }
            V2TIMImageElem.V2TIMImage original = image(msg, V2TIMImageElem.V2TIM_IMAGE_TYPE_ORIGIN);
            ImageBean bean = new ImageBean();
            bean.setV2TIMImage(original);
            bean.setUUID(original.getUUID());
            bean.setUrl(original.getUrl());
            bean.setType(original.getType());
            // The four lists stay aligned by index: thumbnail URL, original image, its bean, and a
            // false flag for each image.
            info.mImageUrlList.add(image(msg, V2TIMImageElem.V2TIM_IMAGE_TYPE_THUMB).getUrl());
            info.mOriginalImageList.add(original);
            info.mOriginImageBeanList.add(bean);
            info.mImageIsOriginList.add(false);
        }
        Intent intent = new Intent(getContext(), PhotoViewScanActivity.class);
        intent.putExtra("image_preview_position", position);
        intent.putExtra("image_preview_INFO_list", info);
        getContext().startActivity(intent);
    }
}
