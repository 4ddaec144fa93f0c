/*
 * Shows the result screen for a failed MiGu-coin payment and offers two exits. Retry finishes this
 * screen to return to the previous one, while cancel reports a cancelled outcome through
 * PayResultLauncher. The request and response parameters both come from Intent extras in onCreate
 * and are read again when cancel builds the result.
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

import pay.core.PayAskResponseParams;
import pay.core.PayRequestParams;
import pay.core.PayResultLauncher;
import pay.core.PayResultParams;
import pay.core.ResourceUtil;

public class MiguMoneyPayFailureActivity extends BaseActivity {

	/**
	 * Initialized with this at construction; no resource lookups go through it until onCreate.
	 */
	Context context = this;
	PayRequestParams requestParams;
	PayAskResponseParams responseParams;
	
	private ImageView backView;
	private TextView titleView;
	private Button cancelButton;
	private Button againButton;

	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceUtil.getLayoutId(context, "activity_migu_money_pay_failure"));
		
		// Both extras are required: getExtras() is null when the Intent carries none, and the
		// casts expect exactly these types.
		requestParams = (PayRequestParams)getIntent().getExtras().get("payRequestParams");
		responseParams = (PayAskResponseParams)getIntent().getExtras().get("payAskResponseParams");
		
		// Has to follow setContentView, because findViewById only finds views in the inflated
		// layout.
		find();
		
		backView.setVisibility(View.INVISIBLE);
		titleView.setText(ResourceUtil.getStringId(context, "pay_failure_title"));
		
		againButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Finishing removes this screen, so the user lands back on whatever launched it
				// and can try again.
				MiguMoneyPayFailureActivity.this.finish();
			}
		});
		
		cancelButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Builds the cancel outcome: order result "2" and code "6001", with the order and
				// transaction ids taken from the two parameter sets. The request total is used as
				// both the total and the other price.
				PayResultParams payResult = new PayResultParams();
				payResult.setOrderId(responseParams.getOrderId());
				payResult.setTransactionID(requestParams.getTransactionId());
				payResult.setOrderResult("2");
				payResult.setCode("6001");
				payResult.setMessage("用户中途取消");
				
				payResult.setOtherType("6");
				payResult.setBizEXT(requestParams.getBizEXT());
				payResult.setTotalPrice(requestParams.getTotalPrice());
				payResult.setOtherPrice(requestParams.getTotalPrice());
				
				PayResultLauncher.getInstance();
				PayResultLauncher.launch(context, payResult);
			}
		});
	}
	
	private void find() {
		this.backView = (ImageView) findViewById(ResourceUtil.getId(context,
				"iv_title_back"));
		this.titleView = (TextView) findViewById(ResourceUtil.getId(context,
				"tv_title_name"));
		this.cancelButton = (Button) findViewById(ResourceUtil.getId(context,
				"btn_pay_cancel"));
		this.againButton = (Button) findViewById(ResourceUtil.getId(context,
				"btn_pay_again"));
	}
}
