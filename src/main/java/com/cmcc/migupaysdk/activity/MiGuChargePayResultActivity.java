/*
 * Shows the outcome of a coin top-up. Intent extras choose a success or a failure layout, and on
 * success the paid amount is turned into a coin count for display. Each button and link leaves by
 * starting another activity with the single-top and clear-top flags. A balance query starts in
 * onCreate for either outcome. Its callback fills the three balance views and sets balanceLoaded,
 * which the confirm and cancel handlers read to choose how many charged coins to pass to
 * PayTypeActivity. The intent field is shared by all four click handlers and is rewritten on each
 * click.
 */
package com.cmcc.migupaysdk.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pay.core.AmountFormatter;
import pay.core.BalanceRequest;
import pay.core.PayPreferences;
import pay.core.ResourceUtil;

@SuppressLint("HandlerLeak")
public class MiGuChargePayResultActivity extends BaseActivity {
	Context context;
	private TextView titleView;
	private ImageView successImage;
	private ImageView failImage;
	private TextView resultView;
	private TextView chargeAccountView;
	TextView availableView;
	TextView availableChargeView;
	TextView availableSendView;
	private TextView continueChargeView;
	private TextView chargeMoneyView;
	private TextView chargeNumView;
	private Button confirmButton;
	private Button cancelButton;
	private Button continueButton;
	private LinearLayout successLayout;
	private boolean isSuccess;
	private String passId;
	/**
	 * Amount paid, parsed from the chargeAmount extra; it stays null when the top-up failed,
	 * because it is assigned only on success.
	 */
	private Double chargeAmount;//人民币
	/**
	 * Coins derived from chargeAmount in onCreate. It stays 0 on failure, and 0 is then what
	 * confirm and cancel pass if the balance never arrives.
	 */
	private int miguNum;//咪咕数量
	long balance;
	long totalMigu;
	long sendMigu;
	/**
	 * Set only by onBalance, after totalMigu has been written; while false, totalMigu still holds
	 * its default 0.
	 */
	boolean balanceLoaded;
	Intent intent;
	/**
	 * Read from the entrance_type extra with default 0. A value of 0 sends the user to
	 * MyMiGuActivity, and any other value sends them to PayTypeActivity.
	 */
	int entranceType;
	
	/**
	 * The empty override consumes the back key, so this screen is left only by starting another
	 * activity from its buttons or links.
	 */
	@Override
	public void onBackPressed() {  
	}

	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceUtil.getLayoutId(context, "activity_migu_charge_result"));
		// The extra key is spelled isSucess, and a sender using another spelling gets the default
		// false and the failure layout.
		isSuccess = getIntent().getBooleanExtra("isSucess", false);
		passId = getIntent().getStringExtra("passId");
		if(isSuccess){
			// When isSucess is true, the chargeAmount extra must be a decimal string, since
			// parseDouble throws on null or unparsable text.
			chargeAmount = Double.parseDouble(getIntent().getStringExtra("chargeAmount"));
			// The cast truncates toward zero, so a chargeAmount of 2.5 gives 275 coins and 0.99
			// gives 108 (108.9 cut down).
			miguNum = (int) (chargeAmount * 110.0);
		}
		entranceType = getIntent().getIntExtra("entrance_type", 0);
		ImageView backImage = (ImageView) findViewById(ResourceUtil.getViewId(context, "iv_title_back"));
		backImage.setVisibility(View.INVISIBLE);
		titleView = (TextView) findViewById(ResourceUtil.getViewId(context, "tv_title_name"));
		successImage = (ImageView) findViewById(ResourceUtil.getViewId(context, "image_charge_success"));
		failImage = (ImageView) findViewById(ResourceUtil.getViewId(context, "image_charge_fail"));
		resultView = (TextView) findViewById(ResourceUtil.getViewId(context, "tv_charge_result"));
		successLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(context, "charge_success_layout"));
		chargeAccountView = (TextView) findViewById(ResourceUtil.getViewId(context, "tv_charge_account"));
		chargeAccountView.setText(PayPreferences.getAccountName(context));
		availableChargeView = (TextView) findViewById(ResourceUtil.getViewId(context, "tv_account_available_charge"));
		availableView = (TextView) findViewById(ResourceUtil.getViewId(context, "tv_account_available"));
		availableSendView = (TextView) findViewById(ResourceUtil.getViewId(context, "tv_account_available_send"));
		continueChargeView = (TextView) findViewById(ResourceUtil.getViewId(context, "tv_continue_charge"));
		chargeMoneyView = (TextView) findViewById(ResourceUtil.getViewId(context, "tv_charge_migu_money"));
		chargeNumView = (TextView) findViewById(ResourceUtil.getViewId(context, "tv_charge_migu_num"));
		confirmButton = (Button) findViewById(ResourceUtil.getViewId(context, "btn_confirm_pay"));
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("static-access")
			@Override
			public void onClick(View v) {
				if(entranceType==0){
					intent = new Intent(context, MyMiGuActivity.class);
				}else{
					intent = new Intent(context, PayTypeActivity.class);
					long initPayMigu = context.getSharedPreferences("params", context.MODE_PRIVATE).getLong("initPayMigu", 0);//点击取消返回上一个界面时初始余额
					// totalMigu stays 0 until onBalance runs. Until then the coins computed from
					// chargeAmount are passed instead.
					long chargeMigu = balanceLoaded ? totalMigu - initPayMigu : miguNum;  // 充值咪咕币=充值后咪咕币余额-点击取消返回上一个界面时初始余额
					// Example: if 500 was stored as initPayMigu and the loaded total is 800, then
					// 300 is passed; before the balance arrives, a payment of 2.5 passes 275
					// instead.
					intent.putExtra("chargeMiguNum", chargeMigu);
					intent.putExtra("entrance_type", 5);
				}
            	// CLEAR_TOP removes the activities above an existing instance of the target in the
            	// task. SINGLE_TOP lets that instance take the intent through onNewIntent instead
            	// of being recreated, and with no instance a new one starts.
            	intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				                
			}
		});
		// The continue link, shown on success, and the continue button, shown on failure, both
		// reopen ChargeMiguMoneyActivity with the same flags.
		continueChargeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(context, ChargeMiguMoneyActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		cancelButton = (Button) findViewById(ResourceUtil.getViewId(context, "btn_cancel"));
		continueButton = (Button) findViewById(ResourceUtil.getViewId(context, "btn_continue_charge"));
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@SuppressWarnings("static-access")
			@Override
			public void onClick(View v) {
				// Same routing and charged-coin calculation as the confirm button; only one of the
				// two is visible, depending on the outcome.
				if(entranceType==0){
					intent = new Intent(context, MyMiGuActivity.class);
				}else{
					intent = new Intent(context, PayTypeActivity.class);
					long initPayMigu = context.getSharedPreferences("params", context.MODE_PRIVATE).getLong("initPayMigu", 0);//点击取消返回上一个界面时初始余额
					// On a failed top-up miguNum is 0, so 0 is passed until the balance has
					// loaded.
					long chargeMigu = balanceLoaded ? totalMigu - initPayMigu : miguNum;  // 充值咪咕币=充值后咪咕币余额-点击取消返回上一个界面时初始余额
					intent.putExtra("chargeMiguNum", chargeMigu);
					intent.putExtra("entrance_type", 5);
				}
            	intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(context, ChargeMiguMoneyActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		
		// The amount views are filled only in this branch, because chargeAmount is null on
		// failure.
		if (isSuccess) {
			titleView.setText(ResourceUtil.getStringId(context, "migu_charge_success"));
			resultView.setText(ResourceUtil.getStringId(context, "migu_charge_success"));
			resultView.setTextColor(getResources().getColor(ResourceUtil.getColorId(context, "main_theme_color")));
			successImage.setVisibility(View.VISIBLE);
			failImage.setVisibility(View.GONE);
			confirmButton.setVisibility(View.VISIBLE);
			continueChargeView.setVisibility(View.VISIBLE);
			continueButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
			successLayout.setVisibility(View.VISIBLE);
			chargeNumView.setText(AmountFormatter.format2(miguNum));
			chargeMoneyView.setText(AmountFormatter.format4(chargeAmount));
			
		}else {
			titleView.setText(ResourceUtil.getStringId(context, "migu_charge_fail"));
			resultView.setText(ResourceUtil.getStringId(context, "migu_charge_fail"));
			resultView.setTextColor(getResources().getColor(ResourceUtil.getColorId(context, "darker_gray")));
			successImage.setVisibility(View.GONE);
			failImage.setVisibility(View.VISIBLE);
			confirmButton.setVisibility(View.GONE);
			continueChargeView.setVisibility(View.GONE);
			continueButton.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.VISIBLE);
			successLayout.setVisibility(View.GONE);
		}
		// The query runs for both outcomes. onError does nothing, which leaves the balance views
		// as laid out and balanceLoaded false.
		BalanceRequest balanceRequest = new BalanceRequest(context, passId);
		balanceRequest.query(new BalanceRequest.BalanceListener() {
			@Override
			public void onError() {
			}
			@Override
			public void onBalance(Long miguAmount, Long miguAmountTotal, Long miguAmountPresent, Long miguAmountFrozen) {
				// The Long arguments are unboxed into long fields, so the three that are used must
				// be non-null.
				balance = miguAmount;
				totalMigu = miguAmountTotal;
				balanceLoaded = true;
				sendMigu = miguAmountPresent;
				availableChargeView.setText(AmountFormatter.format3(Long.valueOf(totalMigu)));
				availableSendView.setText(AmountFormatter.format3(Long.valueOf(sendMigu)));
				availableView.setText(AmountFormatter.format3(Long.valueOf(balance)));
			}

		});
	}
}
