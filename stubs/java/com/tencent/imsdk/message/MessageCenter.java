/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk): downloads a message element (an image) from
 * its URL into a file on a background thread, reporting progress and the end on the main looper.
 */
package com.tencent.imsdk.message;

import com.tencent.imsdk.base.ThreadUtils;
import com.tencent.imsdk.common.IMCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class MessageCenter {
    private static final MessageCenter INSTANCE = new MessageCenter();

    public static MessageCenter getInstance() {
        return INSTANCE;
    }

    public void downloadMessageElement(DownloadParam param, IMCallback<DownloadProgressInfo> progressCallback, IMCallback completeCallback) {
        ThreadUtils.execTask(() -> {
            try {
                URLConnection connection = new URL(param.getDownloadUrl()).openConnection();
                long total = connection.getContentLengthLong();
                File file = new File(param.getFileSavePath());
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    long lastPercent = -1;
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                        done += read;
                        long size = total > 0 ? total : done;
                        long percent = done * 100 / size;
                        if (progressCallback != null && percent != lastPercent) {
                            lastPercent = percent;
                            DownloadProgressInfo info = new DownloadProgressInfo(done, size);
                            ThreadUtils.runOnUiThread(() -> progressCallback.success(info));
                        }
                    }
                }
                ThreadUtils.runOnUiThread(() -> completeCallback.success(null));
            } catch (Exception e) {
                ThreadUtils.runOnUiThread(() -> completeCallback.fail(-1, String.valueOf(e)));
            }
        });
    }
}
