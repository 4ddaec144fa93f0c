/*
 * First step of changing a payment password: the user re-enters the current password, which is
 * checked for the passId passed in. When GridPasswordView reports a complete input, a
 * PasswordVerifier checks it. Success forwards passId and phoneNo to PasswordManageStepOneActivity
 * and finishes this screen, while an error clears the input and shows a hint. The forget link is
 * usable only for account types 1 and 3, each routed to its own recovery screen, and the soft
 * keyboard is raised on every resume.
 */
package com.cmcc.migupaysdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.migupaysdk.customview.passwordview.GridPasswordView;

import pay.core.KeyboardUtil;
import pay.core.PasswordVerifier;
import pay.core.PayPreferences;
import pay.core.ResourceUtil;

/**
 * 修改密码流程第一步
 */
public class ModifyPasswordStepOneActivity extends BaseActivity implements View.OnClickListener {
	GridPasswordView passwordView;
	Context context;
	private TextView titleView;
	private ImageView backImage;
	private TextView forgetView;
	TextView hintView;
	private TextView accountView;
	String passId;
	/**
	 * Last complete input; it is overwritten on each onInputFinish and read only by that
	 * verification.
	 */
	String password ="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		setContentView(ResourceUtil.getLayoutId(context, "activity_modify_password_step_one"));
		passId = getIntent().getStringExtra("passId");
		titleView = (TextView) findViewById(ResourceUtil.getViewId(context, "tv_title_name"));
		titleView.setText(ResourceUtil.getStringId(context, "modify_passwordstepone_title"));
		backImage = (ImageView) findViewById(ResourceUtil.getViewId(context, "iv_title_back"));
		accountView = (TextView) findViewById(ResourceUtil.getViewId(context, "tv_account"));
		accountView.setText(getIntent().getStringExtra("phoneNo"));
		hintView = (TextView) findViewById(ResourceUtil.getViewId(context, "tv_edit_hint"));
		forgetView = (TextView) findViewById(ResourceUtil.getViewId(context, "tv_forget"));
		// Any account type other than 1 or 3 hides the link, and onClick would start nothing for
		// such types anyway.
		if(PayPreferences.getAccountType(context) != 1 &&
				PayPreferences.getAccountType(context) != 3){
			forgetView.setVisibility(View.INVISIBLE);
		}
		passwordView = (GridPasswordView) findViewById(ResourceUtil.getViewId(context, "password_view"));
		passwordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
			/**
			 * 输入密码完成后回调
			 */
			@Override
			public void onInputFinish(String inputPassword) {
				password = inputPassword;
				// A new verifier is built for each completed input, so typing again after an error
				// starts a fresh check.
				PasswordVerifier pv = new PasswordVerifier(context, passId,password);
				pv.verify(new PasswordVerifier.VerifyPasswordCallback() {
					@Override
					public void onSuccess() {
						hintView.setVisibility(View.INVISIBLE);
						Intent intent = new Intent(context, PasswordManageStepOneActivity.class);
						/** 2为修改密码 */
						intent.putExtra("passwordManageType", 2);
						intent.putExtra("entrance_type", 0);
						// passId and phoneNo are re-read from this screen's own intent and passed
						// on unchanged.
						intent.putExtra("passId", getIntent().getStringExtra("passId"));
						intent.putExtra("phoneNo", getIntent().getStringExtra("phoneNo"));
						startActivity(intent);
						// finish() removes this step, so back from the next screen does not return
						// here.
						finish();
					}

					@Override
					public void onError(int code, String message) {
						passwordView.clearPassword();
						hintView.setVisibility(View.VISIBLE);
						// Code 9102 shows the local hint string; any other code shows the message
						// that came with the error.
						if (code == 9102) {
							hintView.setText(ResourceUtil.getStringId(context, "modify_passwordstepone_hint"));
						} else {
							hintView.setText(message);
						}
					}

				});

			}

			/**
			 * 输入密码过程回调
			 */
			@Override
			public void onPasswordCleared() {
				// Hides any error hint once the input has been cleared.
				hintView.setVisibility(View.INVISIBLE);
			}

		});
		backImage.setOnClickListener(this);
		forgetView.setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the return from a forget-password screen, so the
		// keyboard is raised again for the password cells.
		KeyboardUtil.showSoftInput(passwordView);

	}
	@Override
	public void onClick(View v) {
		// View ids are looked up by name at runtime through ResourceUtil, so they are compared
		// with if/else rather than with a switch on constants.
		if (v.getId() == ResourceUtil.getViewId(context, "iv_title_back")) {
			finish();
		} else if (v.getId() == ResourceUtil.getViewId(context, "tv_forget")) {
			if(PayPreferences.getAccountType(context) == 1){
				Intent intent = new Intent(context, ForgetPasswordStepOneActivity.class);
				intent.putExtra("passId", getIntent().getStringExtra("passId"));
				intent.putExtra("phoneNo", getIntent().getStringExtra("phoneNo"));
				startActivity(intent);
			}else if(PayPreferences.getAccountType(context) == 3){
				Intent intent = new Intent(context, PasswordByUserCenter.class);
				intent.putExtra("isSetPassword", false);
				intent.putExtra("passId", getIntent().getStringExtra("passId"));
				intent.putExtra("phoneNo", getIntent().getStringExtra("phoneNo"));
				startActivity(intent);
			}
			
		}
	}
}
