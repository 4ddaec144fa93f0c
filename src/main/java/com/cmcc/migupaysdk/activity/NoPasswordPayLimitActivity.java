/*
 * Lets the user pick a password-free payment limit of 500, 1000, 5000, 10000 or unlimited (-1),
 * starting from the intent's limitamount, default 500. A tap marks the row at once and sends a
 * FreeLimitRequest. Success returns the amount to the previous screen; failure shows a toast and
 * restores the last confirmed amount. entrance_type chooses that previous screen: -1, the default,
 * means SetNoPasswordPayActivity, and any other value means SetPasswordSuccessActivity.
 */
package com.cmcc.migupaysdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import pay.core.FreeLimitRequest;
import pay.core.ResourceUtil;

public class NoPasswordPayLimitActivity extends BaseActivity implements
		View.OnClickListener
{
	/**
	 * 返回按钮
	 */
	private ImageView backButton;
	/**
	 * 标题
	 */
	private TextView titleView;
	/**
	 * 设置免密500
	 */
	private RelativeLayout amount500Layout;
	/**
	 * 设置免密1000
	 */
	private RelativeLayout amount1000Layout;
	/**
	 * 设置免密5000
	 */
	private RelativeLayout amount5000Layout;
	/**
	 * 免密10000
	 */
	private RelativeLayout amount10000Layout;
	/**
	 * 设置免密无限制
	 */
	private RelativeLayout amountUnlimitedLayout;

	/**
	 * 设置免密500对勾
	 */
	private ImageView amount500Check;
	/**
	 * 设置免密1000对勾
	 */
	private ImageView amount1000Check;
	/**
	 * 设置免密5000对勾
	 */
	private ImageView amount5000Check;
	/**
	 * 设置免密10000对勾
	 */
	private ImageView amount10000Check;
	/**
	 * 设置免密无限制对勾
	 */
	private ImageView amountUnlimitedCheck;

	Context context;
	/**
	 * Currently marked limit; -1 stands for unlimited.
	 */
	int limitAmount;
	/**
	 * Last amount known to be in effect: the starting one or the last accepted by the server; a
	 * failure rolls back to it.
	 */
	private int savedLimitAmount;
	/**
	 * -1, the default when the extra is absent, returns to SetNoPasswordPayActivity; other values
	 * return to SetPasswordSuccessActivity.
	 */
	int entranceType;

	private String passId;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must precede setContentView, since Android throws if a window feature is requested after
		// the content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.context = this;
		this.setContentView(ResourceUtil.getLayout(this.context,
				"activity_no_password_pay_limit"));

		entranceType = this.getIntent().getIntExtra("entrance_type", -1);
		limitAmount = this.getIntent().getIntExtra("limitamount", 500);
		savedLimitAmount = limitAmount;

		passId = this.getIntent().getStringExtra("passId");

		// 标题
		titleView = (TextView) findViewById(ResourceUtil.getId(context,
				"tv_title_name"));
		titleView.setText(ResourceUtil.getString(context,
				"no_password_pay_limit_tv1"));

		// 返回按钮
		backButton = (ImageView) findViewById(ResourceUtil.getId(context,
				"iv_title_back"));

		amount500Layout = (RelativeLayout) this.findViewById(ResourceUtil
				.getId(context, "rl_no_password_pay_amount_500"));
		amount1000Layout = (RelativeLayout) this.findViewById(ResourceUtil
				.getId(context, "rl_no_password_pay_amount_1000"));
		amount5000Layout = (RelativeLayout) this.findViewById(ResourceUtil
				.getId(context, "rl_no_password_pay_amount_5000"));
		amount10000Layout = (RelativeLayout) this.findViewById(ResourceUtil
				.getId(context, "rl_no_password_pay_amount_10000"));
		amountUnlimitedLayout = (RelativeLayout) this.findViewById(ResourceUtil
				.getId(context, "rl_no_password_pay_amount_unlimited"));

		amount500Check = (ImageView) this.findViewById(ResourceUtil.getId(
				context, "iv_no_password_pay_amount_500"));
		amount1000Check = (ImageView) this.findViewById(ResourceUtil.getId(
				context, "iv_no_password_pay_amount_1000"));
		amount5000Check = (ImageView) this.findViewById(ResourceUtil.getId(
				context, "iv_no_password_pay_amount_5000"));
		amount10000Check = (ImageView) this.findViewById(ResourceUtil.getId(
				context, "iv_no_password_pay_amount_10000"));
		amountUnlimitedCheck = (ImageView) this.findViewById(ResourceUtil
				.getId(context, "iv_no_password_pay_amount_unlimited"));

		// force true draws the initial mark without sending a request.
		setAmountSelection(limitAmount, true);

		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent;
				if (entranceType == -1) {
					intent = new Intent(context, SetNoPasswordPayActivity.class);
					intent.putExtra("limitamount", limitAmount);
					// CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target in the
					// task, finishing activities above it and handing it this intent through
					// onNewIntent. The back button passes limitAmount as it currently stands.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				} else {
					intent = new Intent(context, SetPasswordSuccessActivity.class);
					intent.putExtra("limitamount", limitAmount);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}
			}
		});

		amount500Layout.setOnClickListener(this);
		amount1000Layout.setOnClickListener(this);
		amount5000Layout.setOnClickListener(this);
		amount10000Layout.setOnClickListener(this);
		amountUnlimitedLayout.setOnClickListener(this);
	}

	/**
	 * Hides all five marks and shows the one matching amount; any other amount leaves none shown.
	 * With force false it also sends a FreeLimitRequest with "1" as the fourth argument.
	 */
	private void setAmountSelection(final int amount, boolean force) {
		this.amount500Check.setVisibility(View.INVISIBLE);
		this.amount1000Check.setVisibility(View.INVISIBLE);
		this.amount5000Check.setVisibility(View.INVISIBLE);
		this.amount10000Check.setVisibility(View.INVISIBLE);
		this.amountUnlimitedCheck.setVisibility(View.INVISIBLE);
		switch (amount) {
			case 500:
				amount500Check.setVisibility(View.VISIBLE);
				break;
			case 1000:
				amount1000Check.setVisibility(View.VISIBLE);
				break;
			case 5000:
				amount5000Check.setVisibility(View.VISIBLE);
				break;
			case 10000:
				amount10000Check.setVisibility(View.VISIBLE);
				break;
			case -1:
				amountUnlimitedCheck.setVisibility(View.VISIBLE);
				break;
			default:
		}

		if (!force) {
			FreeLimitRequest request = new FreeLimitRequest(this.context,
					passId, amount, "1", new FreeLimitRequest.FreeLimitListener()
			{
				@Override
				public void onSuccess()
				{
					// Only at this point does the new amount become the fallback for later
					// failures.
					savedLimitAmount = amount;
					Intent intent;
					if (entranceType == -1) {
						intent = new Intent(context, SetNoPasswordPayActivity.class);
						intent.putExtra("limitamount", amount);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
					} else {
						intent = new Intent(context, SetPasswordSuccessActivity.class);
						intent.putExtra("limitamount", amount);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
					}
				}

				@Override
				public void onFailure()
				{
					Toast.makeText(context, "设置失败", Toast.LENGTH_SHORT).show();
					// Example: saved is 500, the user taps 5000, and the mark moves to 5000. The
					// request fails, so limitAmount returns to 500 and its mark is redrawn; force
					// true keeps this from sending another request.
					limitAmount = savedLimitAmount;
					setAmountSelection(limitAmount, true);
				}
			});

			request.send();
		}
	}

	@Override
	public void onClick(View v)
	{
		// Ids are looked up by name on each click; tapping the row that is already selected still
		// sends a request.
		if (v.getId() == ResourceUtil.getId(context,
				"rl_no_password_pay_amount_500")) {
			limitAmount = 500;
			setAmountSelection(limitAmount, false);
		}

		else if (v.getId() == ResourceUtil.getId(context,
				"rl_no_password_pay_amount_1000")) {
			limitAmount = 1000;
			setAmountSelection(limitAmount, false);
		}

		else if (v.getId() == ResourceUtil.getId(context,
				"rl_no_password_pay_amount_5000")) {
			limitAmount = 5000;
			setAmountSelection(limitAmount, false);
		}

		else if (v.getId() == ResourceUtil.getId(context,
				"rl_no_password_pay_amount_10000")) {
			limitAmount = 10000;
			setAmountSelection(limitAmount, false);
		}

		else if (v.getId() == ResourceUtil.getId(context,
				"rl_no_password_pay_amount_unlimited")) {
			limitAmount = -1;
			setAmountSelection(limitAmount, false);
		}
	}
}
