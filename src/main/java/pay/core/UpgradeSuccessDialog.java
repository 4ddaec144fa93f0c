/*
 * Shows the sso_dialog_upgrade_success layout with one OK view. Neither back nor an outside tap
 * can close it. Pressing OK dismisses it and then runs the public callback field, if a caller has
 * set it.
 */
package pay.core;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cmcc.migusso.sdk.common.ICallBack;

public final class UpgradeSuccessDialog extends Dialog {
	private TextView okButton;
	private Context context;
	/**
	 * Public and not set by the constructor; assign it before the user presses OK, since the click
	 * reads it at that moment.
	 */
	public ICallBack callback;

	public UpgradeSuccessDialog(Context context) {
		super(context);
		this.context = context;
	}

	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(1);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		Window localWindow = getWindow();
		android.view.WindowManager.LayoutParams localLayoutParams = localWindow
				.getAttributes();
		localLayoutParams.gravity = Gravity.CENTER;
		localWindow.setAttributes(localLayoutParams);
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		setContentView(ResourceUtil.getLayoutId(context, "sso_dialog_upgrade_success"));
		this.okButton = ((TextView) findViewById(ResourceUtil.getId(context,
				"sso_upgrade_success_dg_ok_tv")));

		this.okButton.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View v) {
				if ((UpgradeSuccessDialog.this != null)
						&& (UpgradeSuccessDialog.this.isShowing()))
					UpgradeSuccessDialog.this.dismiss();
				// The callback runs after the dismiss, and runs even if the dialog was no longer
				// showing.
				if (UpgradeSuccessDialog.this.callback != null){
					UpgradeSuccessDialog.this.callback.callback();
				}
			}
		});
	}
}
