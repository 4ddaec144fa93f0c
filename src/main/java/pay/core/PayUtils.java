/*
 * Thin helpers: random sequence strings from RandomUtil and a format check for picture codes.
 */
package pay.core;

/** Helpers of the phone-bill pay screen. */
public final class PayUtils {

    /** A sequence number of the phone-bill SDK's requests. */
    public static String randomSeq(int length) {
        return RandomUtil.randomString(length);
    }

    /** A picture code is four letters or digits. */
    public static boolean isValidGraphCode(String code) {
        // Exactly four ASCII letters or digits: "a1B2" passes, while "a1B" and null fail.
        return code != null && code.matches("[0-9A-Za-z]{4}");
    }
}
