/*
 * An immutable pair: both fields are final and set once, so a queued bundle and its callback
 * cannot become separated.
 */
package pay.core;

import android.os.Bundle;

import com.cmcc.migusso.service.IPCCallback;

/** A command bundle waiting in BusinessThread's queue, with the callback that gets its result. */
final class Request2 {
    final Bundle bundle;
    final IPCCallback callback;

    Request2(Bundle bundle, IPCCallback callback) {
        this.bundle = bundle;
        this.callback = callback;
    }
}
