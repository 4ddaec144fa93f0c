/*
 * Supplies the work an AbstractTask runs off the UI thread; anything thrown is passed to the
 * task's onError.
 */
package wimo.tx.upnp.util.task;

public interface BackgroundWork<T> {

	T doInBackground() throws Exception;

}
