/*
 * Shows the app's version and opens the usage help from the help row, and the back button closes
 * the page. Both clickable views register this activity as their listener, and onClick tells them
 * apart by object identity.
 */
package com.obletec.cmlearning.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractActivity;
import com.obletec.cmlearning.ui.setting.UsingHelpActivity;
import com.obletec.cmlearning.util.PackageUtil;

/**
 * 关于: the app's name and version, and the row to the help, fee, agreement and privacy pages.
 */
public class AboutCMLearningActivity extends AbstractActivity implements View.OnClickListener {

    /**
     * Kept as fields so that onClick can compare the clicked view against them.
     */
    private View mIbtnBack;
    private View mRlytUsingHelp;

    public static void showAboutCMLearningActivity(Context context) {
        context.startActivity(new Intent(context, AboutCMLearningActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById. The version line is filled from
        // PackageUtil's version name through the version_ format string.
        setContentView(R.layout.activity_about_cmlearning);
        mIbtnBack = findViewById(R.id.ibtn_back);
        mIbtnBack.setOnClickListener(this);
        mRlytUsingHelp = findViewById(R.id.rlyt_using_help);
        mRlytUsingHelp.setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.version_, PackageUtil.getVersionName()));
    }

    @Override
    public void onClick(View v) {
        if (v == mIbtnBack) {
            finish();
        } else if (v == mRlytUsingHelp) {
            UsingHelpActivity.showUsingHelpActivity(mContext);
        }
    }
}
