package com.galvovex.doctor.bean;

/**
 * The signed-in user held in memory for the running app: token and auto-login choice.
 */
public class UserInfo {

    private static UserInfo instance;

    private String token;
    private boolean autoLogin;

    public static synchronized UserInfo getInstance() {
        if (instance == null) {
            instance = new UserInfo();
        }
        return instance;
    }

    /**
     * Forgets the signed-in user.
     */
    public void cleanUserInfo() {
        token = null;
        autoLogin = false;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }
}
