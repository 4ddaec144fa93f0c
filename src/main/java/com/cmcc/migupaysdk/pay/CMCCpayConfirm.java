/*
 * Handles the cmpay channel. Once the confirm reply is verified, onPay opens WebActivity on the
 * returned sdkAddr and passes along the request and ask-response params, so the payment continues
 * in that page and no result intent is sent from here.
 */
package com.cmcc.migupaysdk.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.cmcc.migupaysdk.activity.WebActivity;
import com.cmcc.migupaysdk.bean.PayAskResponseParams;
import com.cmcc.migupaysdk.bean.PayRequestParams;

public class CMCCpayConfirm extends BasePayConfirm {

	private static final String TAG = "CMCCpayConfirm";

	public CMCCpayConfirm(Context context, PayRequestParams payRequestParams,
			PayAskResponseParams payAskResponseParams) {
		super(context, "cmpay", payRequestParams, payAskResponseParams);
	}

	@Override
	public void onPay(String sdkAddr, Handler handler) {
		Log.e(TAG, sdkAddr);
		// 启动咪咕WEB页面
		Intent intent = new Intent(getContext(), WebActivity.class);
		intent.putExtra("url", sdkAddr);
		intent.putExtra("payRequestParams", payRequestParams);
		intent.putExtra("payAskResponseParams", payAskResponseParams);
		getContext().startActivity(intent);
	}
}
