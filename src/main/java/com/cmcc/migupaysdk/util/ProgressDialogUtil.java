/*
 * Keeps at most one ProgressDialog per instance. show creates and displays one only when none is
 * open, and ignores later calls, message included. dismiss closes it and clears the field so the
 * next show makes a new one.
 */
package com.cmcc.migupaysdk.util;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogUtil {

	private ProgressDialog mProgressDialog;

	private Context mContext;

	public ProgressDialogUtil(Context context) {
		this.mContext = context;
	}

	/**
	 * 
	 * @param msg
	 *            需要显示的内容
	 */
	public void show(String msg) {
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(mContext, "", msg);
		}
	}
	public void show(int msgId) {
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(mContext, "", mContext.getString(msgId));
		}
	}

	public void dismiss() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

}
