/*
 * Builds and shows alert dialogs and returns the dialog already on screen. The login overloads all
 * funnel into one method that fills in a default message and opens the login screen from the
 * positive button. showDialog assembles a dialog from string resource ids and uses 0 to mean
 * "leave this part out".
 */
package com.obletec.cmlearning.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.ui.login.LoginActivity;
import com.obletec.cmlearning.ui.login.LoginListener;

/**
 * The app's alert dialogs: the "log in first" question that opens the login, and a plain dialog
 * built from string ids.
 */
public class DialogUtil {

    /**
     * Uses the default question and no listener.
     */
    public static AlertDialog showLoginDialog(Context context) {
        return showLoginDialog(context, null, null);
    }

    public static AlertDialog showLoginDialog(Context context, String message) {
        return showLoginDialog(context, message, null);
    }

    public static AlertDialog showLoginDialog(Context context, LoginListener loginListener) {
        return showLoginDialog(context, null, loginListener);
    }

    /**
     * Asks the user to log in (message, or the default question when null); the login button
     * opens the login, whose outcome goes to loginListener (may be null).
     */
    public static AlertDialog showLoginDialog(final Context context, String message, final LoginListener loginListener) {
        // show() both creates and displays the dialog, so callers get a visible dialog they can
        // dismiss.
        return new AlertDialog.Builder(context)
                .setMessage(message != null ? message : context.getString(R.string.login_dialog_message))
                .setPositiveButton(R.string.login_dialog_login, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The false flag and the listener are passed through unchanged to the
                        // login screen.
                        LoginActivity.showLoginActivity(context, false, loginListener);
                    }
                })
                .setNegativeButton(R.string.login_dialog_cancel, null)
                .show();
    }

    /**
     * Shows a dialog from string ids; a title, message or button whose id is 0 is left out. A
     * null listener only closes the dialog.
     */
    public static AlertDialog showDialog(Context context, int titleId, int messageId,
                                         int positiveId, DialogInterface.OnClickListener positiveListener,
                                         int negativeId, DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // 0 is never a valid resource id, so it serves as the marker for an absent part.
        if (titleId != 0) {
            builder.setTitle(titleId);
        }
        if (messageId != 0) {
            builder.setMessage(messageId);
        }
        if (positiveId != 0) {
            // A null listener still adds the button; tapping it only closes the dialog.
            builder.setPositiveButton(positiveId, positiveListener);
        }
        if (negativeId != 0) {
            builder.setNegativeButton(negativeId, negativeListener);
        }
        // With every id 0, an empty dialog with no buttons is still shown.
        return builder.show();
    }
}
