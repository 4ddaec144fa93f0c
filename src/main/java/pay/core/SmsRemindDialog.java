/*
 * Shows a two-button prompt and reports the choice through a BoolCallBack: confirm sends true,
 * cancel sends false. A checkbox tracked in rememberChecked lets a confirm also store "true" under
 * the smsremind preference. getSmsRemind reads that value back with an empty-string default.
 */
package pay.core;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cmcc.migusso.sdk.common.BoolCallBack;

public final class SmsRemindDialog extends Dialog {
    private CheckBox checkBox;
    private TextView confirmText;
    private TextView cancelText;
    Context context;
    BoolCallBack callback;
    /**
     * Mirrors the checkbox state and starts false, so nothing is stored unless the box is ticked
     * before confirming.
     */
    boolean rememberChecked = false;

    public SmsRemindDialog(Context context, BoolCallBack callback) {
        super(context);
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(1);
        setContentView(ResourceUtil.getLayoutId(context, "sso_dialog_sms_remind"));
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = android.view.ViewGroup.LayoutParams.FILL_PARENT;
        window.setAttributes(layoutParams);
        setCanceledOnTouchOutside(false);
        // Neither back nor an outside tap closes it, so the user leaves only through one of the
        // two buttons, and each of them fires the callback.
        setCancelable(false);
        checkBox = ((CheckBox)findViewById(ResourceUtil.getId(context, "sso_never_remind_cb")));
        confirmText = ((TextView)findViewById(ResourceUtil.getId(context, "sso_confirm_tv")));
        cancelText = ((TextView)findViewById(ResourceUtil.getId(context, "sso_cancel_tv")));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rememberChecked = true;
                } else {
                    rememberChecked = false;
                }
            }
        });
        // Dismisses first, then saves the preference, then calls back with true; the preference is
        // written only here, so a ticked box followed by cancel stores nothing.
        confirmText.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                if (SmsRemindDialog.this != null && SmsRemindDialog.this.isShowing()) {
                    SmsRemindDialog.this.dismiss();
                }
                if (rememberChecked) {
                    PrefsStore.putString(context, "smsremind", "true");
                }
                if (callback != null)
                    callback.callback(true);
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                if (SmsRemindDialog.this != null && SmsRemindDialog.this.isShowing()) {
                    SmsRemindDialog.this.dismiss();
                }
                if (callback != null)
                    callback.callback(false);
            }
        });
    }

	/**
	 * Returns "true" once a confirm with the box ticked has been stored, otherwise the empty
	 * default; no method in this class resets it.
	 */
	public static String getSmsRemind(Context context) {
		return PrefsStore.getString(context, "smsremind", "");
	}
}
