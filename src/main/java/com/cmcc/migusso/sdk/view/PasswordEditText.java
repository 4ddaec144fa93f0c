/*
 * Shows a single-line password field with a 1dp underline in place of a background and a
 * right-hand icon that toggles the text between masked and plain. It can also show a left icon
 * that follows focus, and it draws a clear icon while focused and not empty. The view is its own
 * focus listener and text watcher: those callbacks keep focused and clearVisible current and reset
 * the compound drawables. onDraw paints from that state, and onTouchEvent hit-tests both icons on
 * release.
 */
package com.cmcc.migusso.sdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import pay.core.DensityUtil;
import pay.core.SdkLogger;
import pay.core.ResourceUtil;

@SuppressLint("AppCompatCustomView")
public class PasswordEditText extends EditText implements TextWatcher , View.OnFocusChangeListener {
    private Drawable clearIcon;
    private Drawable passwordIconIdle;
    private Drawable passwordIconActive;
    // 右边的可见和不可见图标
    private Drawable visibleIcon;
    private Drawable invisibleIcon;

    /**
     * True only while the field has focus and holds text; onDraw draws the clear icon, and
     * onTouchEvent accepts a tap on it, only when this is set.
     */
    private boolean clearVisible;
    private boolean focused = false;
    // 密码是否为可见
    private boolean passwordVisible = false;

    /**
     * Only the XML constructor can turn this on; while it is false the left icons stay null, so
     * updateCompoundDrawables places no left drawable.
     */
    private boolean showLeftIcon = false;

    private Context context;
    private int underlineColor;

    /**
     * Code-built field: it shows no left icon and, unlike the XML path, adds no 16-character
     * length filter.
     */
    public PasswordEditText(Context context, int underlineColor) {
        super(context);
        this.context = context;

        setBackgroundDrawable(null);
        setSingleLine(true);
        setGravity(Gravity.BOTTOM);
        setTextColor(Color.BLACK);
        setHintTextColor(0xffa4a4a4);
        setTransformationMethod(PasswordTransformationMethod.getInstance());

        try {
            this.underlineColor = underlineColor;
        } catch (Resources.NotFoundException e) {
            SdkLogger.error(e.getLocalizedMessage(), e);
        } catch (Exception e) {
            SdkLogger.error(e.getLocalizedMessage(), e);
        }
        initDrawables();
    }


    public PasswordEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    /**
     * Reads the underline color (default gray) and the left-icon flag (default false), then
     * recycles the array before initDrawables, which depends on both.
     */
    public PasswordEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceUtil.getStyleable(context, "PasswordEditText"));
        underlineColor = a.getColor(ResourceUtil.getStyleableIndex(context, "PasswordEditText_sso_underline_color"), Color.GRAY);
        showLeftIcon=a.getBoolean(ResourceUtil.getStyleableIndex(context,"PasswordEditText_sso_show_left_icon"),false);
        a.recycle();
        this.context = context;

        setBackgroundDrawable(null);
        setSingleLine(true);
        setGravity(Gravity.BOTTOM);
        setTextColor(Color.BLACK);
        setHintTextColor(0xffa4a4a4);
        setFilters(new InputFilter[]{ new InputFilter.LengthFilter(16) });
        setTransformationMethod(PasswordTransformationMethod.getInstance());
        initDrawables();
    }




    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The 10dp right padding separates the right icon from the edge; onTouchEvent measures its
        // hit areas from getPaddingRight and getTotalPaddingRight, so they shift with it.
        setPadding(0, DensityUtil.dip2px(context, 6), DensityUtil.dip2px(context, 10), DensityUtil.dip2px(context, 6));   // 设置View的内间距
    }


    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {   // 画出EditText的底部线

        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(DensityUtil.dip2px(context, 1));

        if(this.isFocusable() && this.isFocused()){
            paint.setColor(underlineColor);
        } else{
            paint.setColor(0xffa4a4a4);
        }
        canvas.save();
        int w = getWidth();
        int h = getHeight();
        int drawableWidth = DensityUtil.dip2px(context, 20);   // 右边Ａｌｐｈａ图的宽均为２０
        int drawableHeight = DensityUtil.dip2px(context, 20);
        // Centers the 20dp icon vertically: at a density of 3, h = 120 and drawableHeight = 60
        // give top = 30.
        int top = (h - drawableHeight) >> 1;
        int sideMargin = DensityUtil.dip2px(context, 10);   // 与两边的间距均为１０
        // Places the clear icon just left of the right-hand icon area: at a density of 3 with w =
        // 900, the bounds run from x = 720 to 780. They are recomputed on every draw, so they
        // follow width changes.
        clearIcon.setBounds(w - drawableWidth * 2 - sideMargin * 2, top, w - drawableWidth - sideMargin * 2, top + drawableHeight);
        if (clearVisible) {
            clearIcon.draw(canvas);
        }
        // Sits 1dp above the bottom and is shifted by the scroll offsets so it stays under the
        // visible area when long text scrolls; it is drawn before super.onDraw, so the text paints
        // over it.
        canvas.drawLine(
				getScrollX(),
                getHeight() + getScrollY() - DensityUtil.dip2px(context, 1),
                getWidth() + getScrollX(),
                getHeight() + getScrollY() - DensityUtil.dip2px(context, 1), paint);

        super.onDraw(canvas);
    }

    private void initDrawables() {
        if(clearIcon == null){
            clearIcon = DensityUtil.getDrawable(context, "clear_edt");
        }
        if(visibleIcon == null){
            visibleIcon = DensityUtil.getDrawable(context, "visiable");
        }
        if(invisibleIcon == null){
            invisibleIcon = DensityUtil.getDrawable(context, "unvisiable");
        }
        // setCompoundDrawables uses each drawable's own bounds, so each icon gets a 20dp box
        // before it is shown.
        visibleIcon.setBounds(0, 0, DensityUtil.dip2px(context, 20), DensityUtil.dip2px(context, 20));
        invisibleIcon.setBounds(0, 0, DensityUtil.dip2px(context, 20), DensityUtil.dip2px(context, 20));
        if(showLeftIcon ){
            if(passwordIconIdle == null){
                passwordIconIdle = DensityUtil.getDrawable(context, "pwd_normal");
            }
            if(passwordIconActive == null){
                passwordIconActive = DensityUtil.getDrawable(context, "pwd_normal");
            }
            if(passwordIconActive != null && passwordIconIdle != null){
                passwordIconIdle.setBounds(0, 0, DensityUtil.dip2px(context, 20), DensityUtil.dip2px(context, 20));
                passwordIconActive.setBounds(0, 0, DensityUtil.dip2px(context, 20), DensityUtil.dip2px(context, 20));
                tintDrawable(passwordIconIdle, ColorStateList.valueOf(0xffa4a4a4));
                tintDrawable(passwordIconActive, ColorStateList.valueOf(underlineColor));
            }
        }

        updateCompoundDrawables(passwordVisible, focused);
        // Because the view registers itself, a later setOnFocusChangeListener from outside
        // replaces this listener and stops the focus updates.
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    private static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrappedDrawable, colors);
        return wrappedDrawable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Index 2 is the right compound drawable. The toggle hit area spans from the icon's
            // left edge to where the right padding begins, e.g. 810 to 870 with w = 900, total
            // right padding 90 and padding 30.
            if(getCompoundDrawables()[2] != null) {
                boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight()) && (event.getX() < ((getWidth() - getPaddingRight())));
                if (touchable) {
                	passwordVisible = !passwordVisible;
                    if (passwordVisible) {
                        setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {
                        setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
					updateCompoundDrawables(passwordVisible, focused);
                }
            }

            if (clearVisible) {
                // The clear hit area is 20dp wide and ends 10dp left of the right icon area. With
                // w = 900, total right padding 90 and a density of 3 it runs from 720 to 780, the
                // span onDraw gives the clear icon; emptying the text then clears clearVisible
                // through onTextChanged.
                boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight() - DensityUtil.dip2px(context, 30))
                        && (event.getX() < ((getWidth() - getTotalPaddingRight()) - DensityUtil.dip2px(context, 10)));
                if(touchable){
                    this.setText("");
                }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Stores focus for onTextChanged and onTouchEvent, then shows the clear icon only when
        // focus is gained with text present.
        this.focused = hasFocus;
        updateCompoundDrawables(passwordVisible, hasFocus);
        if (hasFocus) {
            if (getText().length() > 0) {
                clearVisible = true;
            }else{
                clearVisible = false;
            }
        } else {
            clearVisible = false;
        }
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (focused) {
            if(s.length() > 0){
                clearVisible = true;
            }else{
                clearVisible = false;
            }
        }else{
            clearVisible = false;
        }
        updateCompoundDrawables(passwordVisible, focused);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * The right icon follows the visibility flag and the left icon follows focus; either may be
     * null, which leaves that side empty.
     */
    private void updateCompoundDrawables(boolean visible, boolean hasFocus) {   // 更新左右两边的图标
        Drawable right = visible ? visibleIcon : invisibleIcon;
        Drawable left = hasFocus ? passwordIconActive : passwordIconIdle;
        setCompoundDrawables(left, null, right, null);
    }
}
