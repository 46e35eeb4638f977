package com.tencent.qcloud.tuikit.tuichat.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 处方取消申请数据项
 */
public class CancelPrescriptionBean implements Serializable {
    /**
     * prescription_ids : 处方id
     */

    public List<String> prescription_ids;
}
