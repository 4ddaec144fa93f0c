/*
 * Informational screen for setting the password elsewhere: it shows a fixed web address as a
 * tappable link and closes when either the back arrow or the confirm button is pressed.
 */
package com.cmcc.migupaysdk.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import pay.core.ResourceUtil;

public class SetPasswordByUserCenter extends BaseActivity implements OnClickListener {

    private ImageView ivTitleBack;
    private Context context;
    private TextView tv_title, tvUrl;
    private Button btConfirm;
    private String getPWUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId(context, "activity_setpassword_by_usercenter"));
        // initView must run before initData here, because initData writes into tvUrl.
        initView();
        initData();
    }

    private void initView() {
        tv_title = (TextView) findViewById(ResourceUtil.getId(context, "tv_title_name"));
        tvUrl = (TextView) findViewById(ResourceUtil.getId(context, "tv_url"));
        tv_title.setText(ResourceUtil.getStringId(context, "setpassword_title"));
        ivTitleBack = (ImageView) findViewById(ResourceUtil.getId(context, "iv_title_back"));
        ivTitleBack.setOnClickListener(this);
        btConfirm = (Button) findViewById(ResourceUtil.getId(context, "btn_confirm"));
        btConfirm.setOnClickListener(this);
    }

    private void initData() {
        getPWUrl = "http://passport.example";
        SpannableString sp = new SpannableString(getPWUrl);
        // The span runs from 0 to the string's length, so the whole text is one link to that
        // address.
        sp.setSpan(new URLSpanNoUnderline(getPWUrl), 0, getPWUrl.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvUrl.setText(sp);
        // LinkMovementMethod lets the span receive taps; without it the text would look like a
        // link but not open it.
        tvUrl.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Keeps URLSpan's click handling but draws the link blue and without an underline; super runs
     * first so these two settings replace its defaults.
     */
    class URLSpanNoUnderline extends URLSpan {
        public URLSpanNoUnderline(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setColor(Color.BLUE);
        }
    }

    /**
     * Both buttons only finish the activity; nothing is sent or saved.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == (ResourceUtil.getId(context, "iv_title_back"))) {
            finish();
        } else if (v.getId() == ResourceUtil.getId(context, "btn_confirm")) {
            finish();
        }
    }

}
