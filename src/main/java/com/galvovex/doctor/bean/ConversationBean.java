package com.galvovex.doctor.bean;

import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationMessageServerInfoNew;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the doctor's consultations. A row is the conversation kit's row keyed by
 * consultation_no, with the case and reception flags.
 */
public class ConversationBean implements Serializable {

    public Integer code;
    public String msg;
    public DataBean data;

    public static class DataBean implements Serializable {
        public int total;
        public List<ResultBean> result;

        public static class ResultBean extends ConversationMessageServerInfoNew.DataBean.ResultBean {
            public String consultation_no;
            public boolean is_prescription;
            public boolean is_notice_ih_receive;
        }
    }
}
