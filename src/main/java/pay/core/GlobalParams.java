/*
 * Plain public static fields with no synchronization and no defaults beyond null and 0. Any screen
 * may read or overwrite them, and values last for the life of the process.
 */
package pay.core;

/**
 * The payment SDK's state shared between its screens: the billing server, the signed-in account,
 * the company and product of a top-up, and the code and message of the last result.
 */
public final class GlobalParams {
    public static String urlHost;
    public static String baseUrl;
    public static int accountType;
    public static String accountName;
    public static String companyId;
    public static String productId;
    public static String code;
    public static String message;
    public static String resultCode;
    public static String resultMessage;
}
