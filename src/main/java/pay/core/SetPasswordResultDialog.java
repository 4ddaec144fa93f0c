/*
 * Result dialog shown after the password is set or updated. The two flags pick the text: for
 * instance, success false with isUpdate true shows update_fail and reveals the extra message view,
 * while a success hides that view. The confirm button closes the dialog and passes the success
 * flag to the callback.
 */
package pay.core;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

public final class SetPasswordResultDialog extends Dialog
  implements View.OnClickListener
{
  protected Context context;
  private TextView resultText;
  /**
   * Public and not set by the constructor; it must be assigned before the confirm button is
   * clicked.
   */
  public SetPasswordResultCallback callback;
  private boolean success;
  private boolean isUpdate;
  private TextView confirmButton;
  private View line;
  private TextView messageView;

  /**
   * The Boolean arguments are unboxed here, so a null throws a NullPointerException.
   */
  public SetPasswordResultDialog(Context context, Boolean success, Boolean isUpdate)
  {
    super(context);
    this.context = context;
    this.success = success.booleanValue();
    this.isUpdate = isUpdate.booleanValue();
  }

  @Override
  protected final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    requestWindowFeature(1);
    setContentView(ResourceUtil.getLayout(this.context, "dialog_set_password_messge"));
    getWindow().setGravity(17);
    this.line = findViewById(ResourceUtil.getId(this.context, "dialog_set_password_message_line"));
    this.line.setBackgroundResource(ResourceUtil.getDrawable(this.context, "main_theme_color"));
    this.messageView = ((TextView)findViewById(ResourceUtil.getId(this.context, "result_mess")));
    this.resultText = ((TextView)findViewById(ResourceUtil.getId(this.context, "tv_result")));
    this.confirmButton = ((TextView)findViewById(ResourceUtil.getId(this.context, "tv_resultconfirm")));
    this.confirmButton.setOnClickListener(this);
    if (this.success)
    {
      // Visibility 4 hides the view but keeps its space; 0 shows it.
      this.messageView.setVisibility(4);
      if (this.isUpdate)
        this.resultText.setText(ResourceUtil.getString(this.context, "update_success"));
      else
        this.resultText.setText(ResourceUtil.getString(this.context, "set_passwordresultdialog_success"));
    }
    else
    {
      this.messageView.setVisibility(0);
      if (this.isUpdate)
        this.resultText.setText(ResourceUtil.getString(this.context, "update_fail"));
      else
        this.resultText.setText(ResourceUtil.getString(this.context, "set_passwordresultdialog_fail"));
    }
  }

  @Override
  public final void onClick(View view)
  {
    if (view.getId() == ResourceUtil.getId(this.context, "tv_resultconfirm"))
    {
      if (this.success)
      {
        // dismiss is called before the callback in both branches.
        dismiss();
        this.callback.onResult(true);
      }
      else
      {
        dismiss();
        this.callback.onResult(false);
      }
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

  public static abstract interface SetPasswordResultCallback
  {
    public abstract void onResult(boolean success);
  }
}
