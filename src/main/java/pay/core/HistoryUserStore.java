/*
 * Keeps a most-recent-first list of at most three names: saveHistoryUser reads the list through
 * getHistoryUsers, moves or inserts the name at the front, trims to three and writes the JSON text
 * back through PrefsStore.
 */
package pay.core;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/** The last three names typed on the login screen, newest first, as a JSON array in PrefsStore. */
public final class HistoryUserStore {
    private static final String KEY = "SSO_HISTORY_USER";

    public static List<String> getHistoryUsers(Context context) {
        List<String> users = new ArrayList<String>();
        try {
            // An absent key parses as "[]", giving an empty list; on a JSON error the error is
            // logged and whatever names were read before it are returned.
            JSONArray array = new JSONArray(PrefsStore.getString(context, KEY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                users.add(array.getString(i));
            }
        } catch (JSONException e) {
            SdkLogger.error(e.getLocalizedMessage(), e);
        }
        return users;
    }

    public static void saveHistoryUser(Context context, String name) {
        List<String> users = getHistoryUsers(context);
        // Removing first keeps each name once: saving "b" over [a, b, c] gives [b, a, c], and
        // saving "d" after that gives [d, b, a].
        users.remove(name);
        users.add(0, name);
        JSONArray array = new JSONArray();
        for (int i = 0; i < users.size() && i < 3; i++) {
            array.put(users.get(i));
        }
        PrefsStore.putString(context, KEY, array.toString());
    }
}
