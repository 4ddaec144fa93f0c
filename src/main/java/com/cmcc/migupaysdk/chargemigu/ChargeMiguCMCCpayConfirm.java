/*
 * Finishes a recharge on the CMCC channel by opening ChargeMiGuCMCCPayActivity with the confirm
 * reply's sdkAddr as its url extra. It also passes the passId, chargeAmount and entrance_type
 * extras that the result screens use. The handler is not used, and this class opens no result
 * screen itself.
 */
package com.cmcc.migupaysdk.chargemigu;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.cmcc.migupaysdk.activity.ChargeMiGuCMCCPayActivity;

/**
 * 推送到CMCC
 */
public class ChargeMiguCMCCpayConfirm extends ChargeMiguBasePayConfirm {
	private static final String TAG = "CMCCpayConfirm";
	public ChargeMiguCMCCpayConfirm(Context context, String passid,
                                    String payType, String orderId, String amount, int chargeEntrance) {
		super(context, passid, payType, orderId, amount, chargeEntrance);
	}
	@Override
	public void onPay(String sdkAddr,Handler handler) {
		Log.e(TAG,sdkAddr);
		Intent intent = new Intent(getContext(), ChargeMiGuCMCCPayActivity.class);
		intent.putExtra("passId", passid);
		intent.putExtra("url", sdkAddr);
		intent.putExtra("chargeAmount", amount);
		intent.putExtra("entrance_type", chargeEntrance);
		getContext().startActivity(intent);
	}

}
