/*
 * Reads the comma-joined record stored under the app id in PrefsStore and splits it into its four
 * fields.
 */
package pay.core;

import android.content.Context;

/**
 * What the app-signature check stored for an app id: {sourceid, issipapp, epackage, esign}, or
 * null before the first check.
 */
public final class AppInfoProvider {
    public static String[] getAppInfo(Context context, String appid) {
        String info = PrefsStore.getString(context, appid, null);
        if (info == null) {
            return null;
        }
        // The -1 limit keeps trailing empty fields, so "a,b,," still gives four parts. Any other
        // count, such as a field that contains a comma, gives null.
        String[] parts = info.split(",", -1);
        return parts.length == 4 ? parts : null;
    }
}
