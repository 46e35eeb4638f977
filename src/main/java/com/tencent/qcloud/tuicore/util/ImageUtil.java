package com.tencent.qcloud.tuicore.util;

import com.tencent.qcloud.tuicore.TUIConfig;

import java.io.File;

/** Where downloaded chat images are kept. */
public class ImageUtil {

    /** Local file path for the image uuid in the given size type (original, large, thumb). */
    public static String generateImagePath(String uuid, int imageType) {
        File dir = new File(TUIConfig.getAppContext().getCacheDir(), "image");
        dir.mkdirs();
        return new File(dir, uuid + "_" + imageType).getAbsolutePath();
    }
}
