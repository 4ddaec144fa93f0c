/*
 * Every call reopens the same private preferences file by name, so all methods share one store and
 * no instance is cached.
 */
package pay.core;

import android.content.Context;
import android.content.SharedPreferences;

/** The sign-in SDK's own preferences file: account list, sequence numbers, BTIDs, app checks. */
public final class PrefsStore {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("migusso", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // commit writes synchronously on the calling thread, so each put blocks until the value is
        // stored.
        prefs(context).edit().putString(key, value).commit();
    }

    public static long getLong(Context context, String key) {
        // An unset key reads as 0, the same as a stored zero.
        return prefs(context).getLong(key, 0L);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).commit();
    }
}
