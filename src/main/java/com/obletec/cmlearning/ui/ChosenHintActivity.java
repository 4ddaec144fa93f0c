/*
 * Shows a full-screen, two-step hint image over the current screen. The first tap swaps in the
 * second image; the second tap records the hint as read in preferences and closes without
 * animation, after which showChosenHintActivity launches nothing.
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

public class ChosenHintActivity extends AbstractActivity {

    ImageView mImageView;

    /**
     * Starts only while the read flag is unset, with no transition so the overlay appears at once.
     */
    public static void showChosenHintActivity(Activity activity) {
        if (!CMPreferenceManager.getInstance().getChosenHintRead()) {
            Intent intent = new Intent(activity, ChosenHintActivity.class);
            activity.startActivity(intent);
            activity.overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImageView = new ImageView(this);
        mImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        mImageView.setImageResource(R.drawable.ic_chosen_hint_category);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces this listener, so the read flag is written only after both images have
                // been seen.
                mImageView.setImageResource(R.drawable.ic_chosen_hint_tab);
                mImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CMPreferenceManager.getInstance().setChosenHintRead(true);
                        finish();
                        overridePendingTransition(0, 0);
                    }
                });
            }
        });
        setContentView(mImageView);
    }
}
