package com.solnorix.model;

/**
 * 直播推流密钥校验结果，code 为 0 时 data 带推流地址
 */
public class VerifyCode {

    public int code;
    public String message;
    public Data data;

    public static class Data {
        public String livePushUrl;
    }
}
