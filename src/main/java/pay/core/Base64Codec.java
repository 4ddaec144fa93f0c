/*
 * Hand-written standard Base64 encoder and decoder, plus thin string wrappers around
 * android.util.Base64. encodeBase64 emits groups of four characters with '=' padding and a space
 * after every 15 groups. decodeInto skips whitespace and control characters between groups, so
 * both its own output and line-broken input decode.
 */
package pay.core;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class Base64Codec {

	private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
			.toCharArray();

	public static String encodeBase64(byte[] data) {
		int c;

		int len = data.length;
		StringBuffer ret = new StringBuffer(data.length * 3 / 2);
		int d = len;
		int i = 0;
		int num = 0;
		// Each pass packs three bytes into 24 bits and emits four 6-bit indexes, e.g. "Man" =
		// 0x4D616E gives "TWFu".
		for (; i <= d - 3; i += 3) {
			c = ((data[i] & 0xFF) << 16) | ((data[(i + 1)] & 0xFF) << 8)
					| (data[(i + 2)] & 0xFF);

			ret.append(ALPHABET[(c >> 18 & 0x3F)]);
			ret.append(ALPHABET[(c >> 12 & 0x3F)]);
			ret.append(ALPHABET[(c >> 6 & 0x3F)]);
			ret.append(ALPHABET[(c & 0x3F)]);

			// a space after every 15 groups of four characters
			num++;
			if (num >= 15) {
				ret.append(" ");
				num = 0;
			}
		}

		// Two leftover bytes give three characters and one '='. One leftover byte gives two
		// characters and "==". With none left, nothing is added.
		if (i == d + 0 - 2) {
			c = (data[i] & 0xFF) << 16 | (data[(i + 1)] & 0xFF) << 8;
			ret.append(ALPHABET[(c >> 18 & 0x3F)]).append(
					ALPHABET[(c >> 12 & 0x3F)]);

			ret.append(ALPHABET[(c >> 6 & 0x3F)]).append("=");
		} else if (i == d + 0 - 1) {
			c = (data[i] & 0xFF) << 16;

			ret.append(ALPHABET[(c >> 18 & 0x3F)]).append(
					ALPHABET[(c >> 12 & 0x3F)]).append("==");
		}

		return ret.toString();
	}

	private static int base64Value(char ch) {
		if ((ch >= 'A') && (ch <= 'Z'))
			return ch - 'A';

		if ((ch >= 'a') && (ch <= 'z'))
			return ch - 'a' + 26;

		if ((ch >= '0') && (ch <= '9'))
			return ch - '0' + 26 + 26;

		int c;
		switch (ch) {
		case '+':
			c = 62;
			break;
		case '/':
			c = 63;
			break;
		// Padding counts as zero so that a padded group still sums; decodeInto stops writing
		// before those bits are used.
		case '=':
			c = 0;
			break;
		default:
			// Any other character fails the decode, including a space inside a group.
			throw new RuntimeException("unexpected code: " + ch);
		}

		return c;
	}

	public static byte[] decodeBase64(String b64) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			decodeInto(b64, out);
		} catch (IOException e) {
			// An IOException from the ByteArrayOutputStream is rethrown unchecked, without a
			// message.
			throw new RuntimeException();
		}
		byte[] result = out.toByteArray();
		try {
			out.close();
		} catch (IOException e) {
			System.err.println("Error while decoding BASE64: " + e.toString());
		}
		return result;
	}

	private static void decodeInto(String base64, OutputStream w)
			throws IOException {
		int len = base64.length();
		int i = 0;

		while (true) {
			// skip whitespace and control characters between groups
			while ((i < len) && (base64.charAt(i) <= ' '))
				i++;

			if (i == len)
				break;

			// Reads four characters at once, so a final group shorter than four throws
			// StringIndexOutOfBoundsException.
			int chx = (base64Value(base64.charAt(i)) << 18)
					+ (base64Value(base64.charAt(i + 1)) << 12)
					+ (base64Value(base64.charAt(i + 2)) << 6)
					+ base64Value(base64.charAt(i + 3));

			w.write(chx >> 16 & 0xFF);

			// "TWE=" gives 0x4D6100, so 0x4D and 0x61 are written and the loop ends at the '='.
			// Anything after the first padded group is ignored.
			if (base64.charAt(i + 2) == '=')
				break;
			w.write(chx >> 8 & 0xFF);

			if (base64.charAt(i + 3) == '=')
				break;
			w.write(chx & 0xFF);

			i += 4;
		}
	}

	public static String encodeText(String text) {
		// null passes through as null. Bytes come from the platform default charset, and NO_WRAP
		// keeps the output on one line.
		return text != null ? Base64.encodeToString(text.getBytes(),
				Base64.NO_WRAP) : null;
	}

	public static String decodeText(String text) {
		return text != null ? new String(Base64.decode(text.getBytes(),
				Base64.NO_WRAP)) : null;
	}
}
