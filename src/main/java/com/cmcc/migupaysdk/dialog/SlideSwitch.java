/*
 * Draws a switch purely from its on state: a track with round ends, plus a knob at the right end
 * when on or the left end when off. It has no touch handling; every change goes through setState,
 * which redraws.
 */
package com.cmcc.migupaysdk.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import pay.core.ResourceUtil;

/**
 * The on/off switch of no-password pay: a rounded track, in the theme colour when on and grey
 * when off, with a white knob at that end. The screens set its state; they take its touches.
 */
public class SlideSwitch extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean on;

    public SlideSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The callers pass whether the option is off: true shows the switch off. */
    public void setState(boolean off) {
        // Stores the inverse of the argument: setState(false) shows the switch on.
        on = !off;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A radius of half the height makes both ends of the track fully round.
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        // The theme colour is looked up by resource name at each draw.
        paint.setColor(on ? getResources().getColor(ResourceUtil.getColor(getContext(), "main_theme_color"))
                : Color.LTGRAY);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(Color.WHITE);
        // The knob is centred one radius in from the chosen end. Shrinking its radius by 3 px
        // leaves a 3 px rim of track around it.
        canvas.drawCircle(on ? getWidth() - radius : radius, radius, radius - 3, paint);
    }
}
