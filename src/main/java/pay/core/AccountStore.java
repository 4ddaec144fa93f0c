/*
 * Reads and writes sign-in accounts as a JSON array string in PrefsStore, parsing the whole list
 * again on every call. Lookups by name or passid scan it in order and return the first match.
 * saveAccount rewrites the whole list. The last-account lookups resolve the stored last name
 * through the same list, so a last name without a list entry gives null. Sequence numbers and
 * BTIDs are separate PrefsStore entries keyed by name and by passid.
 */
package pay.core;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The accounts logged in on this device, kept in PrefsStore: the list under "username" (JSON
 * objects with username, passid and sms), the last one under "lastusername", each account's
 * sequence number under its name and each passid's BTID under "BTID_" + passid (Base64).
 */
public final class AccountStore {
    private static JSONArray accounts(Context context) {
        try {
            // A missing key reads as an empty array, and unparsable stored text falls back to a
            // new empty one, so callers always get a list.
            return new JSONArray(PrefsStore.getString(context, "username", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public static JSONObject getAccountInfo(Context context, String username) {
        JSONArray list = accounts(context);
        for (int i = 0; i < list.length(); i++) {
            JSONObject account = list.optJSONObject(i);
            // Entries that are not JSON objects are skipped; the first exact, case-sensitive name
            // match wins.
            if (account != null && account.optString("username").equals(username)) {
                return account;
            }
        }
        return null;
    }

    /** Adds the account to the list, or replaces the entry of the same name. */
    public static void saveAccount(Context context, String username, String passid, boolean sms) {
        JSONArray list = accounts(context);
        JSONArray kept = new JSONArray();
        try {
            for (int i = 0; i < list.length(); i++) {
                JSONObject account = list.optJSONObject(i);
                // Dropping every entry with this name and then appending leaves one entry per name
                // and moves the saved account to the end. Non-object entries are dropped as well.
                if (account != null && !account.optString("username").equals(username)) {
                    kept.put(account);
                }
            }
            kept.put(new JSONObject().put("username", username).put("passid", passid).put("sms", sms));
        } catch (JSONException e) {
            SdkLogger.error(e.getLocalizedMessage(), e);
        }
        PrefsStore.putString(context, "username", kept.toString());
    }

    public static long getSqn(Context context, String username) {
        return PrefsStore.getLong(context, username);
    }

    public static void saveSqn(Context context, String username, long sqn) {
        PrefsStore.putLong(context, username, sqn);
    }

    public static JSONObject getLastAccount(Context context) {
        String last = PrefsStore.getString(context, "lastusername", "");
        // An empty or missing last name gives null without scanning the list.
        return TextUtils.isEmpty(last) ? null : getAccountInfo(context, last);
    }

    public static String getLastPassId(Context context) {
        JSONObject last = getLastAccount(context);
        // optString returns an empty string when the entry has no passid, so null here only means
        // there is no last account.
        return last == null ? null : last.optString("passid");
    }

    public static String getPassId(Context context, String username) {
        JSONObject account = getAccountInfo(context, username);
        return account == null ? null : account.optString("passid");
    }

    /** The first account name on the list that belongs to the passid. */
    public static String getLinkedAccount(Context context, String passid) {
        JSONArray list = accounts(context);
        for (int i = 0; i < list.length(); i++) {
            JSONObject account = list.optJSONObject(i);
            if (account != null && account.optString("passid").equals(passid)) {
                // When several names share a passid, the earliest on the list wins. Since
                // saveAccount appends, that is the one that has gone longest without being saved
                // again.
                return account.optString("username");
            }
        }
        return null;
    }

    public static String getBtid(Context context, String passid) {
        String encoded = PrefsStore.getString(context, "BTID_" + passid, null);
        // Null when nothing is stored for this passid; otherwise Base64Codec decodes the stored
        // text to a string.
        return encoded == null ? null : Base64Codec.decodeText(encoded);
    }
}
