// Stand-in for the push SDK's com.umeng.message.UmengRegistrar. Push is a service that can't be
// had here: this answers a registration id made once for this install and kept in preferences,
// so that LoginUtil's token upload runs as it would with a registered device.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class UmengRegistrar {

    private static final String PREFS = "umeng_registrar_stand_in";
    private static final String KEY_ID = "registration_id";

    public static String getRegistrationId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            // Made locally, unlike the real SDK, whose id comes from the push server.
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_ID, id).commit();
        }
        return id;
    }
}
