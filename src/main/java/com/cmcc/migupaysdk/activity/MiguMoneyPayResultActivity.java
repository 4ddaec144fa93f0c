/*
 * Shows the final result of a coin payment and reports it back. The status extra picks the layout:
 * 0 shows the success image and the paid amount, and 1 shows the failure image and a pay-again
 * button. Both the confirm button and the back key call submitResult, which builds a
 * PayResultParams from the two parameter objects carried in the intent and hands it to
 * PayResultLauncher. Pay again instead restarts PayTypeActivity and finishes this screen without
 * reporting anything.
 */
package com.cmcc.migupaysdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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

/**
 * 成功失败提交页面
 */
public class MiguMoneyPayResultActivity extends BaseActivity {
	Context context = this;
	private ImageView backImage;
	private TextView titleView;
	private ImageView successImage;
	private ImageView failImage;
	private TextView resultView;
	private TextView payNumberView;
	private PayRequestParams payRequestParams;
	private PayAskResponseParams payAskResponseParams;
	private Button confirmButton;
	private Button payAgainButton;
	/**
	 * Replaced in onCreate by the status extra, which is null when the extra is missing.
	 */
	private String status = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceUtil.getLayoutId(context, "activity_migu_money_pay_result"));
		// submitResult dereferences both parameter objects, so every launch must carry both
		// extras.
		this.payRequestParams = (PayRequestParams) getIntent().getExtras().get("payRequestParams");
		this.payAskResponseParams = (PayAskResponseParams) getIntent().getExtras().get("payAskResponseParams");
		this.status = getIntent().getStringExtra("status");
		backImage = (ImageView) findViewById(ResourceUtil.getViewId(context, "iv_title_back"));
		backImage.setVisibility(View.INVISIBLE);
		successImage = (ImageView) findViewById(ResourceUtil.getViewId(context, "imamge_pay_success"));
		failImage = (ImageView) findViewById(ResourceUtil.getViewId(context, "imamge_pay_fail"));
		resultView = (TextView) findViewById(ResourceUtil.getViewId(context, "tv_pay_result"));
		titleView = (TextView) findViewById(ResourceUtil.getViewId(context, "tv_title_name"));
		payNumberView = (TextView) findViewById(ResourceUtil.getViewId(context, "tv_pay_number"));
		confirmButton = (Button) findViewById(ResourceUtil.getViewId(context, "btn_confirm_or_cancel"));
		payAgainButton = (Button) findViewById(ResourceUtil.getViewId(context, "btn_pay_again"));
		// Any status other than 0 or 1 leaves the layout's default visibility and texts in place.
		if ("0".equals(status)) {
			titleView.setText(ResourceUtil.getStringId(context, "pay_success_title"));
			payAgainButton.setVisibility(View.GONE);
			successImage.setVisibility(View.VISIBLE);
			failImage.setVisibility(View.GONE);
			resultView.setText(ResourceUtil.getStringId(context, "pay_success"));
			payNumberView.setVisibility(View.VISIBLE);
			// getTotalPrice must hold an integer string, since Long.parseLong throws otherwise.
			// For example, a total of 1500 is passed as 1500L to format3 and placed between the
			// localized prefix and unit strings.
			payNumberView.setText(getString(ResourceUtil.getStringId(context, "pay_migu_money_number"))
					+ AmountFormatter.format3(Long.valueOf(Long.parseLong(payRequestParams.getTotalPrice())))
					+ getString(ResourceUtil.getStringId(context, "migu_money_unit")));
			confirmButton.setText(ResourceUtil.getStringId(context, "button_text_confirm"));
		} else if ("1".equals(status)) {
			titleView.setText(ResourceUtil.getStringId(context, "pay_failure_title"));
			payAgainButton.setVisibility(View.VISIBLE);
			successImage.setVisibility(View.GONE);
			failImage.setVisibility(View.VISIBLE);
			resultView.setText(ResourceUtil.getStringId(context, "pay_failure"));
			payNumberView.setVisibility(View.GONE);
			payNumberView.setText("");
			confirmButton.setText(ResourceUtil.getStringId(context, "pay_failure_pay_cancel"));
		}

		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitResult();
			}

		});
		payAgainButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PayTypeActivity.class);
				// No result is reported on this path; the screen finishes right after starting
				// PayTypeActivity with entrance_type 6.
				intent.putExtra("entrance_type", 6);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * Back reports the same result as the confirm button instead of only closing.
	 */
	@Override
	public void onBackPressed() {
		submitResult();
	}

	/**
	 * Builds the report from the order id in the ask response and the transaction id, extension
	 * data and price in the request. The order result defaults to 1 and becomes 2 only for status
	 * 1. Status 0 adds code 200, the success message and other-type 6; status 1 adds code 6001 and
	 * the cancel message; any other status leaves code and message unset. The total price is
	 * copied into both totalPrice and otherPrice, and the activity is not finished here.
	 */
	final void submitResult() {
		PayResultParams ret = new PayResultParams();
		ret.setOrderId(payAskResponseParams.getOrderId());
		ret.setTransactionID(payRequestParams.getTransactionId());
		ret.setOrderResult("1");
		if ("0".equals(status)) {
			ret.setCode("200");
			ret.setMessage("支付成功");
			ret.setOtherType("6");
		} else if ("1".equals(status)) {
			ret.setOrderResult("2");
			ret.setCode("6001");
			ret.setMessage("用户中途取消");
		}
		ret.setBizEXT(payRequestParams.getBizEXT());
		ret.setTotalPrice(payRequestParams.getTotalPrice());
		ret.setOtherPrice(payRequestParams.getTotalPrice());
		PayResultLauncher.getInstance();
		PayResultLauncher.launch(context, ret);
	
	}
}
