/*
 * Builds random strings of the requested length from the 62 ASCII letters and digits, each drawn
 * with one shared SecureRandom.
 */
package pay.core;

import java.security.SecureRandom;

/** Nonces and transaction ids of the payment SDK's requests. */
public final class RandomUtil {
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String randomString(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each character is uniform over the 62: length 8 yields eight such characters, and
            // length 0 an empty string.
            builder.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return builder.toString();
    }
}
