package com.zendarel.uem.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;

import com.zendarel.uem.util.PrefsHelper;

import java.util.List;

/**
 * 本地地址帮助类
 */
public final class LocationHelper {
	LocationManager locationManager;
	Context context;

	public LocationHelper(Context context) {
		if (context != null) {
			locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
		}
		this.context = context;
	}

	/**
	 * 判断是否超时（超过一天）
	 */
	private boolean isLocationExpired() {
		boolean isExpired = true;
		try {
			long oldTime = PrefsHelper.getInstance(context).getLongValue(
					"location_time");
			long interval = 1000 * 60 * 60 * 24;
			if (System.currentTimeMillis() - oldTime <= interval) {
				isExpired = false;
			}
		} catch (Exception e) {
		}
		return isExpired;
	}

	/**
	 * 请求定位信息
	 */
	public final void requestLocation() {
		if (locationManager != null && isLocationExpired()) {
			List<String> providers = locationManager.getProviders(true);
			String provider = null;
			if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
				provider = LocationManager.NETWORK_PROVIDER;
			} else if (providers.contains(LocationManager.GPS_PROVIDER)) {
				provider = LocationManager.GPS_PROVIDER;
			}

			if (provider != null) {
				try {
					if (ActivityCompat.checkSelfPermission(this.context,
							Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
							&& ActivityCompat
									.checkSelfPermission(this.context,
											Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				locationManager
						.requestLocationUpdates(provider, (long) 3600000,
								(float) 1000,
								new LocationUpdateListener(LocationHelper.this));

			}
		}
	}
}
