/*
 * First step of setting, changing or resetting the payment password. The passwordManageType extra
 * picks the title and tip. A completed entry in the grid starts PasswordManageStepTwoActivity for
 * a result, forwarding the type, passId, entrance_type and the entered password. When step two
 * returns result code 1 the grid is cleared and the error hint is shown; any other return only
 * clears the grid so the password can be typed again.
 */
package com.cmcc.migupaysdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.migupaysdk.customview.passwordview.GridPasswordView;

import pay.core.KeyboardUtil;
import pay.core.ResourceUtil;
import pay.core.SdkLogger;

/**
 * 支付密码设置/修改/修改忘记时第一步 输入密码的Activity
 */
public class PasswordManageStepOneActivity extends BaseActivity implements OnClickListener {
	private TextView titleView;
	private TextView tipView;
	private GridPasswordView passwordView;
	/**
	 * Mode read from the intent: 1 is set, 2 is modify, 3 is reset; any other value, including the
	 * default 0 when the extra is absent, falls to the default branch.
	 */
	int passwordManageType;
	private String titleText;
	private String tipText;
	String passId;
	final Context context = this;
	// 支付密码错误提示
	TextView passwordHintView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(ResourceUtil.getLayoutId(this, "activity_password_manage"));
		titleView = (TextView) this.findViewById(ResourceUtil.getViewId(this, "tv_title_name"));
		tipView = (TextView) this.findViewById(ResourceUtil.getViewId(this, "tv_tip"));
		passwordHintView = (TextView) this
				.findViewById(ResourceUtil.getViewId(this, "tv_password_hint"));
		passwordView = (GridPasswordView) this.findViewById(ResourceUtil.getViewId(this,
				"password_view"));
		passwordManageType = getIntent().getIntExtra("passwordManageType", 0);
		passId = getIntent().getStringExtra("passId");
		switch (passwordManageType) {
			// 设置支付密码
			case 1:
				titleText = getString(ResourceUtil.getStringId(context, "migusdk_setpassword_title"));
				tipText = getString(ResourceUtil.getStringId(context,
						"migusdk_setpassword_step_one_tip"));
				break;
			// 修改支付密码
			case 2:
				titleText = getString(ResourceUtil.getStringId(context, "migusdk_modifypassword_title"));
				tipText = getString(ResourceUtil.getStringId(context,
						"migusdk_managepassword_step_one_tip"));
				break;
			// 重置支付密码
			case 3:
				titleText = getString(ResourceUtil.getStringId(context, "migusdk_resetpassword_title"));
				tipText = getString(ResourceUtil.getStringId(context,
						"migusdk_managepassword_step_one_tip"));
				break;
			// An unknown type leaves titleText and tipText null, so both TextViews receive null
			// text and only a debug line is logged.
			default:
				SdkLogger.debug("entranceType","error");
		}
		titleView.setText(titleText);
		tipView.setText(tipText);
		ImageView backView = (ImageView) this.findViewById(ResourceUtil.getViewId(this, "iv_title_back"));
		backView.setOnClickListener(this);
		passwordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {

			public void onInputFinish(String psw) {
				// 密码输入完成后进入第二步确认密码
				Intent intent = new Intent(context, PasswordManageStepTwoActivity.class);
				intent.putExtra("passwordManageType", passwordManageType);
				// entrance_type is passed through unchanged, or -1 when this activity received
				// none; step two uses it to choose where to navigate after the server call.
				intent.putExtra("entrance_type", getIntent().getIntExtra("entrance_type", -1));
				intent.putExtra("passId", passId);
				intent.putExtra("psw", psw);
				// Request code 0 is the value onActivityResult checks for.
				startActivityForResult(intent, 0);
			}

			public void onPasswordCleared() {
				// Hides the mismatch hint when the grid reports it has been emptied.
				passwordHintView.setVisibility(View.INVISIBLE);

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the return from step two, so the keyboard reopens for
		// retyping.
		KeyboardUtil.showSoftInput(passwordView);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// result 1为错误
		if (requestCode == 0 && resultCode == 1) {
			passwordView.clearPassword();
			passwordHintView.setVisibility(View.VISIBLE);
		} else {
			// 其他情况清除输入密码
			passwordView.clearPassword();
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == ResourceUtil.getViewId(this, "iv_title_back")) {
			finish();
		}
	}
}
