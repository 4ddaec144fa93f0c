/*
 * Builds and checks MD5 signatures over string maps, plus related helpers. sign and verify both
 * drop empty values and the sign and digestAlg keys, sort the remaining keys, join them as k=v
 * pairs with '&', append the shared key and hash the result as lowercase hex. verify then compares
 * that hash with the map's own sign value. The other helpers build an unsigned sorted query
 * string, flatten simple XML into a map and read a package's first signing certificate.
 */
package pay.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class SignUtils
{
	/*
	 * md5验签使用 md5(data + key) data为拼装好的字符串 key为约定好的签名key
	 */

	/**
	 * 返回结果验签验证
	 */
	public static boolean verify(Map<String, String> params, String signKey)
	{
		boolean bResult = false;
		Map<String, String> signParams = filterParams(params);
		String signContent = buildSignContent(signParams, signKey);
		String sign = params.get("sign");
		// A missing or empty sign returns false before any hashing.
		if (sign == null || sign.isEmpty())
		{
			return bResult;
		}
		String localSign = md5Hex(signContent);
		Charset utf8 = Charset.forName("UTF-8");
		// The comparison is byte-for-byte and case-sensitive, and md5Hex emits lowercase, so a
		// sign sent in uppercase hex fails.
		if (MessageDigest.isEqual(sign.getBytes(utf8), localSign.getBytes(utf8)))
		{
			bResult = true;
		}
		return bResult;
	}

	/**
	 * 按照md5加密方式，对已经拼装好的字符串进行MD5加密（默认使用UTF-8加密）
	 * 
	 * @return 32位md5加密
	 */
	public static String sign(Map<String, String> params, String key)
	{
		String data = buildSignContent(filterParams(params), key);
		return md5Hex(data);
	}

	/**
	 * 组装签名
	 */
	private static String buildSignContent(Map<String, String> params, String key)
	{
		// Example: {b=2, a=1} with key "K" gives "a=1&b=2K". The key is appended only after the
		// last pair, so an empty map yields "" with no key at all.
		String preStr = "";
		// 获得map中所有的key
		List<String> keys = new ArrayList<String>(params.keySet());
		// 对key进行排序。
		Collections.sort(keys);
		// 组装字符串。
		for (int i = 0; i < keys.size(); i++)
		{
			String k = keys.get(i);
			String v = params.get(k);
			if (i == keys.size() - 1)
			{
				preStr = preStr + k + "=" + v + key;
			}
			else
			{
				preStr = preStr + k + "=" + v + "&";
			}
		}
		return preStr;

	}

	/**
	 * 组装url
	 */
	public static String buildQueryString(Map<String, String> params)
	{
		// Unlike buildSignContent, nothing is filtered or URL-encoded here. Null values appear as
		// the text "null", and '&' or '=' inside values are copied as is.
		String preStr = "";
		List<String> keys = new ArrayList<String>(params.keySet());
		Collections.sort(keys);
		for (int i = 0; i < keys.size(); i++)
		{
			String k = keys.get(i);
			String v = params.get(k);
			if (i == keys.size() - 1)
			{
				preStr = preStr + k + "=" + v;
			}
			else
			{
				preStr = preStr + k + "=" + v + "&";
			}
		}
		return preStr;
	}

	/*
	 * 以utf-8编码转换
	 */
	public static String md5Hex(String sToEncode)
	{
		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(sToEncode.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest)
			{
				// Pads single-digit bytes to two characters, e.g. 0x0A becomes "0a", so the result
				// is always 32 characters.
				if ((b & 0xFF) < 0x10)
				{
					sb.append("0");
				}
				sb.append(Integer.toHexString(b & 0xFF));
			}
			return sb.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		}
		catch (UnsupportedEncodingException e)
		{
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}
	}

	private static Map<String, String> filterParams(Map<String, String> sSrcArray)
	{
		Map<String, String> sResult = new HashMap<String, String>();

		if (sSrcArray == null || sSrcArray.size() <= 0)
		{
			return sResult;
		}

		for (String key : sSrcArray.keySet())
		{
			String value = sSrcArray.get(key);

			// Key checks ignore case, so "SIGN" and "DigestAlg" are dropped as well.
			if (value == null || "".equals(value) || "sign".equalsIgnoreCase(key) || "digestAlg".equalsIgnoreCase(key))
			{
				continue;
			}

			sResult.put(key, value);
		}

		return sResult;
	}

	/**
	 * 将xml内容转存为Map对象
	 * 
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public static Map<String, String> parseXml(String xmlString) throws XmlPullParserException, IOException
	{
		XmlPullParserFactory parserFactory = null;
		XmlPullParser parser = null;
		parserFactory = XmlPullParserFactory.newInstance();
		parser = parserFactory.newPullParser();
		parser.setInput(new StringReader(xmlString));
		Map<String, String> map = new HashMap<String, String>();
		int eventType = parser.getEventType();
		String strValue;
		String strTag;
		while (eventType != XmlPullParser.END_DOCUMENT)
		{
			switch (eventType)
			{
			case XmlPullParser.START_TAG:
				strTag = parser.getName();
				if ("response".equalsIgnoreCase(strTag) || "request".equalsIgnoreCase(strTag))
				{
					eventType = parser.next();
					continue;
				}
				// nextText requires the element to hold only text; a nested element here makes the
				// parser throw. Afterwards the parser sits on the end tag, whose name becomes the
				// key, and a repeated tag overwrites the earlier value.
				strValue = parser.nextText();
				map.put(parser.getName(), strValue);
				break;
			default:
				break;
			}
			eventType = parser.next();
		}
		String resultSize = map.size() + "";
		SdkLogger.debug(resultSize);
		return map;
	}

	/**
	 * 提取客户端签名
	 */
	public static byte[] getSignature(Context context, String PackageName)
	{
		try
		{
			PackageManager mPackageManager = context.getPackageManager();
			PackageInfo mPackageInfo = mPackageManager.getPackageInfo(PackageName, PackageManager.GET_SIGNATURES);
			Signature[] mSignatureArray = mPackageInfo.signatures;
			// Only the first signature is returned. Any failure, including an unknown package or
			// an empty array, is logged and yields null.
			return mSignatureArray[0].toByteArray();
		}
		catch (Exception e)
		{
			SdkLogger.error(e.getLocalizedMessage(), e);
		}
		return null;
	}

}
