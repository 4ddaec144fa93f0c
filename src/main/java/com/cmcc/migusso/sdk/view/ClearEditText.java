/*
 * Every focus change and text change goes through updateClearIcon, which sets or removes the right
 * compound drawable. In onTouchEvent, a finger lifted over the right padding while that drawable
 * is shown empties the field and consumes the event. Focus changes are also passed on to
 * focusListener when one is set.
 */
package com.cmcc.migusso.sdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import pay.core.DensityUtil;

/**
 * An input line of the sign-in screens with a clear icon at its right end: the icon shows while
 * the field has focus and text, and a tap on it empties the field. Focus changes are handed to
 * focusListener.
 */
@SuppressLint("AppCompatCustomView")
public class ClearEditText extends EditText {
    public interface FocusListener {
        void onFocus(boolean focused);
    }

    public FocusListener focusListener;
    private final Drawable clearIcon;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sized to 20dp. If the drawable is not found, clearIcon is null, so the right slot is
        // always null and a tap never clears the field.
        clearIcon = DensityUtil.getDrawable(context, "clear_edt");
        if (clearIcon != null) {
            int size = DensityUtil.dip2px(context, 20);
            clearIcon.setBounds(0, 0, size, size);
        }
        // Sets the starting state once construction is done; a new field has no focus, so the icon
        // starts hidden.
        updateClearIcon();
    }

    private void updateClearIcon() {
        // Focus and text are both required, so an unfocused field holding text shows no icon.
        boolean visible = isFocused() && length() > 0;
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], visible ? clearIcon : null, drawables[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // The super call runs first so that isFocused already reflects the new focus when the icon
        // is recomputed.
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
        if (focusListener != null) {
            focusListener.onFocus(focused);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight()) {
            setText("");
            // Consumed here, so EditText does not also handle this finger lift.
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClearIcon();
    }
}
