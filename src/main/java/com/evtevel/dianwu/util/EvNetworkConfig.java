package com.evtevel.dianwu.util;

/**
 * Server addresses. The base URL is a setting (system property dianwu.server), by default the
 * backend stand-in on this machine.
 */
public class EvNetworkConfig {
    public static final String LOCAL_SERVER = "http://127.0.0.1:8765";
    private static String baseUrl = System.getProperty("dianwu.server", LOCAL_SERVER);

    /**
     * 0 development, 1 test, 2 production: all point at the configured server here.
     */
    public static void configServerType(int type) {
        baseUrl = System.getProperty("dianwu.server", LOCAL_SERVER);
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static String getProtocolUrl() {
        return baseUrl + "/h5/protocol.html";
    }

    public static String getPrivacyUrl() {
        return baseUrl + "/h5/privacy.html";
    }

    public static String getForgetPasswordUrl() {
        return baseUrl + "/h5/forget.html";
    }

    public static String getRegisterUrl() {
        return baseUrl + "/h5/register.html";
    }

    public static String getAppTabHomeUrl() {
        return baseUrl + "/h5/home.html";
    }

    public static String getAppTabLookUrl() {
        return baseUrl + "/h5/look.html";
    }

    public static String getAppTabMsgUrl() {
        return baseUrl + "/h5/msg.html";
    }

    public static String getAppTabMineUrl() {
        return baseUrl + "/h5/mine.html";
    }
}
