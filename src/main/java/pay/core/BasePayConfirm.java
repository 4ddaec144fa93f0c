/*
 * Drives a recharge payment: startPay sends a signed confirm request, the reply comes back through
 * the shared handler, and on success the subclass's openConfirmPage takes the user to the payment
 * step. On the WeChat path, the subclass posts message 1, which shows a dialog; confirming it
 * sends a signed result query keyed by a fresh nonce, and handleResponse checks that nonce and the
 * signature before opening the result page. All network replies and local events go through one
 * Handler, which first dismisses the loading dialog, so each request shows the dialog and relies
 * on the next message to hide it.
 */
package pay.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cmcc.migupaysdk.activity.MiGuChargePayResultActivity;
import com.cmcc.migupaysdk.activity.PayTypeActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public abstract class BasePayConfirm
{
  /**
   * Random value sent with the result query and expected back unchanged in its reply; it is null
   * until the first query is built and is replaced on each query.
   */
  Object nonce;
  private final int confirmWhat = 99;
  @SuppressLint("HandlerLeak")
  final Handler handler = new Handler()
  {
    @Override
    public final void handleMessage(Message message)
    {
      // Every message, including error and local ones, hides the loading dialog first.
      BasePayConfirm.this.loadingDialog.dismiss();
      super.handleMessage(message);
      switch (message.what)
      {
      // Posted by a subclass once the external payment page has had time to open; asks the user to
      // confirm before the result is queried.
      case 1:
      {
        WechatPayDialog wechatPayDialog = new WechatPayDialog(BasePayConfirm.this.context);
        wechatPayDialog.listener = new WechatPayDialog.WechatConfirmCallback()
        {
          @Override
          public final void onConfirm()
          {
            BasePayConfirm confirm = BasePayConfirm.this;
            GlobalParams.urlHost = PayPreferences.getUrlHost(confirm.context);
            // A fresh 20-character nonce for each query, so handleResponse rejects any reply that
            // does not echo the most recent query.
            confirm.nonce = RandomUtil.randomString(20);
            // The sign is the MD5 hex of the nonce and orderid pair followed directly by the
            // secondary key, matching the fields in the URL.
            String url = GlobalParams.urlHost + "/pay/wxsafe/query_result.xml?orderid=" + confirm.orderId + "&nonce=" + confirm.nonce
                + "&digestAlg=MD5&sign="
                + SignUtils.md5Hex("nonce=" + confirm.nonce + "&orderid=" + confirm.orderId + ConfigKeys.getSecondaryKey());
            try
            {
              confirm.loadingDialog.show("请求中...");
              // The reply arrives as message 98 on the same handler and goes to handleResponse.
              HttpRequester.send(confirm.context, 0, null, url, 98, confirm.handler);
            }
            catch (PayRequestException exception)
            {
              confirm.loadingDialog.dismiss();
              SdkLogger.error(exception.getLocalizedMessage(), exception);
            }
          }
        };
        wechatPayDialog.show();
        break;
      }
      // Posted when the external payment page could not be opened; tells the user to install the
      // app.
      case 5:
        Toast.makeText(BasePayConfirm.this.context, ResourceUtil.getString(BasePayConfirm.this.context, "sdk_install_wechat"), 1).show();
        if ((Activity)BasePayConfirm.this.context instanceof PayTypeActivity)
          ((PayTypeActivity)BasePayConfirm.this.context).dismissLoading();
        break;
      case 98:
        BasePayConfirm.this.handleResponse((String)message.obj);
        break;
      case 99:
        BasePayConfirm.this.handleConfirmResponse((String)message.obj);
        break;
      // These two codes only show a toast; no result page is opened.
      case 9998:
        Toast.makeText(BasePayConfirm.this.context, "系统错误", 1).show();
        break;
      case 9999:
        Toast.makeText(BasePayConfirm.this.context, "网络错误", 1).show();
        break;
      default:
        break;
      }
    }
  };
  private String sdkAddress;
  private String confirmTag = "tagChargeConfirm";
  private String wechatResultTag = "tagGetWeChatResult";
  private final int queryWhat = 98;
  Context context;
  int entranceType;
  String orderId;
  protected String amount;
  private ChargePayParams payRequest;
  private String action;
  protected String passId;
  public LoadingDialog loadingDialog;

  public BasePayConfirm(Context context, String passId, String action, String orderId, String amount, int entranceType)
  {
    this.passId = passId;
    this.context = context;
    this.action = action;
    this.orderId = orderId;
    this.amount = amount;
    this.entranceType = entranceType;
    this.loadingDialog = new LoadingDialog(context);
  }

  /**
   * Called once the confirm request succeeds and is verified, with the sdkAddr returned by the
   * server; a subclass either starts an activity or posts messages to the given handler.
   */
  public abstract void openConfirmPage(String url, Handler handler);

  /**
   * Builds, signs and sends the confirm request; the reply is handled later as message 99. If
   * building the request fails, an error toast is shown and nothing is sent; if sending fails, the
   * loading dialog is hidden and the error is only logged.
   */
  public final void startPay()
  {
    try
    {
      this.payRequest = new ChargePayParams();
      this.payRequest.setNav("sdk");
      this.payRequest.setAction(this.action);
      this.payRequest.setOrderId(this.orderId);
      this.payRequest.setAmount(this.amount);
      // The passId is sent AES-encrypted as hex under the primary key.
      this.payRequest.setPassid(AesCipher.encryptEcbHex(this.passId.getBytes(), ConfigKeys.getPrimaryKey()));
      this.payRequest.setDigestAlg("MD5");
      // The signature is computed from the fields set so far and then stored, so the query string
      // built next includes it.
      this.payRequest.setSign(SignUtils.sign(BeanMapper.toMap(this.payRequest), ConfigKeys.getSecondaryKey()));
      String query = SignUtils.buildQueryString(BeanMapper.toMap(this.payRequest));
      try
      {
        this.loadingDialog.show("请求中...");
        HttpRequester.send(query, PayPreferences.getUrlHost(this.context) + "/recharge/confirm.html", 99, this.handler);
        return;
      }
      catch (Exception exception)
      {
        this.loadingDialog.dismiss();
        SdkLogger.error(exception.getLocalizedMessage(), exception);
        return;
      }
    }
    catch (Exception exception)
    {
      SdkLogger.error(exception.getLocalizedMessage(), exception);
      Toast.makeText(this.context, "内部错误", 0).show();
    }
  }

  /**
   * Handles the result query reply. A reply counts as success only if it echoes the current nonce,
   * passes the signature check and has code 200. Code 500 with message "未支付" shows a cancel toast
   * and opens no page, and any other reply opens the failure page. A parse failure is only logged,
   * so no page opens.
   */
  protected final void handleResponse(String response)
  {
    try
    {
      SdkLogger.debug(response);
      HashMap<String, String> responseMap = (HashMap<String, String>)SignUtils.parseXml(response);
      String code = responseMap.get("code");
      // The server message is stored before any check, so it is set even for rejected replies.
      GlobalParams.message = responseMap.get("message");
      if (this.nonce.equals(responseMap.get("nonce")))
      {
        if (SignUtils.verify(responseMap, ConfigKeys.getSecondaryKey()))
        {
          if ("200".equals(code))
          {
            openResultPage(true);
          }
          else if ("500".equals(code))
          {
            if ("未支付".equals(GlobalParams.message))
              Toast.makeText(this.context, "支付取消", 0).show();
            else
              openResultPage(false);
          }
          else
            openResultPage(false);
        }
        else
          openResultPage(false);
      }
      else
        openResultPage(false);
    }
    catch (XmlPullParserException exception)
    {
      SdkLogger.error(exception.getLocalizedMessage(), exception);
    }
    catch (IOException exception)
    {
      SdkLogger.error(exception.getLocalizedMessage(), exception);
    }
  }

  /**
   * Starts the result activity with the outcome and the order context; the extra keys are used
   * exactly as written, including isSucess.
   */
  protected final void openResultPage(boolean success)
  {
    Intent intent = new Intent(this.context, MiGuChargePayResultActivity.class);
    intent.putExtra("isSucess", success);
    intent.putExtra("passId", this.passId);
    intent.putExtra("chargeAmount", this.amount);
    intent.putExtra("entrance_type", this.entranceType);
    this.context.startActivity(intent);
  }

  /**
   * Handles the confirm reply: code 200 with a valid signature passes the returned sdkAddr to
   * openConfirmPage. Any other code, a bad signature or any exception, including one thrown from
   * openConfirmPage, opens the failure page.
   */
  private void handleConfirmResponse(String response)
  {
    try
    {
      SdkLogger.debug("ChargeMiguBasePayConfirmThread", response);
      Map<String, String> responseMap = SignUtils.parseXml(response);
      if ("200".equals(responseMap.get("code")))
      {
        if (SignUtils.verify(responseMap, ConfigKeys.getSecondaryKey()))
        {
          this.sdkAddress = responseMap.get("sdkAddr");
          if ("wechatpay".equals(this.action))
            openConfirmPage(this.sdkAddress, this.handler);
          else
            openConfirmPage(this.sdkAddress, this.handler);
        }
        else
          openResultPage(false);
      }
      else if ("9106".equals(responseMap.get("code")))
        openResultPage(false);
      else
        openResultPage(false);
    }
    catch (Exception exception)
    {
      SdkLogger.error(exception.getLocalizedMessage(), exception);
      openResultPage(false);
    }
  }
}
