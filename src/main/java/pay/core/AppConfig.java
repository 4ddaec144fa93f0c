/*
 * Builds every endpoint by appending a fixed path to one base address that is read again on each
 * call, so a later setConnectAddress changes all URLs at once. Several getters are aliases that
 * return the same string.
 */
package pay.core;

/**
 * The sign-in server's addresses. They hang off one base address: the one the host sets through
 * AuthnHelper.setConnectUrl, else the system property "migusso.server" (e.g.
 * "http://127.0.0.1:8080", set by whoever starts the app).
 */
public final class AppConfig {
    private static String connectAddress;
    private static String smsAddress;

    private static String base() {
        // With neither setConnectAddress nor the property, the base is empty and the getters
        // return bare paths such as "/auth".
        return connectAddress != null ? connectAddress : System.getProperty("migusso.server", "");
    }

    public static void setConnectAddress(String url, String smsPort) {
        connectAddress = url;
        // The second argument becomes what getSmsAddress returns; it stays null until this is
        // called.
        smsAddress = smsPort;
    }

    public static String getDefaultUrl() {
        return base() + "/auth";
    }

    public static String getAltServiceName() {
        return getDefaultUrl();
    }

    public static String getWapAuthUrl() {
        return base() + "/wapauth";
    }

    public static String getServiceName() {
        return base() + "/user";
    }

    public static String getUserManageUrl() {
        return base() + "/user";
    }

    public static String getQueryUrl() {
        return base() + "/query";
    }

    public static String getQueryServiceName() {
        return base() + "/query";
    }

    public static String getUploadUrl() {
        return base() + "/log";
    }

    /** The number that data-SMS logins are sent to. */
    public static String getSmsAddress() {
        return smsAddress;
    }

    public static String getAppId() {
        // Read from the SdkConfig singleton on every call, not cached here.
        return SdkConfig.getInstance().appId;
    }
}
