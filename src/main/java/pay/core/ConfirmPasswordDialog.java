/*
 * Dialog that asks for the payment password and reports whether it was verified. When the grid
 * view reports a complete input, a PasswordVerifier checks it with the server. Success closes the
 * dialog and reports true. A rejection clears the input, shows an error and reports false, but
 * keeps the dialog open for another try. Cancel reports false and closes the dialog.
 */
package pay.core;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cmcc.migupaysdk.customview.passwordview.GridPasswordView;

public final class ConfirmPasswordDialog extends Dialog
{
  protected Context context;
  protected TextView cancelButton;
  protected ConfirmPasswordCallback callback;
  String passId;
  TextView errorText;
  /**
   * Outcome of the last attempt; reset to false on cancel and on each rejected attempt.
   */
  boolean confirmed = false;
  /**
   * The last completed input, kept after verification.
   */
  String password = "";
  private View line;
  GridPasswordView passwordView;

  public ConfirmPasswordDialog(Context context, String passId, ConfirmPasswordCallback callback)
  {
    super(context);
    this.context = context;
    this.passId = passId;
    this.callback = callback;
  }

  @Override
  protected final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    requestWindowFeature(1);
    setContentView(ResourceUtil.getLayout(this.context, "dialog_confirm_password"));
    this.line = findViewById(ResourceUtil.getId(this.context, "dialog_confirm_password_line"));
    this.line.setBackgroundResource(ResourceUtil.getDrawable(this.context, "grey_line"));
    getWindow().setGravity(17);
    setCanceledOnTouchOutside(false);
    this.passwordView = ((GridPasswordView)findViewById(ResourceUtil.getId(this.context, "password_view")));
    this.errorText = ((TextView)findViewById(ResourceUtil.getId(this.context, "tv_password_input_error")));
    this.cancelButton = ((TextView)findViewById(ResourceUtil.getId(this.context, "dialog_cancel")));
    this.cancelButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View view)
      {
        // The callback can receive false several times: once for each rejected attempt and again
        // on cancel.
        ConfirmPasswordDialog.this.confirmed = false;
        ConfirmPasswordDialog.this.callback.onResult(ConfirmPasswordDialog.this.confirmed);
        ConfirmPasswordDialog.this.dismiss();
      }
    });
    KeyboardUtil.showSoftInput(this.passwordView);
    this.passwordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener()
    {
      @Override
      public final void onInputFinish(String input)
      {
        ConfirmPasswordDialog.this.password = input;
        // A new verifier for each attempt, each with its own nonce. If the request fails at the
        // network level, the verifier only shows a toast, so neither branch below runs and the
        // dialog stays open.
        new PasswordVerifier(ConfirmPasswordDialog.this.context, ConfirmPasswordDialog.this.passId, input).verify(new PasswordVerifier.VerifyPasswordCallback()
        {
          @Override
          public final void onSuccess()
          {
            ConfirmPasswordDialog.this.confirmed = true;
            ConfirmPasswordDialog.this.errorText.setVisibility(4);
            ConfirmPasswordDialog.this.callback.onResult(ConfirmPasswordDialog.this.confirmed);
            ConfirmPasswordDialog.this.dismiss();
          }

          @Override
          public final void onError(int code, String message)
          {
            ConfirmPasswordDialog.this.passwordView.clearPassword();
            ConfirmPasswordDialog.this.errorText.setVisibility(0);
            // For code 9102, a local string resource replaces the server text.
            if (code == 9102)
              ConfirmPasswordDialog.this.errorText.setText(ResourceUtil.getString(ConfirmPasswordDialog.this.context, "confirm_passworddialog_error"));
            else
              ConfirmPasswordDialog.this.errorText.setText(message);
            ConfirmPasswordDialog.this.confirmed = false;
            ConfirmPasswordDialog.this.callback.onResult(ConfirmPasswordDialog.this.confirmed);
          }
        });
      }

      @Override
      public final void onPasswordCleared()
      {
        // Clearing the input hides any shown error.
        ConfirmPasswordDialog.this.errorText.setVisibility(4);
      }
    });
  }

  public static abstract interface ConfirmPasswordCallback
  {
    public abstract void onResult(boolean confirmed);
  }
}
