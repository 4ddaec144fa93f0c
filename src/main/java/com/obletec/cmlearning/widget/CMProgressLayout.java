/*
 * Custom LinearLayout that inflates a progress bar with a message label into itself and lets
 * callers change the label text.
 */
package com.obletec.cmlearning.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.util.UIUtils;

/**
 * 加载进度条
 */

public class CMProgressLayout extends LinearLayout {

    private ProgressBar mProgressBar;
    private TextView mTextView;

    public CMProgressLayout(Context context) {
        super(context);
        init();
    }

    public CMProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both constructors call this, so the bar and label exist before any setMessage call;
     * inflating with this view as root attaches the layout's children directly to this
     * LinearLayout.
     */
    private void init(){
        LayoutInflater.from(getContext())
                .inflate(R.layout.layout_progress, this);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mTextView = (TextView) findViewById(R.id.tv_message);
    }

    /**
     * 设置描述消息
     * @param message
     */
    public void setMessage(String message){
        mTextView.setText(message);
    }

    /**
     * 设置描述消息
     * @param resId
     */
    public void setMessage(int resId) {
        // Resolves the string resource through UIUtils and delegates to the String overload.
        setMessage(UIUtils.getString(resId));
    }
}
