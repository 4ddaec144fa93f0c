/*
 * Wraps a BackgroundWork in an AbstractTask and hands its result or exception, with the given
 * Context, to the Completion; with a null Completion the work still runs and the outcome is
 * dropped.
 */
package wimo.tx.upnp.util.task;

import android.content.Context;

/**
 * Runs background work one task after another, so the requests of a control point reach the
 * native side in the order they were made, and reports the outcome to an optional Completion on
 * the UI thread.
 */
public class Tasks {

	public static <T> void executeInBackground(final Context context, BackgroundWork<T> backgroundWork,
			final Completion<T> completion) {
		new AbstractTask<T>(backgroundWork) {
			@Override
			protected void onSuccess(T result) {
				if (completion != null) {
					completion.onSuccess(context, result);
				}
			}

			@Override
			protected void onError(Exception e) {
				if (completion != null) {
					completion.onError(context, e);
				}
			}
		}.execute();
	}
}
