// Stand-in for the BJCA 医网信 CA-signing SDK (cn.org.bjca.sdk.core), a service that is not
// rebuilt: the base URL of the environment chosen with BJCASDK.setServerUrl, ending in "/". The
// system property "doctor.server" (the backend stand-in) takes the place of both environments
// when it is set.
package cn.org.bjca.sdk.core.values;

import android.content.Context;

import cn.org.bjca.sdk.core.kit.BJCASDK;

public class DoctorUrl {
    private static final DoctorUrl INSTANCE = new DoctorUrl();

    public static DoctorUrl getInstance(Context context) {
        return INSTANCE;
    }

    public String getBaseUrl() {
        String server = System.getProperty("doctor.server");
        if (server != null && !server.isEmpty()) return server.endsWith("/") ? server : server + "/";
        return BJCASDK.getInstance().getEnvType() == EnvType.PUBLIC
                ? "https://ywx-public.example/" : "https://ywx-integrate.example/";
    }
}
