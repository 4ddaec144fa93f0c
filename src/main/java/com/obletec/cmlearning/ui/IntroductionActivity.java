/*
 * Shows one picture stretched over the whole screen. A tap on it stores that the introduction was
 * read, opens home and closes this page.
 */
package com.obletec.cmlearning.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractActivity;
import com.obletec.cmlearning.db.CMPreferenceManager;

/**
 * First-run introduction: a full-screen picture. A tap marks it read and goes on along the start
 * chain (the interest pick until one is stored, then home).
 */
public class IntroductionActivity extends AbstractActivity {

    public static void showIntroductionActivity(Activity activity) {
        activity.startActivity(new Intent(activity, IntroductionActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is built in code rather than from a layout, and FIT_XY stretches the drawable
        // to fill the screen whatever its aspect ratio.
        ImageView imageView = new ImageView(this);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageResource(R.drawable.ic_introduction);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calling finish after starting home keeps this page off the back stack, so
                // pressing back from home does not come back here.
                CMPreferenceManager.getInstance().setIntroductionRead(true);
                HomeActivity.showHomeActivity(mContext);
                finish();
            }
        });
        setContentView(imageView);
    }
}
