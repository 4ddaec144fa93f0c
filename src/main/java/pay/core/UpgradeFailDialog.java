/*
 * Shows the sso_dialog_upgrade_fail layout centred, with one OK view that dismisses it; back
 * closes it too, but an outside tap does not.
 */
package pay.core;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public final class UpgradeFailDialog extends Dialog {
	private TextView okButton;

	private Context context;

	public UpgradeFailDialog(Context context) {
		super(context);
		this.context = context;
	}

	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Width is not changed here, so the window keeps the size its default attributes give.
		requestWindowFeature(1);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		Window localWindow = getWindow();
		android.view.WindowManager.LayoutParams localLayoutParams = localWindow
				.getAttributes();
		localLayoutParams.gravity = Gravity.CENTER;
		localWindow.setAttributes(localLayoutParams);
		setCanceledOnTouchOutside(false);
		setCancelable(true);
		setContentView(ResourceUtil.getLayoutId(context, "sso_dialog_upgrade_fail"));
		// The OK view is looked up only after setContentView, since findViewById searches the
		// content just set.
		this.okButton = ((TextView) findViewById(ResourceUtil.getId(context,
				"sso_upgrade_fail_dg_ok_tv")));

		this.okButton.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View v) {
				if ((UpgradeFailDialog.this != null)
						&& (UpgradeFailDialog.this.isShowing()))
					UpgradeFailDialog.this.dismiss();
			}
		});
	}
}
