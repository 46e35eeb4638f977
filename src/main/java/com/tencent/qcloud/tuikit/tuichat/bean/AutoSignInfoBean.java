/*
 * Deserialization model for an auto sign-in response: a message and status, plus a data block
 * holding the current self-sign session and a sign total.
 */
package com.tencent.qcloud.tuikit.tuichat.bean;

import java.io.Serializable;
import java.util.List;

public class AutoSignInfoBean implements Serializable {
    public String message;
    public String status;
    public DataBean data;

    public static class DataBean implements Serializable {
        public SelfSignSessionBean selfSignSession;
        public Integer signTotal;

        public static class SelfSignSessionBean implements Serializable {
            public String clientId;
            public String clientName;
            public String endTime;
            /**
             * Tags for the session, kept as plain strings in the order received.
             */
            public List<String> sysTags;
        }
    }
}
