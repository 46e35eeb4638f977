/*
 * Highlights the first occurrence of a keyword inside a longer text by giving it a blue foreground
 * span, then shows the whole text in the given TextView. When the keyword is blank or absent, the
 * TextView is left unchanged.
 */
package com.tencent.qcloud.tuikit.tuichat.util;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.io.Serializable;

/**
 * Module:   MyTextUtils
 * <p>
 * Function: 目前包含富文本字符串的处理
 */

public class MyTextUtils implements Serializable {

    //拦截指定字符串
    public static void stringInterceptionChangeRed(TextView textView, String contentsStr, String searchContent) {
        if (contentsStr == null || contentsStr.trim().length() == 0) {
            return;
        }
        if (!searchContent.contains(contentsStr)) {
            return;
        }
        // Only the first match is colored: searching "ab" in "xxabab" colors characters 2 to 4.
        int lastIndex = searchContent.indexOf(contentsStr);
        int endIndex = contentsStr.length() + lastIndex;
        if (endIndex == 0 || lastIndex == -1) {
            return;
        }
        SpannableStringBuilder style = new SpannableStringBuilder();
        style.append(searchContent);
        int color = Color.parseColor("#338BFF");
        style.setSpan(new ForegroundColorSpan(color), lastIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(style);
    }
}
