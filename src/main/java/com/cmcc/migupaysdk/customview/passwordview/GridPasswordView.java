/*
 * Adapts the library's grid password view to the SDK's own listener interface and asks for a
 * numeric password keyboard. The library's onChanged reaches the SDK listener as
 * onPasswordCleared, but only while fewer than six characters are entered. The library's
 * onMaxLength reaches it as onInputFinish.
 */
package com.cmcc.migupaysdk.customview.passwordview;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

/**
 * The six-digit pay password entry: the grid of cells of the library's view, with the SDK's
 * listener, which hears of a full entry and of each change that leaves it short.
 */
public class GridPasswordView extends com.jungly.gridpasswordview.GridPasswordView {

    public interface OnPasswordChangedListener {
        /** The entry changed and is not full (also when it was cleared). */
        void onPasswordCleared();

        /** All six digits are in. */
        void onInputFinish(String password);
    }

    public GridPasswordView(Context context) {
        this(context, null);
    }

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The number class with the password variation makes the soft keyboard offer digits and
        // treat the entry as a password.
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    }

    public void setOnPasswordChangedListener(final OnPasswordChangedListener listener) {
        super.setOnPasswordChangedListener(new com.jungly.gridpasswordview.GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onChanged(String psw) {
                // If onChanged also fires when the sixth digit arrives, this check keeps that full
                // entry from being reported as cleared. For example, typing the sixth digit
                // reaches the SDK listener only through onInputFinish.
                if (psw.length() < 6) {
                    listener.onPasswordCleared();
                }
            }

            @Override
            public void onMaxLength(String psw) {
                listener.onInputFinish(psw);
            }
        });
    }

    public String getPassWord() {
        return getText().toString();
    }

    public void setPassword(String password) {
        setText(password);
    }
}
