/*
 * Performs RSA operations with keys loaded once into a shared instance. It encrypts with a server
 * public key read from the server_public_key.pem asset, and decrypts and signs with a private key
 * assembled from KeyHandlerNative segments. getInstance builds the instance, whose constructor
 * loads the keys in a fixed order. encrypt, decrypt and sign read those keys and return null after
 * logging any failure. The static verify method checks a SHA1WithRSA signature against a
 * caller-supplied key and uses no loaded key.
 */
package pay.core;

import android.content.Context;

import com.cmcc.migusso.auth.http.KeyHandlerNative;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 非对称加密，提供使用服务器公钥加密、客户端私钥解密及签名功能。公钥放置在assets文件夹下
 */
public class RsaCipher {

	private static final String TAG = RsaCipher.class.getSimpleName();
	private static RsaCipher instance = null;
	private PublicKey serverPublicKey = null;
	private PublicKey clientPublicKey = null;
	private PrivateKey privateKey = null;

	/**
	 * The three loads share one try block, so if the server key throws, the client public key and
	 * private key are never attempted. The exception is only logged, and the instance is still
	 * built with the remaining keys null.
	 */
	private RsaCipher(Context context)
	{
		try
		{
			if (serverPublicKey == null)
			{
				loadServerPublicKey(context);
			}
			if (clientPublicKey == null)
			{
				loadClientPublicKey(context);
			}
			if (privateKey == null)
			{
				loadPrivateKey();
			}
		}
		catch (Exception e)
		{
			SdkLogger.error(TAG, e.getLocalizedMessage(), e);
		}
	}

	/**
	 * 非对称加密工具类单例实例获取
	 * 
	 * @return 单例
	 */
	public static RsaCipher getInstance(Context context)
	{
		// Only the Context from the first call is used; later calls return the existing instance
		// whatever context they pass.
		if (instance == null)
		{
			instance = new RsaCipher(context);
		}
		return instance;
	}

	/**
	 * 使用服务器公钥加密
	 */
	public final String encrypt(String str)
	{
		String encryptedString = null;
		// Returns null without trying when the server key failed to load.
		if (serverPublicKey == null)
		{
			SdkLogger.error("mServerPublicKey == null");
		}
		else
		{
			try
			{
				// With PKCS#1 v1.5 padding, one doFinal can encrypt at most the modulus length
				// minus 11 bytes, e.g. 245 bytes for a 2048-bit key. Longer UTF-8 input throws,
				// which is logged and yields null.
				Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				// 进行加密
				cipher.init(Cipher.ENCRYPT_MODE, serverPublicKey);
				// Output is hex text, the same form decrypt expects.
				encryptedString = HexUtils.encode(cipher.doFinal(str.getBytes("UTF-8")));
			}
			catch (Exception e)
			{
				SdkLogger.error(TAG, "RSAUtil-Exception", e);
			}
		}
		return encryptedString;
	}

	/**
	 * 使用客户端私钥解码
	 */
	public final String decrypt(String decryptStr)
	{
		String decryptedString = null;
		if (privateKey == null)
		{
			SdkLogger.error("mServerPublicKey == null");
		}
		else
		{
			try
			{
				Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				cipher.init(Cipher.DECRYPT_MODE, privateKey);
				decryptedString = new String(cipher.doFinal(HexUtils.decode(decryptStr)), "UTF-8");
			}
			catch (Exception e)
			{
				SdkLogger.error(TAG, "RSAUtil-Exception", e);
			}
		}
		return decryptedString;
	}

	/**
	 * 使用客户端私钥签名
	 */
	public final String sign(byte[] data)
	{
		String dest = null;
		try
		{
			// Produces a SHA256withRSA signature as hex; any failure is logged and returns null.
			Signature signature = Signature.getInstance("SHA256withRSA");
			signature.initSign(privateKey);
			signature.update(data);
			byte[] sig = signature.sign();
			dest = HexUtils.encode(sig);
		}
		catch (Exception e)
		{
			SdkLogger.error(TAG, "RSAUtil-Exception", e);
		}
		return dest;
	}

	private void loadServerPublicKey(Context context) throws Exception
	{
		String output;
		try
		{
			InputStream inputStream = context.getAssets().open("server_public_key.pem");
			BufferedReader inReader = new BufferedReader(new InputStreamReader(inputStream));
			StringBuilder sBuilder = new StringBuilder();
			// Skips lines whose first character is '-' (the PEM BEGIN and END markers) and joins
			// the remaining Base64 body lines with '\r' before decoding.
			for (String line; ((line = inReader.readLine()) != null);)
			{
				if (line.charAt(0) != '-')
				{
					sBuilder.append(line);
					sBuilder.append('\r');
				}
			}
			inReader.close();
			output = sBuilder.toString();
			byte[] keybyte = Base64Codec.decodeBase64(output);
			X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(keybyte);
			// Requests the "BC" provider by name; if it is not registered, getInstance throws and
			// the key stays null.
			KeyFactory keyFactory = KeyFactory.getInstance("RSA", "BC");
			serverPublicKey = keyFactory.generatePublic(pubKeySpec);
		}
		catch (IOException ex)
		{
			// Only IO and null-pointer failures are rewrapped with a message. Other exceptions,
			// such as an invalid key spec, propagate unchanged to the constructor.
			throw new Exception("公钥数据流读取错误");
		}
		catch (NullPointerException ex)
		{
			throw new Exception("公钥输入流为空");
		}
	}

	private void loadClientPublicKey(Context context) throws Exception
	{
		String output;
		try
		{
			InputStream inputStream = context.getAssets().open("client_public_key.pem");
			BufferedReader inReader = new BufferedReader(new InputStreamReader(inputStream));
			StringBuilder sBuilder = new StringBuilder();
			for (String line; ((line = inReader.readLine()) != null);)
			{
				if (line.charAt(0) != '-')
				{
					sBuilder.append(line);
					sBuilder.append('\r');
				}
			}
			inReader.close();
			output = sBuilder.toString();
			byte[] keybyte = Base64Codec.decodeBase64(output);
			X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(keybyte);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA", "BC");
			clientPublicKey = keyFactory.generatePublic(pubKeySpec);
		}
		catch (IOException ex)
		{
			throw new Exception("公钥数据流读取错误");
		}
		catch (NullPointerException ex)
		{
			throw new Exception("公钥输入流为空");
		}
	}

	private void loadPrivateKey() throws Exception
	{
		String output;
		try
		{
			StringBuilder sb = new StringBuilder();
			// 私钥由本地库分段提供
			for (int i = 1; i < 14; i++)
			{
				sb.append(KeyHandlerNative.getSecretByIndex(i));
				sb.append('\r');
			}
			output = sb.toString();
			byte[] keybyte = Base64Codec.decodeBase64(output);
			PKCS8EncodedKeySpec privKeySpec = new PKCS8EncodedKeySpec(keybyte);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA", "BC");
			privateKey = keyFactory.generatePrivate(privKeySpec);
		}
		catch (NullPointerException ex)
		{
			throw new Exception("公钥输入流为空");
		}
	}

	/**
	 * 公钥签名校验
	 * 
	 * @param md5Data
	 *            原始数据字符串
	 * @param signData
	 *            签名后数据的base64编码字符串
	 * @param strPublicKey
	 *            验签用公钥
	 * @return 校验是否通过
	 */
	public static boolean verify(String md5Data, String signData, String strPublicKey)
	{
		byte[] bSignData = null;
		boolean bResult = false;
		try
		{
			// Takes the public key as Base64 X.509 text, independent of the keys held by the
			// instance.
			KeyFactory factory = KeyFactory.getInstance("RSA");

			byte[] publicKeyBytes = Base64Codec.decodeBase64(strPublicKey);
			X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(publicKeyBytes);
			PublicKey publicKey = factory.generatePublic(pubKeySpec);
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initVerify(publicKey);
			signature.update(md5Data.getBytes("utf-8"));
			SdkLogger.info("Result", "content :   " + md5Data);
			SdkLogger.info("Result", "sign:   " + signData);
			bSignData = Base64Codec.decodeBase64(signData);
			bResult = signature.verify(bSignData);
			SdkLogger.info("Result", "bverify = " + bResult);
		}
		catch (Exception e)
		{
			SdkLogger.error(TAG, e.getLocalizedMessage(), e);
		}
		// Returns false both when the signature does not match and when any step throws.
		return bResult;
	}
}
