/*
 * Models a page of experts to choose from. data.result has a String total and rows, and each row
 * gives an expert's identity, photo, description, IM id, hospital, department, title text and a
 * waitNum value.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.meeting;

import java.io.Serializable;
import java.util.List;

public class HZExpertListBean implements Serializable {

    public Integer code;
    public HZExpertListBean.DataBean data;
    public String message;
    public String timestamp;

    public static class DataBean implements Serializable {

        public HZExpertListBean.DataBean.ResultBean result;

        public static class ResultBean implements Serializable {

            /**
             * Sent as a String, so parse it before any numeric use.
             */
            public String total;
            public List<HZExpertListBean.DataBean.ResultBean.RowsBean> rows;

            public static class RowsBean implements Serializable {

                public String userLid;
                public String userName;
                public String userPhoto;
                /**
                 * IM identity of the expert, a separate field from userLid.
                 */
                public String userIm;
                public String userDes;
                public String hospitalLid;
                public String hospitalName;
                public String deptLid;
                public String deptName;
                public String userTitlesText;
                public String waitNum;

            }
        }
    }
}
