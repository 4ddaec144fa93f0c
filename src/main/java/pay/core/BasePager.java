/*
 * Base for a page that builds its View when it is constructed and fills it later through loadData.
 */
package pay.core;

import android.content.Context;
import android.view.View;

public abstract class BasePager
{
  public Context context;
  public View view;
  public String passId;

  public BasePager(Context context, String passId)
  {
    this.context = context;
    try
    {
      this.passId = passId;
    }
    catch (Exception exception)
    {
      SdkLogger.error("BasePager", "encrypt passid error");
      SdkLogger.error("BasePager", exception.getLocalizedMessage(), exception);
    }
    // createView runs inside this constructor, before any subclass field initializers or
    // constructor body, so an override cannot rely on subclass fields being set yet.
    this.view = createView();
  }

  public abstract View createView();

  public abstract void loadData(String first, String second);
}
