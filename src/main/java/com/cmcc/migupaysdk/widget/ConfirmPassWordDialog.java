/*
 * Collects a payment password in a grid input and has it checked by the server. Once every digit
 * is entered, onMaxLength stores the password and starts a PayPasswordCheck, with a progress
 * dialog shown meanwhile. On success the listener gets true and the dialog closes. On failure an
 * error hint appears, the listener gets false and the dialog stays open for another try. The
 * cancel button reports false with the last full password entered, or "" if none, and then closes
 * the dialog.
 */
package com.cmcc.migupaysdk.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cmcc.migupaysdk.util.ProgressDialogUtil;
import pay.core.ResourceUtil;
import com.jungly.gridpasswordview.GridPasswordView;

/******************************************************
 * 支付密码输入框，调用的地方需要实现 onConfirmResult(boolean isNoPayPassword,String
 * password)方法
 ******************************************************/
public class ConfirmPassWordDialog extends Dialog {

	protected ConfirmResultListener confirmResultListener;
	protected Context context;
	protected TextView imbtnCancel;

	private GridPasswordView gridPasswordView;
	/**
	 * Set to false before every failure or cancel report, so each report carries only the outcome
	 * of that action.
	 */
	private boolean isNoPayPassword = false;
	private ProgressDialogUtil progressDialogUtil;
	private String passId;
	/**
	 * Starts as "" so a cancel before any full entry reports an empty string rather than null.
	 */
	private String password = "";
	private TextView tvPasswordEditHint;
	private View dialog_confirm_password_line;
	public ConfirmPassWordDialog(Context context, String passid,
			ConfirmResultListener confirmResultListener) {
		super(context);
		this.context = context;
		this.passId = passid;
		this.confirmResultListener = confirmResultListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceUtil.getLayoutId(context,
				"dialog_confirm_password"));
		// Must follow setContentView, because initView and initEvent look up views that exist only
		// after the layout is set.
		initView();
		initData();
		initEvent();
	}

	private void initView() {
		dialog_confirm_password_line = findViewById(ResourceUtil.getId(context,
				"dialog_confirm_password_line"));
		dialog_confirm_password_line.setBackgroundResource(ResourceUtil
				.getColorId(context, "grey_line"));
		getWindow().setGravity(Gravity.CENTER);
		// This blocks only outside touches; the back key can still close the dialog without
		// calling the listener.
		setCanceledOnTouchOutside(false);

	}

	@SuppressLint("HandlerLeak")
	private void initData() {
		// One instance per dialog, so repeated checks reuse the same single progress dialog
		// through its show/dismiss pair.
		progressDialogUtil = new ProgressDialogUtil(context);
	}

	private void initEvent() {
		gridPasswordView = (GridPasswordView) findViewById(ResourceUtil.getId(
				context, "password_view"));
		tvPasswordEditHint = (TextView) findViewById(ResourceUtil.getId(
				context, "tv_password_input_error"));
		imbtnCancel = (TextView) findViewById(ResourceUtil.getId(context,
				"dialog_cancel"));
		imbtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isNoPayPassword = false;
				confirmResultListener.onConfirmResult(isNoPayPassword, password);
				ConfirmPassWordDialog.this.dismiss();
			}
		});

		gridPasswordView
				.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
					// The grid calls this when the last digit is entered, so each full entry sends
					// one verification request.
					public void onMaxLength(String psw) {
						password = psw;
						requestVerifyPasswd(psw);
					}

					public void onChanged(String psw) {
						// Any edit hides an error hint left from an earlier failed check.
						tvPasswordEditHint.setVisibility(View.INVISIBLE);

					}

				});
	}

	private void requestVerifyPasswd(final String password) {
		progressDialogUtil.show(ResourceUtil.getStringId(context,
				"app_progress_msg"));

		new PayPasswordCheck(context, passId, password)
				.requestVerifyPasswd(new PayPasswordCheck.PayPasswordCheckListener() {
					@Override
					public void success() {
						progressDialogUtil.dismiss();
						isNoPayPassword = true;
						tvPasswordEditHint.setVisibility(View.INVISIBLE);
						confirmResultListener.onConfirmResult(isNoPayPassword,
								password);
						ConfirmPassWordDialog.this.dismiss();
					}

					@Override
					public void fail(int code, String msg) {
						progressDialogUtil.dismiss();
						tvPasswordEditHint.setVisibility(View.VISIBLE);
						// PayPasswordCheck reports 9102 for a wrong password; any other code shows
						// the message it passed unchanged.
						if (code == 9102) {

							tvPasswordEditHint.setText("支付密码输入错误");
						} else {
							tvPasswordEditHint.setText(msg);
						}
						isNoPayPassword = false;
						confirmResultListener.onConfirmResult(isNoPayPassword,
								password);
					}
				});
	}

	public interface ConfirmResultListener {
		void onConfirmResult(boolean result, String password);
	}

}
