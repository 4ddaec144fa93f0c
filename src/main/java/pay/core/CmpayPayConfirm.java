/*
 * Opens WebActivity on the sdkAddr returned by the confirm step and passes the request and order
 * objects as extras for that screen. The handler argument is ignored, and no result is launched
 * from here.
 */
package pay.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.cmcc.migupaysdk.activity.WebActivity;

public final class CmpayPayConfirm extends BasePayConfirm2 {
	
	public CmpayPayConfirm(Context context, PayRequestParams transaction, PayAskResponseParams order) {
		super(context,"cmpay", transaction, order);
	}
	
    @Override
    public final void startPay(final String sdkAddr, final Handler handler) {
        SdkLogger.debug("CMCCpayConfirm",sdkAddr);
        Intent intent = new Intent(getContext(),WebActivity.class);
		intent.putExtra("url", sdkAddr);
		intent.putExtra("payRequestParams", transaction);
		intent.putExtra("payAskResponseParams", order);
		getContext().startActivity(intent);
	}
}
