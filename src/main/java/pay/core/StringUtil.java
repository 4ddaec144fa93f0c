/*
 * Precompiled patterns back the checks, each tested against the whole string and false for null;
 * the alias methods only forward to one check. md5 hashes the UTF-8 bytes and hex-encodes them
 * through HexUtils.
 */
package pay.core;

import java.security.MessageDigest;
import java.util.regex.Pattern;

/**
 * String checks and digests of the SDKs: account names (11-digit mobile number, mail address,
 * numeric passid), passwords (6 to 16 printable ASCII characters) and MD5 hex digests.
 */
public final class StringUtil {
    /**
     * "1" then ten digits, 11 in all: "12345678901" passes, while "22345678901" and any 12-digit
     * string fail.
     */
    private static final Pattern PHONE = Pattern.compile("1\\d{10}");
    private static final Pattern EMAIL = Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    /**
     * Exactly nine digits, nothing else.
     */
    private static final Pattern PASSID = Pattern.compile("\\d{9}");
    /**
     * 0x21 to 0x7e are the printable ASCII characters without space, so "abc 123" fails; the
     * length must be 6 to 16.
     */
    private static final Pattern PASSWORD = Pattern.compile("[\\x21-\\x7e]{6,16}");
    /**
     * Used with find(), so one space, control or non-ASCII character anywhere is enough.
     */
    private static final Pattern INVALID_PASSWORD_CHAR = Pattern.compile("[^\\x21-\\x7e]");

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** Also empty: blanks only. */
    public static boolean isEmptyString(String s) {
        // trim strips every character up to the space, so "  " counts as empty.
        return s == null || s.trim().length() == 0;
    }

    public static boolean isPhoneNumber(String s) {
        return s != null && PHONE.matcher(s).matches();
    }

    public static boolean isValidPhone(String s) {
        return isPhoneNumber(s);
    }

    public static boolean isMsisdn(String s) {
        return isPhoneNumber(s);
    }

    public static boolean isEmail(String s) {
        return s != null && EMAIL.matcher(s).matches();
    }

    public static boolean isPassid(String s) {
        return s != null && PASSID.matcher(s).matches();
    }

    /** An account a code can be sent to or registered under: a mobile number or a mail address. */
    public static boolean isValidUsername(String s) {
        return isPhoneNumber(s) || isEmail(s);
    }

    /** A user name with characters beyond ASCII, sent Base64-encoded. */
    public static boolean isCnUsername(String s) {
        // Any non-ASCII character makes it true; "" and plain ASCII give false.
        return s != null && !s.matches("\\p{ASCII}*");
    }

    public static boolean isValidPassword(String s) {
        return s != null && PASSWORD.matcher(s).matches();
    }

    public static boolean isPasswordValid(String s) {
        return isValidPassword(s);
    }

    public static boolean containsInvalidChars(String s) {
        return s != null && INVALID_PASSWORD_CHAR.matcher(s).find();
    }

    public static boolean isPasswordIllegal(String s) {
        return containsInvalidChars(s);
    }

    /** 0 weak, 1 medium, 2 strong: how many of digits, letters and other characters it mixes, less one. */
    public static int getPasswordStrength(String s) {
        int kinds = 0;
        // A null argument throws here. "abc" scores 0, "abc123" mixes two kinds and scores 1, and
        // "a1!" mixes three and scores 2.
        if (s.matches(".*\\d.*")) {
            kinds++;
        }
        if (s.matches(".*[a-zA-Z].*")) {
            kinds++;
        }
        if (s.matches(".*[^a-zA-Z0-9].*")) {
            kinds++;
        }
        return Math.max(kinds - 1, 0);
    }

    public static String md5(String s) {
        try {
            // Any failure, a null argument included, is logged and yields null; otherwise the
            // result is 32 hex characters.
            return bytesToString(MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")));
        } catch (Exception e) {
            SdkLogger.error(e.getLocalizedMessage(), e);
            return null;
        }
    }

    public static String digest(String s) {
        return md5(s);
    }

    /** The key under which the native key store files a user: the MD5 of the name. */
    public static String encodeString(String s) {
        return md5(s);
    }

    /** Lower-case hex of the bytes. */
    public static String bytesToString(byte[] bytes) {
        return HexUtils.encode(bytes);
    }
}
