/*
 * Only drawing changes. When there is a left drawable, the button is drawn start-aligned and then
 * shifted right by half the free width, so the drawable and text move together into the middle.
 */
package com.obletec.cmlearning.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

/**
 * A Button whose left drawable and text sit together in the middle, instead of the drawable at
 * the left edge.
 */
public class DrawableCenterButton extends Button {

    public DrawableCenterButton(Context context) {
        super(context);
    }

    public DrawableCenterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable left = getCompoundDrawables()[0];
        if (left != null) {
            float textWidth = getPaint().measureText(getText().toString());
            // Width of the drawable, the gap and the text on one line.
            float contentWidth = left.getIntrinsicWidth() + getCompoundDrawablePadding() + textWidth;
            setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            canvas.save();
            // Example: width 300, padding 10 each side, content 132 leaves 148 free, so everything
            // shifts 74 px right.
            canvas.translate((getWidth() - getPaddingLeft() - getPaddingRight() - contentWidth) / 2, 0);
            super.onDraw(canvas);
            canvas.restore();
            return;
        }
        super.onDraw(canvas);
    }
}
