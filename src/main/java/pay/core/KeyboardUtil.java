/*
 * Focuses a view, then asks the input method to show the keyboard for it after a short delay.
 */
package pay.core;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** Opens the soft keyboard on a password entry once it is laid out. */
public final class KeyboardUtil {

    public static void showSoftInput(final View view) {
        view.requestFocus();
        // The request runs 200 ms later on the view's own message queue, after requestFocus has
        // taken effect; SHOW_IMPLICIT marks it as not explicitly asked for by the user.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager manager = (InputMethodManager) view.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 200);
    }
}
