/*
 * EditText whose input connection routes delete key presses to an optional DelKeyEventListener.
 * onCreateInputConnection wraps the standard connection in DelKeyInputConnection. That wrapper
 * consumes delete key-down events when a listener is set, and turns single-character backward
 * deletes from the input method into delete key events, so both paths reach the listener.
 */
package com.cmcc.migupaysdk.customview.passwordview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

public class ImeDelBugFixedEditText extends EditText {

    private DelKeyEventListener delKeyEventListener;

    public ImeDelBugFixedEditText(Context context) {
        super(context);
    }

    public ImeDelBugFixedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImeDelBugFixedEditText(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        return new DelKeyInputConnection(super.onCreateInputConnection(outAttrs));
    }

    public void setDelKeyEventListener(DelKeyEventListener delKeyEventListener) {
        this.delKeyEventListener = delKeyEventListener;
    }

    public static interface DelKeyEventListener{
        public void onDelKeyPressed();
    }

    final class DelKeyInputConnection extends InputConnectionWrapper {
        public DelKeyInputConnection(InputConnection target) {
            super(target, true);
        }

        @Override
        public final boolean sendKeyEvent(KeyEvent event) {
            boolean flag = false;
            // Only key-down is intercepted, so the listener fires once per press. The event is not
            // forwarded, so the field does not delete text itself; without a listener the event
            // passes through unchanged.
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL && delKeyEventListener != null) {
                delKeyEventListener.onDelKeyPressed();
                flag = true;
            } else {
                flag = super.sendKeyEvent(event);
            }
            return flag;
        }

        @Override
        public final boolean deleteSurroundingText(int offset, int length) {
            boolean flag = false;
            // Some input methods delete by calling deleteSurroundingText(1, 0) instead of sending
            // key events. This case is rewritten as a down and up pair through this wrapper's
            // sendKeyEvent, so it reaches the listener; because of &&, the up event is skipped
            // when the down event returns false.
            if (offset == 1 && length == 0) {
                flag = sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)) && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            } else {
                flag = super.deleteSurroundingText(offset, length);
            }
            return flag;
        }
    }
}
