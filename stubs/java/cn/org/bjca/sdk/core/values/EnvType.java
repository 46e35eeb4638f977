// Stand-in for the BJCA 医网信 CA-signing SDK (cn.org.bjca.sdk.core), a service that is not
// rebuilt: the SDK's server environments (integration and public sandbox).
package cn.org.bjca.sdk.core.values;

public enum EnvType {
    INTEGRATE,
    PUBLIC
}
