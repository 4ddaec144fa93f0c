/*
 * Builds the app's service addresses from a base read from system properties. SERVICE_URL and the
 * pay address are computed once, when the class is first used, so the properties must be set
 * before that; getServerBase reads the property anew on each call. The pay address can be set on
 * its own through PAY_SERVER_PROPERTY, and otherwise hangs off the server base.
 */
package com.obletec.cmlearning.constants;

/**
 * 服务地址. No host is fixed in the code: every address starts with the server base, which the
 * system property {@link #SERVER_BASE_PROPERTY} gives (e.g. "http://127.0.0.1:8080/"); the start
 * and the tests set it to the loopback stand-in.
 */
public class Constants {

    public static final String SERVER_BASE_PROPERTY = "cmlearning.server";

    /** 在线客服页面 */
    public static final String SERVICE_URL = getServerBase() + "service/";

    /** The setting that points the pay SDK at its billing server (else it is under the server base). */
    public static final String PAY_SERVER_PROPERTY = "cmlearning.payserver";

    /** 咪咕支付服务的地址 (the pay SDK adds its paths, e.g. "/pay/ask-for.html") */
    public static final String MIGU_PAY_URL = System.getProperty(PAY_SERVER_PROPERTY, getServerBase() + "migupay");

    /**
     * The server base, ending in "/"; "" when the setting is missing.
     */
    public static String getServerBase() {
        return System.getProperty(SERVER_BASE_PROPERTY, "");
    }
}
