// Stand-in for the BJCA 医网信 CA-signing SDK (cn.org.bjca.sdk.core), a service that is not
// rebuilt: the callback through which every BJCASDK call answers with a JSON string.
package cn.org.bjca.sdk.core.kit;

public interface YWXListener {
    void callback(String json);
}
