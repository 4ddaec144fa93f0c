/*
 * Clips this linear layout's children to a rounded rectangle whose four corners can each have
 * their own radius. Radii come from XML attributes when an AttributeSet is given. Each frame,
 * dispatchDraw resolves every corner's radius and builds a path from the current width and height.
 * It clips the canvas to that path before the children are drawn. Rendering is switched to a
 * software layer at construction so the path clip can take effect.
 */
package com.obletec.cmlearning.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.obletec.cmlearning.R;

public class RoundClippingLinearLayout extends LinearLayout {

    private float cornerRadius;

    private float topLeftRadius;

    private float topRightRadius;

    private float bottomLeftRadius;

    private float bottomRightRadius;

    /**
     * Used as the fallback for any attribute missing from XML, so an unset corner reads as 0 and
     * then defers to cornerRadius in checkRadius.
     */
    private final int DEFAULT_RADIUS = 0;

    private RectF bounds;

    /**
     * Instantiates a new round clipping linear layout.
     *
     * @param context the context
     */
    public RoundClippingLinearLayout(Context context) {
        super(context);
        // Attributes are not read here, so all radii keep their float default of 0 and the path
        // has no rounded corners.
        onInit();
    }

    /**
     * Instantiates a new round clipping linear layout.
     *
     * @param context the context
     * @param attrs the attrs
     */
    public RoundClippingLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        onInit();
        initAttrs(context, attrs);
    }

    /**
     * Instantiates a new round clipping linear layout.
     *
     * @param context the context
     * @param attrs the attrs
     * @param defStyle the def style
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public RoundClippingLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        onInit();
        initAttrs(context, attrs);
    }

    /**
     * Reads the five radii by position within the RoundClippingLinearLayout styleable array: index
     * 0 is the shared radius and 1 to 4 are the per-corner radii. The array is recycled once all
     * five are copied into fields.
     */
    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundClippingLinearLayout);
        cornerRadius = typedArray.getDimension(0, DEFAULT_RADIUS);
        topLeftRadius = typedArray.getDimension(1, DEFAULT_RADIUS);
        topRightRadius = typedArray.getDimension(2, DEFAULT_RADIUS);
        bottomLeftRadius = typedArray.getDimension(3, DEFAULT_RADIUS);
        bottomRightRadius = typedArray.getDimension(4, DEFAULT_RADIUS);
        typedArray.recycle();
    }

    /**
     * On init.
     */
    protected void onInit() {
        // clipPath needs software rendering
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // LinearLayout may skip its own draw pass when it has no background; clearing this flag
        // keeps the normal draw sequence running for this view.
        setWillNotDraw(false);
    }

    /* (non-Javadoc)
     * @see android.view.View#onSizeChanged(int, int, int, int)
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * The clip is applied before super.dispatchDraw, so only the children are clipped. The
     * background and onDraw content are drawn earlier in draw() and stay unclipped.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        float topLeft = checkRadius(topLeftRadius);
        float topRight = checkRadius(topRightRadius);
        float bottomLeft = checkRadius(bottomLeftRadius);
        float bottomRight = checkRadius(bottomRightRadius);
        clipPath(canvas, topLeft, topRight, bottomLeft, bottomRight);

        super.dispatchDraw(canvas);
    }

    /**
     * A per-corner radius wins only when strictly positive; zero or negative falls back to
     * cornerRadius. Example: with cornerRadius 8, a topLeft of 0 gives 8 and a topLeft of 12 gives
     * 12.
     */
    private float checkRadius(float radius) {
        if (radius > 0) {
            return radius;
        } else {
            return cornerRadius;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    /**
     * Traces the outline clockwise from just right of the top-left corner, joining straight edges
     * with 90-degree arcs. A new Path is built on each call, so size changes are picked up on the
     * next draw.
     */
    private void clipPath(Canvas canvas, float topLeft, float topRight, float bottomLeft, float bottomRight) {

        Path path = new Path();
        RectF rectF;
        // Starts after the top-left rounding, so the top edge begins at x = topLeft.
        path.moveTo(topLeft, 0);
        // The top edge is drawn only when the two top radii leave room between them. Example:
        // width 100, topLeft 10, topRight 20 gives a line from x 10 to x 80.
        if (0 + topLeft < getWidth() - topRight) {
            path.lineTo(getWidth() - topRight, 0);
        }
        if (topRight > 0) {
            // Each corner arc uses a square of side twice the radius placed in that corner.
            // arcTo's start angle and 90-degree sweep pick the quarter circle, here from the top
            // edge down to the right edge.
            rectF = new RectF(getWidth() - topRight * 2, 0, getWidth(), 0 + topRight * 2);
            path.arcTo(rectF, 270, 90);
        }
        if (0 + topRight < getHeight() - bottomRight) {
            path.lineTo(getWidth(), getHeight() - bottomRight);
        }
        if (bottomRight > 0) {
            rectF = new RectF(getWidth() - bottomRight * 2, getHeight() - bottomRight * 2, getWidth(), getHeight());
            path.arcTo(rectF, 0, 90);
        }
        if (getWidth() - bottomRight > 0 + bottomLeft) {
            path.lineTo(0 - bottomLeft, getHeight());
        }
        if (bottomLeft > 0) {
            rectF = new RectF(0, getHeight() - bottomLeft * 2, 0 + bottomLeft * 2, getHeight());
            path.arcTo(rectF, 90, 90);
        }
        if (getHeight() - bottomLeft > 0 + topLeft) {
            path.lineTo(0, 0 - topLeft);
        }
        if (topLeft > 0) {
            rectF = new RectF(0, 0, 0 + topLeft * 2, 0 + topLeft * 2);
            path.arcTo(rectF, 180, 90);
        }

        // Intersects the canvas clip with the path; everything drawn afterward in this dispatch is
        // limited to the rounded shape.
        canvas.clipPath(path);
    }

}
