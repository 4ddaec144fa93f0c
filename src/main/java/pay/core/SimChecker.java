/*
 * Decides by IMSI prefix whether the device's subscriber identity belongs to one mobile network.
 */
package pay.core;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public final class SimChecker {
	private Context context;

	public SimChecker(Context context) {
		this.context = context;
	}

	public final boolean hasCmccSim() {
		try {
			TelephonyManager manager = (TelephonyManager) this.context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = manager.getSubscriberId();
			SdkLogger.info("imsi : " + imsi);
			if ((!(TextUtils.isEmpty(imsi)))
					&& (isCmccImsi(imsi))) {
				return true;
			}
			
		} catch (SecurityException e) {
			SdkLogger.warn("Permission READ_PHONE_STATE is not Granted");
			return false;
		}
		return false;
	}

	public static boolean isCmccImsi(String imsi) {
		// The first five IMSI digits hold the country and network code. The argument must be
		// non-null, which hasCmccSim ensures with its empty check.
		return ((imsi.startsWith("46000")) || (imsi
				.startsWith("46002"))) || (imsi.startsWith("46007"));
	}
}
