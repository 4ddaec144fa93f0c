/*
 * Shows the result screen for a successful MiGu-coin payment and displays the paid total. On
 * confirm it reports success through PayResultLauncher, using ids and prices from the parameter
 * objects passed in the Intent. The back key is disabled, so confirm is the only way out.
 */
package com.cmcc.migupaysdk.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import pay.core.AmountFormatter;
import pay.core.PayAskResponseParams;
import pay.core.PayRequestParams;
import pay.core.PayResultLauncher;
import pay.core.PayResultParams;
import pay.core.ResourceUtil;

public class MiguMoneyPaySuccessActivity extends BaseActivity {

	Context context = this;
	PayRequestParams requestParams;
	PayAskResponseParams responseParams;
	
	private ImageView backView;
	private TextView titleView;
	private TextView payNumberView;
	private Button confirmButton;

	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceUtil.getLayoutId(context, "activity_migu_money_pay_success"));
		
		// Both extras must be present and of these types; getExtras() is null when the Intent
		// carries no extras.
		requestParams = (PayRequestParams)getIntent().getExtras().get("payRequestParams");
		responseParams = (PayAskResponseParams)getIntent().getExtras().get("payAskResponseParams");
		
		find();
		
		backView.setVisibility(View.INVISIBLE);
		titleView.setText(ResourceUtil.getStringId(context, "pay_success_title"));
		// The total price must be whole-number text: "1500" parses to 1500 and is formatted
		// between the prefix and unit strings, while "15.00" makes parseLong throw
		// NumberFormatException.
		payNumberView.setText(getString(ResourceUtil.getStringId(context, "pay_migu_money_number"))
				+ AmountFormatter.format3(Long.valueOf(Long.parseLong(requestParams.getTotalPrice())))
				+ getString(ResourceUtil.getStringId(context, "migu_money_unit")));
		
		confirmButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				// Builds the success outcome: order result "1" and code "200", the order id from
				// the response, and the transaction id and business extension from the request.
				// The request total is used as both the total and the other price.
				PayResultParams payResult = new PayResultParams();
				payResult.setOrderId(responseParams.getOrderId());
				payResult.setTransactionID(requestParams.getTransactionId());
				payResult.setOrderResult("1");
				payResult.setCode("200");
				payResult.setMessage("支付成功");
				
				
				payResult.setOtherType("6");
				payResult.setBizEXT(requestParams.getBizEXT());
				payResult.setTotalPrice(requestParams.getTotalPrice());
				payResult.setOtherPrice(requestParams.getTotalPrice());
				
				PayResultLauncher.getInstance();
				PayResultLauncher.launch(context, payResult);
				
			}
		});
	}

	/**
	 * Must be called after setContentView; otherwise each lookup returns null and the later
	 * setText calls throw.
	 */
	private void find() {
		this.backView = (ImageView) findViewById(ResourceUtil.getId(context,
				"iv_title_back"));
		this.titleView = (TextView) findViewById(ResourceUtil.getId(context,
				"tv_title_name"));
		this.titleView = (TextView) findViewById(ResourceUtil.getId(context,
				"tv_title_name"));
		this.payNumberView = (TextView) findViewById(ResourceUtil.getId(context,
				"tv_pay_number"));
		this.confirmButton = (Button) findViewById(ResourceUtil.getId(context,
				"btn_confirm"));
	}
}
