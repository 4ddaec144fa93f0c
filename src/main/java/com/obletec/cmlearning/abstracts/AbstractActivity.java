/*
 * Gives every screen three shared services: a guard for posting work to the UI thread only while
 * the activity is usable, one reusable progress dialog built on that guard, and page statistics
 * tied to resume and pause. Dialog calls may come from any thread, because each is wrapped in
 * runOnUiThreadWithStateCheck. Subclasses that override the lifecycle methods must call super for
 * these to keep working.
 */
package com.obletec.cmlearning.abstracts;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.umeng.analytics.MobclickAgent;

/**
 * Base activity of the app's screens: keeps itself as mContext, one shared progress dialog that is
 * touched only on the UI thread while the activity is alive, and the automatic page statistics
 * (a subclass that records its pages by hand returns false from isAutoStatistical).
 */
public abstract class AbstractActivity extends AppCompatActivity {
    protected Activity mContext;
    protected ProgressDialog mProgressDialog;

    /** True while the activity can still show things: not null, not finishing, not destroyed. */
    public static boolean checkState(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext is the activity itself, so a dialog built from it belongs to this window, not
        // the application.
        mContext = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MobclickAgent onResume and onPause must pair for each page, so both test the same flag;
        // a subclass should not change its answer between the two.
        if (isAutoStatistical()) {
            MobclickAgent.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isAutoStatistical()) {
            MobclickAgent.onPause(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Closes a dialog that is still showing, so the window does not leak.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    /** Whether the page statistics are recorded for this screen by the base class. */
    protected boolean isAutoStatistical() {
        return true;
    }

    protected void dismissProgressDialog() {
        runOnUiThreadWithStateCheck(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        });
    }

    protected void showProgressDialog(String message) {
        showProgressDialog(message, true);
    }

    protected void showProgressDialog(final String message, final boolean cancelable) {
        runOnUiThreadWithStateCheck(new Runnable() {
            @Override
            public void run() {
                // One dialog is reused; a repeated call updates its message and cancel flag.
                if (mProgressDialog == null) {
                    // Created lazily on first use, so mProgressDialog stays null on screens that
                    // never show one, and the null checks elsewhere rely on that.
                    mProgressDialog = new ProgressDialog(mContext);
                }
                mProgressDialog.setMessage(message);
                mProgressDialog.setCancelable(cancelable);
                if (!mProgressDialog.isShowing()) {
                    mProgressDialog.show();
                }
            }
        });
    }

    protected void showProgressDialog(int resId) {
        showProgressDialog(resId, true);
    }

    protected void showProgressDialog(int resId, boolean cancelable) {
        // The string is resolved on the calling thread before it is handed on.
        showProgressDialog(getString(resId), cancelable);
    }

    /** Runs on the UI thread; dropped once the activity is finishing or destroyed. */
    protected void runOnUiThreadWithStateCheck(final Runnable runnable) {
        // State is checked twice: here so nothing is posted for a dead activity, and again on the
        // UI thread because the activity may finish before the posted runnable runs.
        if (!checkState(this)) {
            return;
        }
        // runOnUiThread runs the work at once when called on the UI thread and queues it from
        // other threads.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (checkState(AbstractActivity.this)) {
                    runnable.run();
                }
            }
        });
    }
}
