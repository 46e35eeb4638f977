package com.galvovex.doctor.dialog;

import android.content.Context;

/**
 * The app's name for the chat kit's BaseDialog.
 */
public class BaseDialog extends com.tencent.qcloud.tuikit.tuichat.dialog.BaseDialog {

    public BaseDialog(Context context, int layoutResId) {
        super(context, layoutResId);
    }
}
