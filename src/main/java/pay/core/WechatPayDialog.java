/*
 * Centered, non-cancelable dialog that asks the user to confirm the WeChat payment. Either button
 * triggers the listener's onConfirm, which in BasePayConfirm starts the result query, and then
 * cancels the dialog.
 */
package pay.core;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public final class WechatPayDialog extends Dialog
  implements View.OnClickListener
{
  /**
   * Public and assigned by the caller before show; a click while it is unset throws a
   * NullPointerException.
   */
  public WechatConfirmCallback listener;
  protected Context context;
  private TextView cancelButton;
  private TextView confirmButton;

  public WechatPayDialog(Context context)
  {
    super(context);
    this.context = context;
  }

  @Override
  protected final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    requestWindowFeature(1);
    setContentView(ResourceUtil.getLayout(this.context, "dialog_confirm_wechatpay"));
    this.confirmButton = ((TextView)findViewById(ResourceUtil.getId(this.context, "tv_confirm")));
    this.cancelButton = ((TextView)findViewById(ResourceUtil.getId(this.context, "tv_cancel")));
    Window window = getWindow();
    window.setGravity(17);
    window.setBackgroundDrawableResource(17170445);
    setCanceledOnTouchOutside(false);
    setCancelable(false);
    this.confirmButton.setOnClickListener(this);
    this.cancelButton.setOnClickListener(this);
  }

  @Override
  public final void onClick(View view)
  {
    // Cancel and confirm behave the same: both call onConfirm.
    if ((view.getId() == ResourceUtil.getId(this.context, "tv_confirm")) || (view.getId() == ResourceUtil.getId(this.context, "tv_cancel")))
    {
      this.listener.onConfirm();
      cancel();
    }
  }

  @Override
  public final boolean dispatchKeyEvent(KeyEvent event)
  {
    boolean handled;
    switch (event.getKeyCode())
    {
    case 4:
      handled = false;
      break;
    default:
      handled = true;
      break;
    }
    return handled;
  }

  public static abstract interface WechatConfirmCallback
  {
    public abstract void onConfirm();
  }
}
