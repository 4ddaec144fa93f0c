/*
 * Hands a payment off to an external app by opening extraParameter as a URI with ACTION_VIEW, then
 * reports to the caller's handler. A successful launch sends what 1 after a 2-second wait on a
 * background thread. A failed launch sends what 5 at once.
 */
package pay.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

public final class WechatPayConfirm2 extends BasePayConfirm2
{
	public WechatPayConfirm2(Context context, PayRequestParams payRequest, PayAskResponseParams payAskResponse)
    {
		super(context, "wechatpay", payRequest, payAskResponse);
    }

	@Override
	public final void startPay(String extraParameter, Handler handler) {
		SdkLogger.debug("WechatConfirm", extraParameter);
		// One message is obtained up front and sent exactly once on either path.
		final Message message = handler.obtainMessage();
		boolean operateOK = true;
		try
		{
			Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(extraParameter));
			getContext().startActivity(intent);
		}
		catch (Exception e)
		{
			SdkLogger.error("WechatConfirm", e.getLocalizedMessage(), e);
			operateOK = false;
		}
		if (operateOK)
		{
			new Thread(new Runnable() {
	            public final void run()
	            {
	                try
	                {
	                    // An interrupted wait is logged, and the message is still sent.
	                    Thread.sleep(2000);
	                }
	                catch (InterruptedException e)
	                {
	                    SdkLogger.error(("WechatConfirm"), e.getLocalizedMessage(), e);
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
