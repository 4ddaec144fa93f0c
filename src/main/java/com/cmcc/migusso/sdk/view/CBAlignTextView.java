/*
 * A TextView that switches on inter-word justification when it is created; below API 26 that call
 * is skipped and the text stays unjustified.
 */
package com.cmcc.migusso.sdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.Layout;
import android.widget.TextView;

/** A text block whose lines are justified to both edges, for long texts such as the user protocol. */
@SuppressLint("AppCompatCustomView")
public class CBAlignTextView extends TextView {
    public CBAlignTextView(Context context) {
        super(context);
        // setJustificationMode exists only from API 26 (O), so older devices must not reach this
        // call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }
    }
}
