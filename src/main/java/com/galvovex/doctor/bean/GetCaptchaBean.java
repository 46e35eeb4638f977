package com.galvovex.doctor.bean;

/**
 * Image captcha: data.data is the SVG markup, data.captcha_key goes back with the typed text.
 */
public class GetCaptchaBean {

    public int code;
    public String msg;
    public DataBean data;

    public static class DataBean {
        public String data;
        public String captcha_key;
    }
}
