/*
 * Shows a password error message with one button whose label the caller supplies; pressing it only
 * dismisses the dialog. Views are looked up by name in onCreate, and the remind-tip view is hidden
 * whenever the texts are applied.
 */
package pay.core;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public final class PwdErrorDialog extends Dialog {
	private String errorMessage, buttonText;
	private TextView errorText, remindTipText, tryAgainButton;
	private Context context;

	public PwdErrorDialog(Context context, String errorMessage, String buttonText) {
		super(context);
		this.context = context;
		this.errorMessage = errorMessage;
		this.buttonText = buttonText;

	}

	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(1);
		setContentView(ResourceUtil.getLayoutId(context, "sso_dialog_pwderr"));
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		Window localWindow = getWindow();
		WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
		localLayoutParams.gravity = Gravity.CENTER;
		localLayoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
		localWindow.setAttributes(localLayoutParams);
		setCanceledOnTouchOutside(false);
		// Back can dismiss the dialog, but a tap outside it cannot.
		setCancelable(true);
		errorText = ((TextView) findViewById(ResourceUtil.getId(context, "sso_errortip_tv")));
		remindTipText = ((TextView) findViewById(ResourceUtil.getId(context, "sso_remind_tip_tv")));
		tryAgainButton = ((TextView) findViewById(ResourceUtil.getId(context, "sso_tryagain_tv")));
		// The texts and the hidden tip are applied only when the error view and at least one of
		// the other two views are found.
		if ((this.errorText != null) && ((this.tryAgainButton != null) || (this.remindTipText != null))) {
			this.tryAgainButton.setText(this.buttonText);
			this.errorText.setText(this.errorMessage);
			this.remindTipText.setVisibility(View.GONE);
		}
		// The listener is attached whatever the check above found, so the layout must provide the
		// try-again view.
		this.tryAgainButton.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View v) {
				if ((PwdErrorDialog.this != null) && (PwdErrorDialog.this.isShowing()))
					PwdErrorDialog.this.dismiss();
			}
		});
	}
}
