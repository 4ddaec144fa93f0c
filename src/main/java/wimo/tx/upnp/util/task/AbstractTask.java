/*
 * Runs a BackgroundWork off the UI thread through AsyncTask and keeps any exception it throws. On
 * completion it calls onSuccess or onError, unless the task was cancelled.
 */
package wimo.tx.upnp.util.task;

import android.os.AsyncTask;
import android.util.Log;

abstract class AbstractTask<T> extends AsyncTask<Void, Void, T> {

	private BackgroundWork<T> backgroundWork;
	private Exception exception;

	AbstractTask(BackgroundWork<T> backgroundWork) {
		this.backgroundWork = backgroundWork;
	}

	@Override
	protected final T doInBackground(Void... params) {
		T result = null;
		try {
			result = backgroundWork.doInBackground();
		} catch (Exception e) {
			this.exception = e;
		}
		return result;
	}

	@Override
	protected final void onPostExecute(T result) {
		// A thrown exception leaves the result null, so the exception field, not the result,
		// decides which callback runs.
		if (!isCancelled()) {
			if (exception == null) {
				onSuccess(result);
			} else {
				Log.w(getClass().getSimpleName(), exception);
				onError(exception);
			}
		}
	}

	protected abstract void onSuccess(T result);

	protected abstract void onError(Exception e);

}
