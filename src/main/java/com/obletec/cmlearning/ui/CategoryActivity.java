/*
 * Hosts CategoryFragment alone as the whole content of an activity, which showCategoryActivity
 * opens.
 */
package com.obletec.cmlearning.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obletec.cmlearning.abstracts.AbstractActivity;

/**
 * The category page on its own, with a back button (opened from My lessons to find a lesson).
 */
public class CategoryActivity extends AbstractActivity {

    public static void showCategoryActivity(Activity activity) {
        activity.startActivity(new Intent(activity, CategoryActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, CategoryFragment.newInstance(true)).commit();
        }
    }
}
