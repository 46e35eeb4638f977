// Stand-in for the BJCA 医网信 CA-signing SDK (cn.org.bjca.sdk.core), a service that is not
// rebuilt: the Gson form of a sign answer (status "0" = ok, message, the signed and the failed ids).
package cn.org.bjca.sdk.core.bean;

import java.util.List;

public class ResultBean {
    private String status;
    private String message;
    private List<String> uniqueIds;
    private List<String> failUniqueIds;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<String> getUniqueIds() {
        return uniqueIds;
    }

    public List<String> getFailUniqueIds() {
        return failUniqueIds;
    }
}
