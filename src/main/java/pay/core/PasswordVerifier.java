/*
 * Checks a payment password against the server. verify hashes the password, encrypts the passId,
 * attaches a fresh nonce, signs the parameters and posts them as XML. The reply comes back through
 * the handler as message 0 and is turned into either onSuccess or onError, or into only a toast
 * when the reply cannot be trusted or parsed.
 */
package pay.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public final class PasswordVerifier
{
  Context context;
  private final String checkTag = "checkpassword";
  private final int successWhat = 0;
  /**
   * Messages 9998 and 9999 only show a toast, so the callback is not invoked for them.
   */
  private Handler handler = new Handler()
  {
    @Override
    public final void handleMessage(Message message)
    {
      switch (message.what)
      {
      case 0:
        PasswordVerifier.this.handleVerifyResponse((String)message.obj);
        break;
      case 9998:
        Toast.makeText(PasswordVerifier.this.context, ResourceUtil.getString(PasswordVerifier.this.context, "system_error"), 0).show();
        break;
      case 9999:
        Toast.makeText(PasswordVerifier.this.context, ResourceUtil.getString(PasswordVerifier.this.context, "net_error"), 0).show();
        break;
      default:
        break;
      }
    }
  };
  private String password;
  private String passId;
  VerifyPasswordCallback callback;
  private String url;
  private String sign;
  /**
   * Nonce of the latest verify call; a second verify on the same instance replaces it, so the
   * reply to the earlier call then fails the nonce check.
   */
  String nonce;

  public PasswordVerifier(Context context, String passId, String password)
  {
    this.passId = passId;
    this.password = password;
    this.context = context;
    this.url = (PayPreferences.getUrlHost(context) + "/user/verifyNewPasswd.do");
  }

  /**
   * A 200 reply must echo the nonce and pass the signature check to count as success; otherwise a
   * sign error toast is shown and no callback runs. Code 9102 reports a fixed message. Any other
   * code is parsed as the error number, falling back to 9998 when it is missing or not numeric,
   * and the system error text replaces an empty message. For example, code "500" with an empty
   * message gives onError(500, system error text).
   */
  private void handleVerifyResponse(String response)
  {
    try
    {
      Map<String, String> responseMap = SignUtils.parseXml(response);
      String code = responseMap.get("code");
      String message = responseMap.get("message");
      if (response != null && "200".equals(code))
      {
        String responseNonce = responseMap.get("nonce");
        if (this.nonce.equals(responseNonce))
        {
          if (SignUtils.verify(responseMap, ConfigKeys.getSecondaryKey()))
          {
            this.callback.onSuccess();
            return;
          }
          Toast.makeText(this.context, ResourceUtil.getString(this.context, "migusdk_sign_error"), 0).show();
          return;
        }
        Toast.makeText(this.context, ResourceUtil.getString(this.context, "migusdk_sign_error"), 0).show();
        return;
      }
      if ("9102".equals(code))
      {
        this.callback.onError(9102, "\u652f\u4ed8\u5bc6\u7801\u8f93\u5165\u9519\u8bef\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165");
        return;
      }
      int errorCode;
      try
      {
        errorCode = Integer.parseInt(code);
      }
      catch (NumberFormatException exception)
      {
        errorCode = 9998;
      }
      this.callback.onError(errorCode, TextUtils.isEmpty(message) ? this.context.getString(ResourceUtil.getString(this.context, "system_error")) : message);
    }
    catch (XmlPullParserException exception)
    {
      SdkLogger.error(exception.getLocalizedMessage(), exception);
      Toast.makeText(this.context, ResourceUtil.getString(this.context, "system_error"), 0).show();
    }
    catch (IOException exception)
    {
      SdkLogger.error(exception.getLocalizedMessage(), exception);
      Toast.makeText(this.context, ResourceUtil.getString(this.context, "system_error"), 0).show();
    }
  }

  public final void verify(VerifyPasswordCallback callback)
  {
    // The callback is set before sending, because the reply handler calls it.
    this.callback = callback;
    VerifyPasswdParams params = new VerifyPasswdParams();
    // The password is sent as the MD5 hex of the MD5 hex of the input followed by the tertiary
    // key.
    params.setPassword(SignUtils.md5Hex(SignUtils.md5Hex(this.password) + ConfigKeys.getTertiaryKey()));
    try
    {
      params.setPassid(AesCipher.encryptEcbHex(this.passId.getBytes(), ConfigKeys.getPrimaryKey()));
    }
    catch (Exception exception)
    {
      // If encryption fails, the error is only logged and passid is left unset while the request
      // still goes out.
      SdkLogger.error(exception.getLocalizedMessage(), exception);
    }
    this.nonce = RandomUtil.randomString(20);
    params.setNonce(this.nonce);
    params.setDigestAlg("MD5");
    params.setPassword(SignUtils.md5Hex(SignUtils.md5Hex(this.password) + ConfigKeys.getTertiaryKey()));
    // The signature covers the parameter map under the secondary key and is passed to XmlBuilder
    // separately from params.
    this.sign = SignUtils.sign(BeanMapper.toMap(params), ConfigKeys.getSecondaryKey());
    try
    {
      // A send failure is only logged, and neither callback method runs.
      HttpRequester.send("xml=" + XmlBuilder.build(params, this.sign), this.url, 0, this.handler);
    }
    catch (PayRequestException exception)
    {
      SdkLogger.error(exception.getLocalizedMessage(), exception);
    }
  }

  public static abstract interface VerifyPasswordCallback
  {
    public abstract void onSuccess();

    public abstract void onError(int code, String message);
  }
}
