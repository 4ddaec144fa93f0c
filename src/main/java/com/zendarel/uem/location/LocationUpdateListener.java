package com.zendarel.uem.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.zendarel.uem.util.PrefsHelper;

final class LocationUpdateListener implements LocationListener {
	private LocationHelper owner;

	LocationUpdateListener(LocationHelper owner) {
		this.owner = owner;
	}

	public final void onLocationChanged(Location location) {
		try {
			if (location != null) {
				PrefsHelper.getInstance(this.owner.context).putString(
						"longitude", String.valueOf(location.getLongitude()));
				PrefsHelper.getInstance(this.owner.context).putString(
						"latitude", String.valueOf(location.getLatitude()));
				PrefsHelper.getInstance(this.owner.context).putLong(
						"location_time", System.currentTimeMillis());
				this.owner.locationManager.removeUpdates(this);
			}
		} catch (Exception localException) {
		}
	}

	public final void onProviderDisabled(String provider) {
	}

	public final void onProviderEnabled(String provider) {
	}

	public final void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
