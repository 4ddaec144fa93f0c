/*
 * Shows the screen that follows a successful MiGu-coin top-up. It parses the charged amount from
 * the Intent, derives a coin count from it, and displays both next to the account name and three
 * balances fetched by a BalanceRequest. The balance callback stores the chargeable amount and sets
 * balanceLoaded, which the confirm listener checks to choose between that amount and the locally
 * computed coin count. Back is disabled, so the user leaves either through confirm, which returns
 * to the entry screen, or through the continue link, which reopens the top-up screen.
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
public class MiGuChargePaySuccessActivity extends BaseActivity implements OnClickListener{
	Context context;
	/**
	 * Coin count derived from chargeAmount in onCreate; it is used both for display and as the
	 * value confirm sends before the balance arrives.
	 */
	private int miguNum;
	private Double chargeAmount;
	private TextView accountView;
	private TextView miguMoneyView;
	private TextView miguNumView;
	TextView availableView;
	TextView availableChargeView;
	TextView availableSendView;
	// 继续充值
	private TextView continueView;
	private Button confirmButton;
	private String passId;
	long availableBalance;
	long chargeableAmount;
	long sendAmount;
	/**
	 * False until onBalance runs; after an error it stays false, so confirm keeps sending miguNum.
	 */
	boolean balanceLoaded;
	int entranceType;

	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.context = MiGuChargePaySuccessActivity.this;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceUtil.getLayoutId(context,"activity_migu_charge_success"));
		passId = getIntent().getStringExtra("passId");
		// The "chargeAmount" extra must be present and hold numeric text; a missing extra or an
		// unparsable value makes parseDouble throw, which ends onCreate.
		chargeAmount = Double.parseDouble(getIntent().getStringExtra(
				"chargeAmount"));
		// The cast drops the fraction: "10.5" gives 1155.0 and so 1155, and "0.01" gives about 1.1
		// and so 1.
		miguNum = (int) (chargeAmount * 110);
		entranceType = getIntent().getIntExtra("entrance_type", 0);

		ImageView backView = (ImageView) findViewById(ResourceUtil.getId(
				context, "iv_title_back"));
		backView.setVisibility(View.INVISIBLE);
		TextView titleView = (TextView) findViewById(ResourceUtil.getId(
				context, "tv_title_name"));
		titleView.setText("充值成功");

		accountView = (TextView) findViewById(ResourceUtil.getId(context,
				"tv_charge_account"));
		accountView.setText(PayPreferences.getAccountName(context));
		availableChargeView = (TextView)findViewById(ResourceUtil.getId(context, "tv_account_available_charge"));
		availableView = (TextView) findViewById(ResourceUtil.getId(context,
				"tv_account_available"));
		availableSendView = (TextView)findViewById(ResourceUtil.getId(context, "tv_account_available_send"));
		continueView = (TextView) findViewById(ResourceUtil.getId(context,
				"tv_continue_charge"));
		miguMoneyView = (TextView) findViewById(ResourceUtil.getId(context,
				"tv_charge_migu_money"));
		miguMoneyView.setText(AmountFormatter.format4(chargeAmount));
        miguNumView = (TextView) findViewById(ResourceUtil.getId(context, "tv_charge_migu_num"));
        miguNumView.setText( AmountFormatter.format2(miguNum));
        
		confirmButton = (Button) findViewById(ResourceUtil.getId(context,
				"btn_confirm_pay"));

		confirmButton.setOnClickListener(new OnClickListener() {
			Intent intent;

			@Override
			public void onClick(View v) {
				// An entranceType of 0, which is also the default when the extra is absent,
				// returns to MyMiGuActivity; any other value goes to PayTypeActivity with
				// entrance_type 5.
				if (entranceType == 0) {
					intent = new Intent(context, MyMiGuActivity.class);
				} else {
					// For example, a fetched chargeable amount of 8000 minus a stored initPayMigu
					// of 3000 sends 5000; a missing initPayMigu counts as 0.
					intent = new Intent(context, PayTypeActivity.class);
					// Until the loader callback runs, the coins computed from chargeAmount are sent.
					intent.putExtra("chargeMiguNum", balanceLoaded ? chargeableAmount - getSharedPreferences("params", 0).getLong("initPayMigu", 0) : miguNum);
					intent.putExtra("entrance_type", 5);
				}
				// Together the flags bring an existing instance of the target to the front and
				// close the screens above it. The Intent goes to that instance instead of creating
				// a new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		continueView.setOnClickListener(new OnClickListener() {
			Intent intent;

			@Override
			public void onClick(View v) {
				intent = new Intent(context, ChargeMiguMoneyActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		
		// The callback runs after onCreate returns; until then, or after onError, the three
		// balance views keep their layout text.
		new BalanceRequest(context, passId).query(new BalanceRequest.BalanceListener() {

	                @Override
	                public void onBalance(Long availableBalance,
	                        Long chargeableAmount, Long sendableAmount, Long freezedAmount) {
	                    MiGuChargePaySuccessActivity.this.availableBalance = availableBalance;
	                    MiGuChargePaySuccessActivity.this.chargeableAmount = chargeableAmount;
	                    balanceLoaded = true;
	                    MiGuChargePaySuccessActivity.this.sendAmount = sendableAmount;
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
	 * Present only to satisfy OnClickListener; every clickable view has its own anonymous
	 * listener.
	 */
	@Override
	public void onClick(View v) {
	}

}
