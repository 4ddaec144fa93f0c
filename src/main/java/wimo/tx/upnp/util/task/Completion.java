package wimo.tx.upnp.util.task;

import android.content.Context;

/**
 * A {@code Completion} is used to report background work being performed in an
 * {@link AbstractTask} on the UI thread once the task completes. There are to
 * possible ways a task can complete: normally or abnormally. The
 * {@link #onSuccess(Context,Object)} method will be executed on the UI thread
 * if the task execution completes without any error and the recipe
 * {@link #onError(Context,Exception)} if the task execution is abnormally.
 * 
 * @param <T>
 *             The {@code Completion} result type.
 */
public interface Completion<T> {

	/**
	 * Runs on the UI thread when the work finishes without an exception.
	 */
	void onSuccess(Context context, T result);

	/**
	 * Runs on the UI thread with the exception the work threw.
	 */
	void onError(Context context, Exception e);

}
