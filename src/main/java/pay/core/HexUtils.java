/*
 * Converts bytes to two lower-case hex digits each and parses such text back; toHexString is
 * encode under another name.
 */
package pay.core;

/** Lower-case hex text of bytes, and back. */
public final class HexUtils {
    public static String encode(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The mask after the shift drops sign extension: byte 0xA5 is -91, -91 >> 4 is -6, and
            // -6 & 0xf is 10, so the pair comes out as "a5".
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    public static String toHexString(byte[] bytes) {
        return encode(bytes);
    }

    public static byte[] decode(String hex) {
        // Odd-length text floors to whole pairs, so "abc" yields one byte and the trailing "c" is
        // ignored; a pair that is not hex makes Integer.parseInt throw.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
