/*
 * Returns a payment result to the host app by starting an activity whose action is the app's
 * package name, with the result serialized as XML under the payresult extra. Clear-top plus
 * single-top reuse a running instance of that activity. When the caller is a BaseActivity, all of
 * those activities are then finished.
 */
package pay.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cmcc.migupaysdk.activity.BaseActivity;

public final class PayResultLauncher
{
    private static String intentTag = "PayResultIntent";
    private static PayResultLauncher instance = new PayResultLauncher();

    private PayResultLauncher()
    {
    }

    public static PayResultLauncher getInstance()
    {
        return instance;
    }

    public static void launch(Context context, PayResultParams extra)
    {
        Intent intent = new Intent(context.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        String payresultXml = XmlBuilder.build(extra, "result", null, "0");
        intent.putExtra("payresult", payresultXml);
        context.startActivity(intent);
        if ((Activity)context instanceof BaseActivity)
        {
            BaseActivity.finishAll();
        }
    }
}
