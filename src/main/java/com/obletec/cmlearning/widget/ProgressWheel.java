/*
 * setProgress and setText only store a value and invalidate the view. onDraw works out the largest
 * centred square inside the padding and draws the full rim, the progress arc and the centred text
 * in it on every pass.
 */
package com.obletec.cmlearning.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.obletec.cmlearning.R;

/**
 * A ring that fills clockwise with the progress (0 to 100) and shows a text in its middle, e.g. a
 * lesson's "45%".
 */
public class ProgressWheel extends View {
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;
    private String text = "";

    public ProgressWheel(Context context) {
        // Delegates so all paint setup lives in the two-argument constructor.
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        // 3 dp stroke; the bar uses the same width, so it covers the rim exactly.
        rimPaint.setStrokeWidth(3 * density);
        rimPaint.setColor(getResources().getColor(R.color.progress_wheel_rim));
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(3 * density);
        barPaint.setColor(getResources().getColor(R.color.progress_wheel_bar));
        textPaint.setColor(getResources().getColor(R.color.progress_wheel_text));
        // 12 dp, converted with the display density.
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int progress) {
        // Clamped to 0–100, e.g. 150 becomes 100 and −5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setText(String text) {
        // null is stored as an empty string, so drawText always gets a string.
        this.text = text == null ? "" : text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The arc is inset by half the stroke so the stroke's outer edge stays inside the square.
        float half = rimPaint.getStrokeWidth() / 2;
        // Side of the square is the smaller content dimension. Example: 200 × 120 with no padding
        // gives 120, with left at 40.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        bounds.set(left + half, top + half, left + size - half, top + size - half);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        // Starts at −90°, the top, and sweeps clockwise: 45 gives 360 × 45 / 100 = 162°.
        canvas.drawArc(bounds, -90, 360f * progress / 100, false, barPaint);
        // ascent is negative and descent positive, so this centres the glyphs vertically. Example:
        // ascent −11 and descent 3 put the baseline 4 px below the centre.
        float baseline = bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, bounds.centerX(), baseline, textPaint);
    }
}
