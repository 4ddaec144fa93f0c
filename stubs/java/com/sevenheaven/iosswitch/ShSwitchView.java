// Stand-in for com.sevenheaven.iosswitch.ShSwitchView (no registry serves it; written from
// SettingActivity's calls): an on/off switch drawn as a rounded track with a round knob. A click
// turns it and tells the listener; setOn only sets the state and tells no one.
package com.sevenheaven.iosswitch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ShSwitchView extends View {

    public interface OnSwitchStateChangeListener {

        void onSwitchStateChange(boolean isOn);
    }

    private static final int COLOR_ON = Color.rgb(0x4C, 0xD9, 0x64);
    private static final int COLOR_OFF = Color.rgb(0xCC, 0xCC, 0xCC);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean on;
    private OnSwitchStateChangeListener onSwitchStateChangeListener;

    public ShSwitchView(Context context) {
        this(context, null);
    }

    public ShSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnSwitchStateChangeListener(OnSwitchStateChangeListener listener) {
        onSwitchStateChangeListener = listener;
    }

    public void setOn(boolean on) {
        setOn(on, false);
    }

    /** The knob jumps to its side either way; animated is taken and not used. */
    public void setOn(boolean on, boolean animated) {
        this.on = on;
        invalidate();
    }

    @Override
    public boolean performClick() {
        setOn(!on);
        if (onSwitchStateChangeListener != null) {
            onSwitchStateChangeListener.onSwitchStateChange(on);
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (51 * density), widthMeasureSpec),
                resolveSize((int) (31 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight();
        float radius = height / 2;
        track.set(0, 0, getWidth(), height);
        paint.setColor(on ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(track, radius, radius, paint);
        paint.setColor(Color.WHITE);
        float knobX = on ? getWidth() - radius : radius;
        canvas.drawCircle(knobX, radius, radius - 2, paint);
    }
}
