/*
 * Modal two-button dialog that reports the user's choice to a PayResultCallback, 1 for confirm and
 * 0 for cancel, and then closes. Views are looked up by resource name at runtime. The dialog spans
 * the full display width, stays centered, and cannot be dismissed by a touch outside or by cancel.
 */
package pay.core;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public final class ChooseDialog extends Dialog
  implements View.OnClickListener
{
  protected Context context;
  private PayResultCallback listener;
  private TextView titleUpView;
  private TextView titleDownView;
  private TextView cancelButton;
  private TextView confirmButton;

  public ChooseDialog(Context context, PayResultCallback listener)
  {
    super(context);
    this.context = context;
    this.listener = listener;
  }

  @Override
  protected final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Feature 1 removes the title bar; it has to be requested before setContentView.
    requestWindowFeature(1);
    setContentView(ResourceUtil.getLayout(this.context, "dialog_choose"));
    this.titleUpView = ((TextView)findViewById(ResourceUtil.getId(this.context, "tv_title_up")));
    this.titleDownView = ((TextView)findViewById(ResourceUtil.getId(this.context, "tv_title_down")));
    this.cancelButton = ((TextView)findViewById(ResourceUtil.getId(this.context, "tv_cancel")));
    this.confirmButton = ((TextView)findViewById(ResourceUtil.getId(this.context, "tv_confirm")));
    Window window = getWindow();
    WindowManager.LayoutParams layoutParams = window.getAttributes();
    Display display = window.getWindowManager().getDefaultDisplay();
    Point point = new Point();
    display.getSize(point);
    // The width is set to the full width, in pixels, of the display the window is on.
    layoutParams.width = point.x;
    getWindow().setAttributes(layoutParams);
    // Gravity 17 centers the window.
    window.setGravity(17);
    window.setBackgroundDrawableResource(17170445);
    setCanceledOnTouchOutside(false);
    setCancelable(false);
    this.cancelButton.setOnClickListener(this);
    this.confirmButton.setOnClickListener(this);
  }

  /**
   * The title and button setters work only after onCreate has run, since the views are assigned
   * there; calling them before show throws a NullPointerException.
   */
  public final void setTitleUp(int resId)
  {
    this.titleUpView.setText(resId);
  }

  public final void setTitleDown(int resId)
  {
    this.titleDownView.setText(resId);
  }

  public final void setConfirmText(int resId)
  {
    this.confirmButton.setText(resId);
  }

  public final void setCancelText(int resId)
  {
    this.cancelButton.setText(resId);
  }

  @Override
  public final void onClick(View view)
  {
    // The callback runs before dismiss, so it sees the dialog still showing.
    if (view.getId() == ResourceUtil.getId(this.context, "tv_confirm"))
    {
      this.listener.onResult(1);
      dismiss();
    }
    else if (view.getId() == ResourceUtil.getId(this.context, "tv_cancel"))
    {
      this.listener.onResult(0);
      dismiss();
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
}
