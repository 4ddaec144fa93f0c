/*
 * Confirm step for the CMCC path: opens ChargeMiGuCMCCPayActivity with the server-provided
 * address, the passId, the amount and the entrance type.
 */
package pay.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.cmcc.migupaysdk.activity.ChargeMiGuCMCCPayActivity;

public final class CmccPayConfirm extends BasePayConfirm
{
  public CmccPayConfirm(Context context, String passId, String action, String orderId, String amount, int entranceType)
  {
    super(context, passId, action, orderId, amount, entranceType);
  }

  @Override
  public final void openConfirmPage(String url, Handler handler)
  {
    SdkLogger.debug("CMCCpayConfirm", url);
    Intent intent = new Intent(this.context, ChargeMiGuCMCCPayActivity.class);
    intent.putExtra("passId", this.passId);
    intent.putExtra("url", url);
    intent.putExtra("chargeAmount", this.amount);
    intent.putExtra("entrance_type", this.entranceType);
    this.context.startActivity(intent);
  }
}
