/*
 * Title-less dialog that only displays the dialog_prompt layout, looked up by name; it wires up no
 * buttons or callbacks.
 */
package pay.core;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

public final class PromptDialog extends Dialog
{
  private Context context;

  public PromptDialog(Context context)
  {
    super(context);
    this.context = context;
  }

  @Override
  protected final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    requestWindowFeature(1);
    setContentView(ResourceUtil.getLayout(this.context, "dialog_prompt"));
  }
}
