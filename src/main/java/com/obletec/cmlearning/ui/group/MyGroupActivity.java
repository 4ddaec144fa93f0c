/*
 * Hosts CircleListFragment, built by instantiate(-1, false), in flyt_content, with a back button
 * that closes the activity.
 */
package com.obletec.cmlearning.ui.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractActivity;
import com.obletec.cmlearning.ui.ig.CircleListFragment;

/**
 * 我的小组: the groups the user has joined (CircleListFragment with no category).
 */
public class MyGroupActivity extends AbstractActivity {

    /**
     * Callers should pass an Activity context, since no new-task flag is set on the intent.
     */
    public static void showMyGroupActivity(Context context) {
        context.startActivity(new Intent(context, MyGroupActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_group);
        findViewById(R.id.ibtn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The list is added only on first creation. After recreation the fragment manager restores
        // the existing one, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.flyt_content, CircleListFragment.instantiate(-1, false)).commit();
        }
    }
}
