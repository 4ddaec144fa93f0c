/*
 * A text watcher shows or hides the right compound drawable on every change. onTouchEvent treats a
 * finger lifted over the right padding, where that drawable sits, as a tap on the icon.
 */
package com.cmcc.migupaysdk.customview.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import pay.core.ResourceUtil;

/** A code entry with a clear icon at its end while it holds text; a tap on the icon empties it. */
public class ClearEditText extends EditText {
    private final Drawable clearIcon;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The drawable is found by resource name. Its bounds are set to its intrinsic size because
        // setCompoundDrawables draws drawables with the bounds they already have.
        clearIcon = getResources().getDrawable(ResourceUtil.getDrawable(context, "clear_edt"));
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        // Starts hidden. Text given in the layout is set by the super constructor before the
        // watcher exists, so that text alone does not show the icon.
        showIcon(false);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                showIcon(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void showIcon(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        // Only the right slot changes; the left, top and bottom drawables are kept.
        setCompoundDrawables(drawables[0], drawables[1], visible ? clearIcon : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit area is everything right of width minus total right padding, and that padding
        // includes the icon's width.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight()) {
            setText("");
        }
        // The event always goes on to EditText as well, so focus and cursor handling continue
        // after a clear.
        return super.onTouchEvent(event);
    }
}
