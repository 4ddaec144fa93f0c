/*
 * Second step of the payment password flow: the user retypes the password passed from step one. A
 * mismatch ends this activity with result code 1 so step one can show its hint, while a match
 * enables the button. The button's click sends a SetPasswordRequest, built into XML, through
 * HttpRequester; for type 1 a success is followed by a FreeLimitRequest. Outcomes either open
 * SetPasswordSuccessActivity or show a SetPasswordResultDialog, whose callback routes by type and
 * entrance_type to PayTypeActivity, PayPasswordManageActivity or ModifyPasswordStepOneActivity
 * through trtIntent.
 */
package com.cmcc.migupaysdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.migupaysdk.customview.passwordview.GridPasswordView;

import pay.core.FreeLimitRequest;
import pay.core.HttpRequester;
import pay.core.KeyboardUtil;
import pay.core.PayRequestException;
import pay.core.ResourceUtil;
import pay.core.SdkLogger;
import pay.core.SetPasswordRequest;
import pay.core.SetPasswordResultDialog;
import pay.core.XmlBuilder;

/**
 * 支付密码设置/修改/修改忘记时第二步 验证密码的Activity
 */
public class PasswordManageStepTwoActivity extends BaseActivity implements OnClickListener {
	private TextView titleView;
	private TextView tipView;
	private GridPasswordView passwordView;
	/**
	 * Enabled when the retyped password equals password and disabled again when the grid is
	 * cleared.
	 */
	Button nextButton;
    private String titleText; // 顶部的标题
    private String tipText; // 提示语
    private String buttonText; // 按钮的文本
	int passwordManageType;
	/**
	 * Password entered in step one, read from the psw extra; it is compared with the retyped value
	 * and is what gets sent to the server.
	 */
	String password;
	/**
	 * 设置支付密码所需的passId
	 */
	private String passId;
	final Context context = this;
	/**
	 * 支付密码设置结果对话框
	 */
	private SetPasswordResultDialog confirmDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(ResourceUtil.getLayoutId(this, "activity_password_manage"));
		titleView = (TextView) this.findViewById(ResourceUtil.getViewId(this, "tv_title_name"));
		tipView = (TextView) this.findViewById(ResourceUtil.getViewId(this, "tv_tip"));
		nextButton = (Button) this.findViewById(ResourceUtil.getViewId(this, "bt_next"));
		passwordView = (GridPasswordView) this.findViewById(ResourceUtil.getViewId(this,
				"password_view"));
		passwordManageType = getIntent().getIntExtra("passwordManageType", 0);
		password = getIntent().getStringExtra("psw");
		passId = getIntent().getStringExtra("passId");

		// Step one uses the same layout and never touches bt_next; here the button is shown
		// explicitly.
		nextButton.setVisibility(View.VISIBLE);
		switch (passwordManageType) {
		// 设置支付密码
		case 1:
			titleText = getString(ResourceUtil.getStringId(context, "migusdk_setpassword_title"));
			tipText = getString(ResourceUtil.getStringId(context,
					"migusdk_managepassword_step_two_tip"));
			// Only the set flow labels the button as next; modify and reset label it as confirm.
			buttonText = getString(ResourceUtil.getStringId(context, "migusdk_next"));
			break;
		// 修改支付密码
		case 2:
			titleText = getString(ResourceUtil.getStringId(context, "migusdk_modifypassword_title"));
			tipText = getString(ResourceUtil.getStringId(context,
					"migusdk_managepassword_step_two_tip"));
			buttonText = getString(ResourceUtil.getStringId(context, "migusdk_confirm"));
			break;
		// 重置密码类型
		case 3:
			titleText = getString(ResourceUtil.getStringId(context, "migusdk_resetpassword_title"));
			tipText = getString(ResourceUtil.getStringId(context,
					"migusdk_managepassword_step_two_tip"));
			buttonText = getString(ResourceUtil.getStringId(context, "migusdk_confirm"));
			break;
		// Other types leave the title, tip and button texts null and only log.
		default:
			SdkLogger.debug("entranceType", "error");
		}
		titleView.setText(titleText);
		tipView.setText(tipText);
		nextButton.setText(buttonText);
		ImageView backView = (ImageView) this.findViewById(ResourceUtil.getViewId(this, "iv_title_back"));
		backView.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		passwordView
				.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {

					public void onInputFinish(String psw) {
						InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
						// Toggles the soft keyboard that onResume showed, before the button is
						// used.
						imm.toggleSoftInput(0,
								InputMethodManager.HIDE_NOT_ALWAYS);
						if (password.equals(psw)) {
							nextButton.setEnabled(true);
						} else {
							// Mismatch: result code 1 tells step one, which used request code 0,
							// to clear its grid and show the error hint, and the user starts again
							// from the first entry.
							setResult(1);
							finish();
						}

					}

					public void onPasswordCleared() {
						nextButton.setEnabled(false);

					}
				});

	}

	@Override
	protected void onResume() {
		super.onResume();
		KeyboardUtil.showSoftInput(passwordView);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a dialog that is still showing, so it does not outlive this activity's window.
		if (confirmDialog != null && confirmDialog.isShowing()){
			confirmDialog.dismiss();
		}
	}

	/**
	 * 显示设置支付密码成功或失败对话框
	 */
	public final void showConfirmDialog(boolean setresult) {
		confirmDialog = new SetPasswordResultDialog(context,setresult,true);
		confirmDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		// With entrance_type 1, every type opens PayTypeActivity carrying the result, plus
		// entrance_type 3 for set or 2 for modify and reset. Otherwise set only closes the dialog,
		// while modify and reset go to PayPasswordManageActivity on success or back to
		// ModifyPasswordStepOneActivity on failure, forwarding passId and phoneNo.
		confirmDialog.callback = new SetPasswordResultDialog.SetPasswordResultCallback() {
					@Override
					public void onResult(boolean result) {
						switch (passwordManageType) {
							// 设置支付密码
							case 1:
                                if (getIntent().getIntExtra("entrance_type", -1) == 1) {
                                    Intent intent = new Intent(context, PayTypeActivity.class);
                                    intent.putExtra("setresult", result);
                                    intent.putExtra("entrance_type", 3);
                                    trtIntent(intent);
                                } else {
                                    // In the set flow outside entrance 1, only the dialog closes
                                    // and this activity stays open.
                                    confirmDialog.dismiss();
                                }
								break;
							// 修改支付密码
							case 2:
                                if (getIntent().getIntExtra("entrance_type", -1) == 1) {
                                    Intent intent = new Intent(context, PayTypeActivity.class);
                                    intent.putExtra("setresult", result);
                                    intent.putExtra("entrance_type", 2);
                                    trtIntent(intent);
                                } else {
                                    if (result) {
                                        Intent intent = new Intent(context, PayPasswordManageActivity.class);
										intent.putExtra("passId", getIntent().getStringExtra("passId"));
                                        intent.putExtra("phoneNo", getIntent().getStringExtra("phoneNo"));
                                        trtIntent(intent);
                                    } else {
                                        Intent intent = new Intent(context, ModifyPasswordStepOneActivity.class);
										intent.putExtra("passId", getIntent().getStringExtra("passId"));
                                        intent.putExtra("phoneNo", getIntent().getStringExtra("phoneNo"));
                                        trtIntent(intent);
                                    }
                                }

								break;
							// 重置支付密码
							case 3:
                                if (getIntent().getIntExtra("entrance_type", -1) == 1) {
                                    Intent intent = new Intent(context, PayTypeActivity.class);
                                    intent.putExtra("setresult", result);
                                    intent.putExtra("entrance_type", 2);
                                    trtIntent(intent);
                                } else {
                                    if (result) {
                                        Intent intent = new Intent(context, PayPasswordManageActivity.class);
										intent.putExtra("passId", getIntent().getStringExtra("passId"));
                                        intent.putExtra("phoneNo", getIntent().getStringExtra("phoneNo"));
                                        trtIntent(intent);
                                    } else {
                                        Intent intent = new Intent(context, ModifyPasswordStepOneActivity.class);
										intent.putExtra("passId", getIntent().getStringExtra("passId"));
                                        intent.putExtra("phoneNo", getIntent().getStringExtra("phoneNo"));
                                        trtIntent(intent);
                                    }
                                }
								break;
							// Unknown types navigate nowhere.
							default:

						}

					}

				};
		// The user cannot dismiss the dialog by tapping outside it.
		confirmDialog.setCanceledOnTouchOutside(false);
		// Showing a dialog on a finishing activity can fail, so it is shown only while the
		// activity is not finishing.
		if (confirmDialog != null
				&& !((Activity) context).isFinishing()) {
			confirmDialog.show();
		}

	}

	@Override
	public void onClick(View view) {
		if (view.getId() == ResourceUtil.getViewId(context, "iv_title_back")) {
			finish();
		} else if (view.getId() == ResourceUtil.getViewId(context, "bt_next")) {
			// Only builds the request from passId and the step-one password, together with its
			// listener; the network call happens in HttpRequester.send below.
			SetPasswordRequest pwRequest = new SetPasswordRequest(context, passId,
					password, new SetPasswordRequest.PasswordListener() {

						@Override
						public void onSuccess() {
							if (passwordManageType == 1) {
								//设置支付密码成功后查询免密限额
								new FreeLimitRequest(context,passId, 500, "1", new FreeLimitRequest.FreeLimitListener() {
									@Override
									public void onSuccess() {
										if (passwordManageType == 1){
                                        Intent intent = new Intent(context, SetPasswordSuccessActivity.class);
                                        intent.putExtra("setresult", true);
										intent.putExtra("passId", getIntent().getStringExtra("passId"));
                                        intent.putExtra("entrance_type", getIntent().getIntExtra("entrance_type", -1));
                                        // CLEAR_TOP with SINGLE_TOP reuses an existing
                                        // SetPasswordSuccessActivity in the task and closes the
                                        // activities above it, instead of stacking a new instance.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        startActivity(intent);
									} else {
											showConfirmDialog(true);
										}
									}

									@Override
									public void onFailure() {
										showConfirmDialog(false);
									}
								}).send();
							} else {
								showConfirmDialog(true);
							}
						}

						@Override
						public void onFailure() {
							showConfirmDialog(false);
						}
					});
			try {
				// The body is the form field xml= followed by XML built from the request and its
				// signature.
				HttpRequester.send("xml=" + XmlBuilder.build(pwRequest.request, pwRequest.sign),
						pwRequest.url, 1, pwRequest.handler);
			} catch (PayRequestException e) {
				// A PayRequestException is only logged, so no dialog appears and the screen stays
				// as it was.
				SdkLogger.error(e.getLocalizedMessage(), e);
			}

		}
	}

	/**
	 * Starts the target with CLEAR_TOP and SINGLE_TOP, so an instance already in the back stack is
	 * brought forward with everything above it closed; then it finishes this activity as well.
	 */
	private void trtIntent(Intent intent){
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}
}
