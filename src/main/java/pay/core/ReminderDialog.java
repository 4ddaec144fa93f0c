/*
 * Shows a centered dialog with a title, a message and one confirm button. Confirming dismisses it
 * and, unless the four-argument constructor was used, finishes the owning Activity. The context
 * passed to either constructor must be an Activity, because the confirm handler casts it.
 */
package pay.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public final class ReminderDialog extends Dialog {

    private TextView titleTv;
    private TextView contentTv;
    private TextView confirmTv;
    private String title;
    private String content;

    Context context;
    boolean finishOnConfirm = true;

    public ReminderDialog(Context context, String title, String content) {
        super(context);
        this.context = context;
        this.title = title;
        this.content = content;
    }

    /**
     * Creates a dialog whose confirm button does not finish the activity.
     */
    public ReminderDialog(Context context, String title, String content, byte cancel) {
        super(context);
        // The byte argument is never read; passing any byte only selects this overload.
        finishOnConfirm = false;
        this.context = context;
        this.title = title;
        this.content = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId(context, "sso_dialog_common_reminder"));
        // 透明背景
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        setCanceledOnTouchOutside(false);
        // Neither back nor outside touches close it, so confirm is the only way out.
        setCancelable(false);
        titleTv = (TextView) findViewById(ResourceUtil.getViewId(context, "sso_dialog_common_one_Tv"));
        contentTv = (TextView) findViewById(ResourceUtil.getViewId(context, "sso_dialog_common_two_Tv"));
        confirmTv = (TextView) findViewById(ResourceUtil.getViewId(context, "sso_dialog_common_three_Tv"));

        titleTv.setText(title);
        contentTv.setText(content);
        // Messages over 16 characters are left-aligned and vertically centered. For example, a
        // 20-character message is left-aligned, while a 10-character one is fully centered.
        if(contentTv.getText().length() > 16){
            contentTv.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
        } else {
            contentTv.setGravity(Gravity.CENTER);
        }

        confirmTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ReminderDialog.this != null && ReminderDialog.this.isShowing()) {
                    ReminderDialog.this.dismiss();
                }
                // Finishing is skipped when the Activity is already finishing, so finish is not
                // requested twice.
                if(((Activity)context).isFinishing() == false){
                    if(finishOnConfirm){
                        ((Activity)context).finish();
                    }
                }
            }
        });

    }

}
