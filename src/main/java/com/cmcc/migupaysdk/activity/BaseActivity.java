/*
 * Keeps a static list of the SDK's live activities: each one adds itself in onCreate and removes
 * itself in onDestroy, and finishAll calls finish on every activity still listed.
 */
package com.cmcc.migupaysdk.activity;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The payment SDK's screens. Each is listed while it lives, so that the result of a payment,
 * once handed to the host, closes them all.
 */
public class BaseActivity extends Activity {
    private static final List<Activity> OPEN = new ArrayList<Activity>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OPEN.add(this);
    }

    @Override
    protected void onDestroy() {
        OPEN.remove(this);
        super.onDestroy();
    }

    public static void finishAll() {
        // The loop runs over a copy, so removals from OPEN made through onDestroy cannot disturb
        // the iteration.
        for (Activity activity : new ArrayList<Activity>(OPEN)) {
            activity.finish();
        }
    }
}
