package com.cybezo;

/**
 * What this build of the app offers: the third-party share channels. This build carries none of
 * their SDKs (WeChat, QQ, DingDing), so none is offered.
 */
public class CustomizedInfo {

    public static boolean isWeChatEnabled() {
        return false;
    }

    public static boolean isQQEnabled() {
        return false;
    }

    public static boolean isDingDingEnabled() {
        return false;
    }
}
