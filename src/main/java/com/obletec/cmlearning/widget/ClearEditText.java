/*
 * Each constructor calls init, which picks the button drawable, sizes it and adds a text watcher.
 * After that, text changes, focus changes and touch releases all lead to updateClearButton or to
 * the hit test in onTouchEvent. The button is shown by putting it into the right compound drawable
 * slot and hidden by emptying that slot, so the slot alone records whether it is visible.
 */
package com.obletec.cmlearning.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText with a clear button at its right end, shown while it has focus and text; a tap on
 * the button empties it. The button is the right compound drawable given in the layout, else the
 * platform's clear icon.
 */
public class ClearEditText extends EditText {
    private Drawable clearDrawable;

    public ClearEditText(Context context) {
        super(context);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Index 2 is the right drawable in the order left, top, right, bottom, so a right drawable
        // set in the layout becomes the button.
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            clearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        }
        // The square's side is one and a half times the text size, e.g. 32 px text gives a 48 px
        // button. setCompoundDrawables keeps these bounds as they are.
        int size = (int) (getTextSize() * 1.5f);
        clearDrawable.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        updateClearButton();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearButton();
    }

    private void updateClearButton() {
        if (clearDrawable == null) {
            return; // called by the framework before init
        }
        Drawable[] drawables = getCompoundDrawables();
        boolean show = hasFocus() && length() > 0;
        // Left, top and bottom drawables are passed back unchanged, so only the right slot ever
        // changes.
        setCompoundDrawables(drawables[0], drawables[1], show ? clearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Acts only on the release, and only while the button is shown. The hit area runs from
        // where the right padding band starts (button plus drawable padding) to the inner edge of
        // the plain padding: width 300, padding 10 and total right padding 50 give x from 250 to
        // 290.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getTotalPaddingRight()
                && event.getX() <= getWidth() - getPaddingRight()) {
            // Emptying the text fires onTextChanged, which hides the button. Returning true keeps
            // this release away from EditText's own handling.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
