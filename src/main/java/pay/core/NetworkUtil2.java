/*
 * Static helpers for throttling repeated calls, checking whether a package is installed, and
 * checking network availability.
 */
package pay.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtil2 {
	/**
	 * Shared by all callers and starts at 0, so the first call is never rapid.
	 */
	private static long lastCallTime;

	public static boolean isRapidCall() {
		boolean result = false;
		long curCallTime = System.currentTimeMillis();
		long timeInterval = curCallTime - lastCallTime;
		// Only an accepted call moves lastCallTime. Calls at 0, 500 and 1200 ms return false,
		// true, false, because the window runs from the last false. A zero or negative interval
		// counts as not rapid.
		if (0L < timeInterval && timeInterval < 1000L) {
			result = true;
		} else {
			lastCallTime = curCallTime;
		}
		return result;
	}

	public static boolean isWeChatInstalled(Context context) {
		PackageInfo info = null;
		try {
			info = context.getPackageManager().getPackageInfo(
					"com.tencent.mm", 0);
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package is the normal false case: it is logged and info stays null.
			SdkLogger.error(e.getLocalizedMessage(), e);
		}
		return info != null;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = manager.getActiveNetworkInfo();
		if ((networkinfo == null) || (!networkinfo.isAvailable())) {
			SdkLogger.info("network is inavailabe");
			return false;
		}
		return true;
	}

}
