/*
 * Shows the screen that follows a failed MiGu-coin top-up. It labels the page, shows the account
 * name, and fills three balance views from a BalanceRequest that starts at the end of onCreate.
 * The balance callback writes the fields that the cancel listener reads later, and balanceLoaded
 * tells that listener whether the fetched chargeable amount can be used. The back key has no
 * effect, so the user leaves through one of the two buttons, and each button relaunches an earlier
 * screen with the clear-top and single-top flags.
 */
package com.cmcc.migupaysdk.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import pay.core.AmountFormatter;
import pay.core.BalanceRequest;
import pay.core.PayPreferences;
import pay.core.ResourceUtil;

@SuppressLint("HandlerLeak")
public class MiGuChargePayFailActivity extends BaseActivity implements OnClickListener{
	/**
	 * Set to this activity at the start of onCreate and used for every resource lookup and Intent
	 * below.
	 */
	Context context;
	private Button cancelButton;
	private Button continueButton;
	private TextView accountView;
	TextView availableView;
	TextView availableChargeView;
	TextView availableSendView;
	private String passId;
	long availableBalance;
	long chargeableAmount;
	long sendAmount;
	/**
	 * Stays false until onBalance runs, so it also stays false when the query reports an error.
	 */
	boolean balanceLoaded;
	/**
	 * Read from the "entrance_type" extra. A value of 0, which is also the default when the extra
	 * is absent, sends cancel to MyMiGuActivity; any other value sends it to PayTypeActivity.
	 */
	int entranceType;

	/**
	 * Left empty, so the back key has no effect and the user must pick a button.
	 */
	@Override
	public void onBackPressed() {
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.context = MiGuChargePayFailActivity.this;
		
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceUtil.getLayoutId(context,"activity_migu_charge_fail"));
		passId = getIntent().getStringExtra("passId");
		entranceType = getIntent().getIntExtra("entrance_type", 0);
		ImageView backView = (ImageView)findViewById(ResourceUtil.getId(context, "iv_title_back"));
		backView.setVisibility(View.INVISIBLE);
		TextView titleView = (TextView)findViewById(ResourceUtil.getId(context, "tv_title_name"));
		titleView.setText("充值失败");
		
		accountView = (TextView)findViewById(ResourceUtil.getId(context, "tv_charge_account"));
		accountView.setText(PayPreferences.getAccountName(context));
		availableChargeView = (TextView)findViewById(ResourceUtil.getId(context, "tv_account_available_charge"));
		availableView = (TextView)findViewById(ResourceUtil.getId(context, "tv_account_available"));
		availableSendView = (TextView)findViewById(ResourceUtil.getId(context, "tv_account_available_send"));
		cancelButton = (Button)findViewById(ResourceUtil.getId(context, "btn_cancel"));
		continueButton = (Button)findViewById(ResourceUtil.getId(context, "btn_continue_charge"));
		
		cancelButton.setOnClickListener(new OnClickListener() {		
			Intent intent;
			@Override
			public void onClick(View v) {
				if (entranceType == 0) {
					intent = new Intent(context, MyMiGuActivity.class);
				} else {
					// For a chargeable amount of 5000 and a stored initPayMigu of 3000,
					// chargeMiguNum becomes 2000; a missing initPayMigu counts as 0.
					intent = new Intent(context, PayTypeActivity.class);
					intent.putExtra("entrance_type", 5);
					// Until the loader callback runs, 0 is sent: the top-up failed.
					intent.putExtra("chargeMiguNum", balanceLoaded ? chargeableAmount - getSharedPreferences("params", 0).getLong("initPayMigu", 0) : 0);
				}
				// Together the flags bring an existing instance of the target to the front and
				// close the screens above it. That instance then receives the Intent instead of
				// being recreated.
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		
		continueButton.setOnClickListener(new OnClickListener() {		
			Intent intent;
			@Override
			public void onClick(View v) {
				intent = new Intent(context,ChargeMiguMoneyActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		
		// The listener runs after onCreate returns, so the three balance views show their layout
		// text until onBalance sets the formatted values; onError leaves them unchanged.
		new BalanceRequest(context, passId).query(new BalanceRequest.BalanceListener() {

            @Override
            public void onBalance(Long availableBalance,
                    Long chargeableAmount, Long sendableAmount, Long freezedAmount) {
                MiGuChargePayFailActivity.this.availableBalance = availableBalance;
                MiGuChargePayFailActivity.this.chargeableAmount = chargeableAmount;
                balanceLoaded = true;
                MiGuChargePayFailActivity.this.sendAmount = sendableAmount;
                availableChargeView.setText(AmountFormatter.format3(chargeableAmount));
                availableSendView.setText(AmountFormatter.format3(sendableAmount));
                availableView.setText(AmountFormatter.format3(availableBalance));
            }

            @Override
            public void onError() {
            }
        });
	}

	/**
	 * Needed only because the class implements OnClickListener; both buttons use their own
	 * anonymous listeners, so this body stays empty.
	 */
	@Override
	public void onClick(View v) {
	}
	
}
