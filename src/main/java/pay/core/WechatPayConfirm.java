/*
 * Confirm step for the WeChat path: opens the server address with a VIEW intent, then reports to
 * the shared handler. If the launch throws, message 5 is posted at once. Otherwise a background
 * thread waits 2000 ms and posts message 1, which shows the dialog that leads to the result query.
 */
package pay.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

public final class WechatPayConfirm extends BasePayConfirm
{
  public WechatPayConfirm(Context context, String passId, String action, String orderId, String amount, int entranceType)
  {
    super(context, passId, action, orderId, amount, entranceType);
  }

  @Override
  public final void openConfirmPage(String url, Handler handler)
  {
    SdkLogger.debug("WechatConfirm", url);
    boolean started = true;
    // The message is obtained up front, so each branch only sets what and sends it to the
    // handler's thread.
    final Message message = handler.obtainMessage();
    try
    {
      Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
      this.context.startActivity(intent);
    }
    catch (Exception exception)
    {
      SdkLogger.error("WechatConfirm", exception.getLocalizedMessage(), exception);
      started = false;
    }
    if (started)
    {
      // give the external app time to open before asking for the result
      new Thread(new Runnable()
      {
        @Override
        public final void run()
        {
          try
          {
            Thread.sleep(2000L);
          }
          catch (InterruptedException exception)
          {
            SdkLogger.error("WechatConfirm", exception.getLocalizedMessage(), exception);
          }
          message.what = 1;
          message.sendToTarget();
        }
      }).start();
    }
    else
    {
      message.what = 5;
      message.sendToTarget();
    }
  }
}
