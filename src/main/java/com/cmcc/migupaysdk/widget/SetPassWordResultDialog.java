/*
 * Shows the outcome of setting or changing a payment password. result chooses between success and
 * failure text and whether the extra message line shows, and update chooses between the change
 * wording and the first-set wording. The one button dismisses the dialog and passes result to the
 * callback from setcallback, which must be set before the click.
 */
package com.cmcc.migupaysdk.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import pay.core.ResourceUtil;

public class SetPassWordResultDialog extends Dialog implements
		android.view.View.OnClickListener {
	protected Context context;
	private CallBackInterface callBackInterface;
	private boolean result;
	private boolean update;
	private TextView result_mess;
	private TextView tv_result;
	private TextView tv_resultconfirm;
	private View dialog_set_password_message_line;

	/**
	 * The Boolean arguments are unboxed into the fields, so passing null throws
	 * NullPointerException.
	 */
	public SetPassWordResultDialog(Context context, Boolean result,
			Boolean update) {
		super(context);
		this.context = context;
		this.result = result;
		this.update = update;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceUtil.getLayoutId(context,
				"dialog_set_password_messge"));
		initData();
		initView();
		initEvent();
	}

	@SuppressLint("NewApi")
	private void initView() {
		getWindow().setGravity(Gravity.CENTER);
		dialog_set_password_message_line = findViewById(ResourceUtil.getId(
				context, "dialog_set_password_message_line"));
		dialog_set_password_message_line.setBackgroundResource(ResourceUtil
				.getColorId(context, "main_theme_color"));
		result_mess = (TextView) findViewById(ResourceUtil.getId(context,
				"result_mess"));
		tv_result = (TextView) findViewById(ResourceUtil.getId(context,
				"tv_result"));
		tv_resultconfirm = (TextView) findViewById(ResourceUtil.getId(context,
				"tv_resultconfirm"));
		tv_resultconfirm.setOnClickListener(this);
		// result=true hides result_mess and shows the update or set success text; result=false
		// shows it. For example, result=false with update=true shows update_fail with result_mess
		// visible.
		if (result) {
			result_mess.setVisibility(View.INVISIBLE);
			if (update) {
				tv_result.setText(ResourceUtil
						.getStringId(context, "update_success"));
			} else {
				tv_result.setText(ResourceUtil.getStringId(context,
						"set_passwordresultdialog_success"));
			}
		} else {
			result_mess.setVisibility(View.VISIBLE);
			if (update) {
				tv_result.setText(ResourceUtil.getStringId(context,
						"update_fail"));
			} else {
				tv_result.setText(ResourceUtil.getStringId(context,
						"set_passwordresultdialog_fail"));
			}

		}
	}

	private void initData() {
	}

	private void initEvent() {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtil.getId(context, "tv_resultconfirm")) {
			if (result) {
			    // In both branches dismiss comes before the callback, and the value passed always
			    // equals result.
			    dismiss();
				callBackInterface.callBackResult(true);
			} else {
				dismiss();
				callBackInterface.callBackResult(false);
			}
		}

	}

	public interface CallBackInterface {
		void callBackResult(boolean result);
	}

	public void setcallback(CallBackInterface callBack) {
		callBackInterface = callBack;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Neither branch calls super, so no key reaches the dialog's default handling, and back
		// does not close it.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			return false;
		default:
			return true;
		}
	}
}
