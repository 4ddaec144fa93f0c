/*
 * Offers a cancel and an OK view from the sso_dialog_upgrade_remind layout, resolved by name in
 * onCreate. Cancel only dismisses the dialog. OK dismisses it and starts UpgradeUserActivity,
 * passing the stored user name as the USER_NAME extra.
 */
package pay.core;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cmcc.migusso.sdk.activity.UpgradeUserActivity;

public final class UpgradeRemindDialog extends Dialog {
	String userName;
	private TextView cancelButton, okButton;

	Context context;

	public UpgradeRemindDialog(Context context, String userName) {
		super(context);
		this.context = context;
		this.userName = userName;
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
		setCancelable(true);
		setContentView(ResourceUtil.getLayoutId(context, "sso_dialog_upgrade_remind"));
		this.cancelButton = ((TextView) findViewById(ResourceUtil.getId(context,
				"sso_upgraderemind_dg_cacel_tv")));
		this.okButton = ((TextView) findViewById(ResourceUtil.getId(context,
				"sso_upgraderemind_dg_ok_tv")));
		this.cancelButton.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View v) {
				if ((UpgradeRemindDialog.this != null)
						&& (UpgradeRemindDialog.this.isShowing()))
					UpgradeRemindDialog.this.dismiss();
			}
		});
		this.okButton.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View v) {
				// The launch sits inside the isShowing check, so a tap while the dialog is not
				// showing does nothing at all.
				if ((UpgradeRemindDialog.this != null)
						&& (UpgradeRemindDialog.this.isShowing())) {
					UpgradeRemindDialog.this.dismiss();
					// userName goes into the extra exactly as the constructor received it, null
					// included.
					Intent intent = new Intent(context, UpgradeUserActivity.class);
					intent.putExtra("USER_NAME", userName);
					UpgradeRemindDialog.this.context.startActivity(intent);
				}
			}
		});
	}
}
