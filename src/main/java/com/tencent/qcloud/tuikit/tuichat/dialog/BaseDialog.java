package com.tencent.qcloud.tuikit.tuichat.dialog;

import android.app.Dialog;
import android.content.Context;

import com.tencent.qcloud.tuikit.tuichat.R;

/**
 * A dialog in the MyDialog theme that shows the given layout; its views can be looked up with
 * findViewById right after construction.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int layoutResId) {
        super(context, R.style.MyDialog);
        setContentView(layoutResId);
    }
}
