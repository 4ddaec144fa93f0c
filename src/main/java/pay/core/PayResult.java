/*
 * Parses the semicolon-separated result string from an Alipay payment and verifies the RSA
 * signature inside its result part. The constructor does all parsing and verification once, so the
 * getters only read stored values. Two static tables map a status code to a message or to a
 * pay-status digit.
 */
package pay.core;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public final class PayResult {
	
	private String resultStatus;
	private String memo;
	private String result;
	private boolean checkSign;
	/**
	 * Maps known status codes to display messages; getResultStatusMsg returns null for any code
	 * not listed here.
	 */
	private static final Map<String, String> statusMessages;
	private static final Map<String, String> payStatusCodes;
	
	static {
		statusMessages = new HashMap<>();
		statusMessages.put("9000", "支付成功");
		statusMessages.put("8000", "正在处理中");
		statusMessages.put("4000", "订单支付失败");
		statusMessages.put("4001", "订单参数错误");
		statusMessages.put("6001", "中途取消支付");
		statusMessages.put("6002", "网络连接错误");
		payStatusCodes = new HashMap<>();
		payStatusCodes.put("9000", "1");
		payStatusCodes.put("4000", "0");
		payStatusCodes.put("6001", "2");
	}
	
	public PayResult(String packagedString) {
		// Empty or null input leaves every field null and checkSign false.
		if (!TextUtils.isEmpty(packagedString)) {
			String[] packagedArray = packagedString.split(";");
			for (String pack : packagedArray) {
				if (pack.startsWith("resultStatus")) {
					resultStatus = extractValue(pack, "resultStatus");
				}
				if (pack.startsWith("result")) {
					result = extractValue(pack, "result");
				}
				if (pack.startsWith("memo")) {
					memo = extractValue(pack, "memo");
				}
			}
			checkSign = verifySign(result);
		}
	}
	
	@Override
	public final String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}
	
	/**
	 * Returns the text from just after key={ up to the piece's last closing brace, so memo={abc}
	 * gives abc and braces inside the value are kept.
	 */
	private static String extractValue(String pack, String key) {
		String targetKey = key + "={";
		int startIndex = pack.indexOf(targetKey) + targetKey.length();
		int endIndex = pack.lastIndexOf("}");
		return pack.substring(startIndex, endIndex);
	}
	
	/**
	 * Rebuilds the signed content from the &-separated pairs, leaving out sign and sign_type, then
	 * checks it with RSA against the key from ConfigKeys.buildCombinedKey; any sign type other
	 * than RSA gives false.
	 */
	private static boolean verifySign(String data) {
		String signType = "";
		String signValue = "";
		StringBuffer contentBuilder = new StringBuffer();
		String[] parts = data.split("&");
		boolean hasPrevious = false;
		for (String part : parts) {
			// sign_type is tested before sign because it also starts with sign. The value runs
			// from after the first double quote to before the last character, so sign_type="RSA"
			// gives RSA.
			if (part.startsWith("sign_type")) {
				signType = part.substring(part.indexOf("\"") + 1, part.length() - 1);
			} else if (part.startsWith("sign")) {
				signValue = part.substring(part.indexOf("\"") + 1, part.length() - 1);
			} else {
				// The & goes only between kept pairs: a=1&sign="x"&b=2 becomes a=1&b=2.
				if (hasPrevious) {
					contentBuilder.append("&");
				}
				hasPrevious = true;
				contentBuilder.append(part);
			}
		}
		String contentToVerify = contentBuilder.toString();
		boolean verificationResult = false;
		if ("RSA".equalsIgnoreCase(signType)) {
			verificationResult = RsaCipher.verify(contentToVerify, signValue, ConfigKeys.buildCombinedKey());
		}
		return verificationResult;
	}
	
	public final String getResultStatus() {
		return resultStatus;
	}
	
	public final String getResultStatusMsg(String statusCode) {
		return statusMessages.get(statusCode);
	}
	
	public final String getPayStatus(String statusCode) {
		String payStatus = payStatusCodes.get(statusCode);
		// Codes outside the table, such as 8000, give -1.
		return (payStatus != null) ? payStatus : "-1";
	}
	
	public final String getMemo() {
		return memo;
	}
	
	public final String getResult() {
		return result;
	}
	
	public final boolean getCheckSign() {
		return checkSign;
	}
}
