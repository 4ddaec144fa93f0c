/*
 * Offers two AES paths: ECB with lowercase hex output, and CBC with output passed through
 * Base64Codec. Keys are the bytes of the given string in the platform default charset, so the
 * string must give 16, 24 or 32 bytes or Cipher.init rejects it. The ECB methods throw on failure,
 * while the CBC methods log the error and return null.
 */
package pay.core;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher {

	private static Key buildKey(final byte[] keyData) {
		Key key = new SecretKeySpec(keyData, "AES");
		return key;
	}

	public static String encryptEcbHex(final byte[] data, final String secretKey) throws Exception {
		String charsetKey = secretKey;
		Key key = buildKey(charsetKey.getBytes());

		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// Mode 1 is Cipher.ENCRYPT_MODE, and 2 in the decrypt methods is DECRYPT_MODE.
		cipher.init(1, key);
		byte[] encrypted = cipher.doFinal(data);
		StringBuilder sb = new StringBuilder("");
		for (int i = 0; i < encrypted.length; i++) {
			int v = encrypted[i] & 0xFF;
			String hv = Integer.toHexString(v);
			// Pads single-digit values so that each byte always takes two characters, e.g. 0x0A
			// becomes "0a" and 0xFF "ff".
			if (hv.length() == 1) {
				sb.append("0");
			}
			sb.append(hv);
		}

		return sb.toString();
	}

	public static String decryptEcbHex(String data, final String secretKey) throws Exception {
		byte[] encryptData = null;
		String charsetKey = secretKey;
		if ((data != null) && (!("".equals(data)))) {
			String enStr = data.toUpperCase();
			int wLen = enStr.length();
			// The integer halving drops an odd trailing character.
			wLen /= 2;
			encryptData = new byte[wLen];
			char[] wData = enStr.toCharArray();

			for (int i = 0; i < wLen; i++) {
				// Upper-casing first lets indexOf accept either case. The high nibble comes from
				// the even character, e.g. "4F" gives 0x40 | 0x0F = 0x4F.
				encryptData[i] = ((byte) (("0123456789ABCDEF").indexOf(wData[(2 * i)]) << 4));

				encryptData[i] = ((byte) (encryptData[i] | ("0123456789ABCDEF").indexOf(wData[(2 * i + 1)])));
			}
		}
		Key key = buildKey(charsetKey.getBytes());
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(2, key);
		byte[] decrypted = cipher.doFinal(encryptData);
		String decryptedStr = new String(decrypted);
		return decryptedStr;
	}

	public static String encryptCbc(String data, String key) {
		String encrypted = null;
		try {
			javax.crypto.spec.SecretKeySpec keyspec = new javax.crypto.spec.SecretKeySpec(key.getBytes(), "AES");

			javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
			IvParameterSpec iv = new IvParameterSpec(new byte[cipher.getBlockSize()]);
			cipher.init(1, keyspec, iv);
			byte[] encryptedBytes = cipher.doFinal(data.getBytes("UTF-8"));
			// Base64Codec adds a space after every 60 characters, and its decoder skips spaces, so
			// decryptCbc can read this output back.
			encrypted = Base64Codec.encodeBase64(encryptedBytes);
		} catch (Exception e) {
			SdkLogger.error(e.getLocalizedMessage(), e);
		}

		return encrypted;
	}

	public static String decryptCbc(String encrypted, String key) {
		String decrypted = null;
		try {
			byte[] ecryptbytes = Base64Codec.decodeBase64(encrypted);

			SecretKeySpec keyspec = new SecretKeySpec(key.getBytes(), "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			IvParameterSpec iv = new IvParameterSpec(new byte[cipher.getBlockSize()]);

			cipher.init(2, keyspec, iv);
			byte[] xfindBytes = cipher.doFinal(ecryptbytes);
			// Reads the plaintext as UTF-8 to match encryptCbc, whereas decryptEcbHex uses the
			// platform default charset.
			decrypted = new String(xfindBytes, "UTF-8");
		} catch (Exception e) {
			SdkLogger.error(e.getLocalizedMessage(), e);
		}
		return decrypted;
	}

}
