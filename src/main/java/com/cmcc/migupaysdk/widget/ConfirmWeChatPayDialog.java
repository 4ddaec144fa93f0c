/*
 * Shows a confirmation dialog with a single confirm button; clicking it calls the registered
 * callback and then cancels the dialog. Outside touches and cancel are disabled and keys never
 * reach the default handling, so the confirm button is the only way out. setcallback must be
 * called before the button is clicked.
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

/**
 * 微信支付确认对话框，点击确认后回调 callBackResult()
 * 
 * 
 */
public class ConfirmWeChatPayDialog extends Dialog implements
		android.view.View.OnClickListener {

	private TextView tvConfirm;
	protected Context context;
	private CallBackInterface callBackInterface;

	public ConfirmWeChatPayDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceUtil.getLayoutId(context,
				"dialog_confirm_wechatpay"));
		tvConfirm = (TextView) findViewById(ResourceUtil.getId(context,
				"tv_confirm"));
		initData();
		initView();
		initEvent();
	}

	@SuppressLint("NewApi")
	private void initView() {
		Window window = getWindow();
		window.setGravity(Gravity.CENTER);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		setCanceledOnTouchOutside(false);
		setCancelable(false);
	}

	private void initData() {
	}

	private void initEvent() {
		tvConfirm.setOnClickListener(this);
	}

	public void onClick(View v) {
		// The id is resolved by name through ResourceUtil, the same way the layout's views were
		// found in onCreate.
		if (v.getId() == ResourceUtil.getId(context, "tv_confirm")) {
			callBackInterface.callBackResult();
			ConfirmWeChatPayDialog.this.cancel();
		}
	}

	public interface CallBackInterface {
		void callBackResult();
	}

	public void setcallback(CallBackInterface callBack) {
		callBackInterface = callBack;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// No branch calls super, so no key reaches the dialog's default handling; in particular,
		// back does not close it.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			return false;
		default:
			return true;
		}
	}

}
