// Stand-in for com.jungly.gridpasswordview.GridPasswordView (the library is not served by any
// registry; written from the pay SDK's calls, which use its old listener with onChanged and
// onMaxLength): a fixed-length password entry of six cells. It is an EditText that draws a grid
// of cells, framed and split by the divider drawable, with a dot in each cell that is filled.
package com.jungly.gridpasswordview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

public class GridPasswordView extends EditText {

    public interface OnPasswordChangedListener {

        /** Each change of the entry, with the entry as it is now. */
        void onChanged(String psw);

        /** The entry has all its digits. */
        void onMaxLength(String psw);
    }

    /**
     * Fixed at six here, while the library reads the length from the gpvPasswordLength attribute,
     * six by default.
     */
    private static final int PASSWORD_LENGTH = 6;

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable dividerDrawable = new ColorDrawable(Color.GRAY);
    private OnPasswordChangedListener onPasswordChangedListener;

    public GridPasswordView(Context context) {
        this(context, null);
    }

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_LENGTH)});
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        setCursorVisible(false);
        setLongClickable(false);
        setBackgroundColor(Color.WHITE);
        dotPaint.setColor(Color.BLACK);
    }

    public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
        onPasswordChangedListener = listener;
    }

    /**
     * The argument is ignored and every type gives numeric password input, whereas the library
     * sets text or number input by the type given.
     */
    public void setPasswordType(PasswordType passwordType) {
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    }

    public void setDividerDrawable(Drawable drawable) {
        dividerDrawable = drawable;
        invalidate();
    }

    public void clearPassword() {
        setText("");
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (onPasswordChangedListener == null) {
            return;
        }
        String password = text.toString();
        onPasswordChangedListener.onChanged(password);
        if (password.length() == PASSWORD_LENGTH) {
            onPasswordChangedListener.onMaxLength(password);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        setMeasuredDimension(width, resolveSize(width / PASSWORD_LENGTH, heightMeasureSpec));
    }

    /** Draws the cells and dots in place of the text, which is never shown. */
    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        int line = Math.max(1, (int) getResources().getDisplayMetrics().density);
        float cell = (float) width / PASSWORD_LENGTH;
        drawLine(canvas, 0, 0, width, line);
        drawLine(canvas, 0, height - line, width, height);
        for (int i = 0; i <= PASSWORD_LENGTH; i++) {
            int x = Math.min(Math.round(i * cell), width - line);
            drawLine(canvas, x, 0, x + line, height);
        }
        int filled = getText().length();
        for (int i = 0; i < filled; i++) {
            canvas.drawCircle(cell * i + cell / 2, height / 2f, Math.min(cell, height) / 8, dotPaint);
        }
    }

    private void drawLine(Canvas canvas, int left, int top, int right, int bottom) {
        dividerDrawable.setBounds(left, top, right, bottom);
        dividerDrawable.draw(canvas);
    }
}
