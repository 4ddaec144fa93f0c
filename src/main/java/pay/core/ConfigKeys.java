/*
 * Loads four secret strings from the native KeyHandlerNative by index once, when the class is
 * first used, and keeps them in public static fields.
 */
package pay.core;

import com.cmcc.migusso.auth.http.KeyHandlerNative;

public final class ConfigKeys {
	public static String primaryKey = null;
	public static String secondaryKey = null;
	public static String tertiaryKey = null;
	public static String combinedKey = null;

	static {
		if (primaryKey == null) {
			primaryKey = getPrimaryKey();
		}
		if (secondaryKey == null) {
			secondaryKey = getSecondaryKey();
		}
		if (tertiaryKey == null) {
			tertiaryKey = getTertiaryKey();
		}
		if (combinedKey == null) {
			combinedKey = buildCombinedKey();
		}
	}

	public static String getPrimaryKey() {
		return KeyHandlerNative.getSecretByIndex(21);
	}

	public static String getSecondaryKey() {
		return KeyHandlerNative.getSecretByIndex(22);
	}

	public static String getTertiaryKey() {
		return KeyHandlerNative.getSecretByIndex(23);
	}

	public static String buildCombinedKey() {
		StringBuffer keyStr = new StringBuffer();
		for (int i = 24; i <= 28; i++) {
			keyStr.append(KeyHandlerNative.getSecretByIndex(i));
			// Base64Codec.decodeInto skips the "\r" between parts as whitespace, so the five parts
			// decode as one Base64 text. The result becomes a String in the default charset.
			keyStr.append("\r");
		}
		byte[] charSeq = Base64Codec.decodeBase64(keyStr.toString());
		return new String(charSeq);
	}
}
