/*
 * Shows one message with an OK view that dismisses the dialog. The layout and view IDs are
 * resolved by name through ResourceUtil in onCreate, so the views exist only once the dialog is
 * created. The mode chosen by the constructor decides whether the message view gets extra margins.
 */
package pay.core;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ErrorDialog extends Dialog {
  private TextView errorText;
  private TextView okButton;
  private Context context;
  private String message;
  private int mode;

  /**
   * Mode 0 keeps the layout's own sizing for the message view.
   */
  public ErrorDialog(Context context, String message) {
    super(context);
    this.context = context;
    this.message = message;
    this.mode = 0;
  }

  /**
   * The byte argument is not read; calling this overload always sets mode 2, which is what turns
   * on the padded message layout.
   */
  public ErrorDialog(Context context, String message, byte mode) {
    super(context);
    this.context = context;
    this.message = message;
    this.mode = 2;
  }

  protected final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The window feature request comes before setContentView, which the platform requires.
    requestWindowFeature(1);
    setContentView(ResourceUtil.getLayoutId(context, "sso_dialog_simpe_err"));
    getWindow().setBackgroundDrawableResource(17170445);

    Window window = getWindow();
    WindowManager.LayoutParams layoutParams = window.getAttributes();
    layoutParams.gravity = Gravity.CENTER;
    layoutParams.width = ViewGroup.LayoutParams.FILL_PARENT;
    window.setAttributes(layoutParams);

    setCanceledOnTouchOutside(false);

    setCancelable(true);

    errorText = ((TextView)findViewById(ResourceUtil.getId(context, "sso_errortip_tv")));

    errorText.setText(this.message);

    okButton = ((TextView)findViewById(ResourceUtil.getId(context, "sso_errorok_btn")));

    // In mode 2 the message view gets 20dp margins on all sides and wraps its height; the cast
    // requires its layout params to be LinearLayout ones.
    if (mode == 2) {
      LinearLayout.LayoutParams mlayoutParams = (LinearLayout.LayoutParams)errorText.getLayoutParams();
      mlayoutParams.setMargins(DensityUtil.dip2px(context, 20), DensityUtil.dip2px(context, 20), 
        DensityUtil.dip2px(context, 20), DensityUtil.dip2px(context, 20));
      mlayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
      errorText.setLayoutParams(mlayoutParams);
    }
    okButton.setOnClickListener(new View.OnClickListener()
    {
      public final void onClick(View v)
      {
        if ((ErrorDialog.this != null) && (ErrorDialog.this.isShowing()))
          ErrorDialog.this.dismiss();
      }
    });
  }
}
