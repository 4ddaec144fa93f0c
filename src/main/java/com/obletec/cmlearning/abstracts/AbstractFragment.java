/*
 * Base fragment that keeps the host Activity from onAttach and manages one lazily created progress
 * dialog for subclasses. Every show and dismiss request goes through runOnUiThreadWithStateCheck,
 * which posts the work to the Activity's UI thread and drops it when no Activity is attached or
 * the Activity is finishing. onDestroy asks for the dialog to be dismissed, but that request is
 * also dropped when the Activity is already finishing.
 */
package com.obletec.cmlearning.abstracts;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.Fragment;

public abstract class AbstractFragment extends Fragment {
    protected Activity mContext;
    private ProgressDialog mProgressDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host context to be an Activity; any other Context throws
        // ClassCastException here, and mContext stays null until this runs.
        mContext = (Activity) context;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissal is posted to the UI thread, so it runs after onDestroy returns rather than
        // inside it.
        dismissProgressDialog();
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

    protected void showProgressDialog(final String message) {
        showProgressDialog(message, true);
    }

    protected void showProgressDialog(final String message, final boolean cancelable) {
        runOnUiThreadWithStateCheck(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog == null) {
                    // A single dialog is created once and reused; later calls only update its
                    // message and cancelable flag, and show it if it is hidden.
                    mProgressDialog = new ProgressDialog(getActivity());
                }
                mProgressDialog.setMessage(message);
                mProgressDialog.setCancelable(cancelable);
                if (!mProgressDialog.isShowing()) {
                    mProgressDialog.show();
                }
            }
        });
    }

    protected void showProgressDialog(int resId, boolean cancelable) {
        showProgressDialog(getString(resId), cancelable);
    }

    protected void showProgressDialog(int resId) {
        showProgressDialog(resId, true);
    }

    protected void runOnUiThreadWithStateCheck(Runnable runnable) {
        // Work is silently skipped before onAttach or while the Activity is finishing, so callers
        // get no signal that the dialog was not shown or dismissed.
        if (mContext == null || mContext.isFinishing()) {
            return;
        }
        mContext.runOnUiThread(runnable);
    }
}
