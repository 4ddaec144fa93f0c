/*
 * Scans the enabled providers once, in the constructor, and keeps the last known fix with the
 * latest time; the field stays null when no provider has one.
 */
package pay.core;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/** The freshest last known fix among the enabled location providers, or null. */
final class GpsTracker {
    Location location;

    GpsTracker(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : manager.getProviders(true)) {
            Location fix = manager.getLastKnownLocation(provider);
            // Fixes are compared by getTime, so an older fix from one provider gives way to a
            // newer one from another.
            if (fix != null && (location == null || fix.getTime() > location.getTime())) {
                location = fix;
            }
        }
    }
}
