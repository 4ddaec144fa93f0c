/*
 * Adds no behaviour; both constructors pass straight to the parent grid class, so layouts can use
 * the name from this package.
 */
package com.obletec.cmlearning.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's name for the grid that is as tall as all its rows ({@link com.dorlarex.widget.ExpandGridView}).
 */
public class ExpandGridView extends com.dorlarex.widget.ExpandGridView {

    public ExpandGridView(Context context) {
        super(context);
    }

    public ExpandGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
