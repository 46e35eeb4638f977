/*
 * Declares an empty class with no fields or methods.
 */
package com.tencent.qcloud.tuikit.tuichat.util;

public class ChatMessageServerInfoUtil {
}
