/*
 * Gathers device identifiers and environment data through static helpers that each read one source
 * and share no state. The sources are the secure settings ID, the SIM subscriber and device IDs
 * from the telephony service, and the Wi-Fi MAC from the network interface or a shell read of
 * sysfs. The rest are a UUID built from build properties, the last known location, and the first
 * non-loopback IPv4 address. Most helpers catch their own exceptions, log them through SdkLogger
 * and return a fallback such as null, an empty string or an empty JSON object instead of throwing.
 */
package pay.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public final class DeviceInfo {
    /**
     * Reads the Settings.Secure value under the key android_id; unlike the other helpers, nothing
     * is caught here.
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), "android_id");
    }

    /**
     * Returns the placeholder nosimcard when the telephony service gives a null or empty
     * subscriber ID, or when reading it throws SecurityException; other exceptions are not caught
     * and reach the caller.
     */
    public static String getSubscriberId2(Context context) {
        String ssn = "nosimcard";
        try {
            ssn = ((TelephonyManager) context.getSystemService("phone")).getSubscriberId();
            if (TextUtils.isEmpty(ssn)) {
                ssn = "nosimcard";
            }
        } catch (SecurityException e1) {
            SdkLogger.warn("Permission READ_PHONE_STATE is not Granted");
        }
        return ssn;
    }

    /**
     * Starts from an empty string, so a caught exception yields "" while a value of fifteen zeros
     * becomes null; callers must handle both empty and null, and any other value from getDeviceId
     * is returned as is.
     */
    public static String getDeviceId2(Context context) {
        String deviceId = "";
        try {
            deviceId = ((TelephonyManager) context.getSystemService("phone")).getDeviceId();
            if ((deviceId != null) && (deviceId.equals("000000000000000"))) {
                deviceId = null;
            }
        } catch (Exception e) {
            SdkLogger.warn(
                    new StringBuilder().append("Exception ").append(e.getClass().getName())
                            .append("throwed.Permission READ_PHONE_STATE maybe not Granted")
                            .toString());
        }
        return deviceId;
    }

    /**
     * Same pattern as getDeviceId2 but for the subscriber ID: a caught exception leaves "",
     * fifteen zeros become null, and a null from the service stays null, whereas getSubscriberId2
     * maps null and empty to nosimcard.
     */
    public static String getSubscriberIdOrNull(Context context) {
        String subscriberIdOrNull = "";
        try {
            subscriberIdOrNull = ((TelephonyManager) context.getSystemService("phone")).getSubscriberId();
            if ((subscriberIdOrNull != null) && (subscriberIdOrNull.equals("000000000000000"))) {
                subscriberIdOrNull = null;
            }
        } catch (Exception e) {
            SdkLogger.warn(
                    new StringBuilder().append("Exception ").append(e.getClass().getName())
                            .append("throwed.Permission READ_PHONE_STATE maybe not Granted")
                            .toString());
        }
        return subscriberIdOrNull;
    }

    /**
     * Formats the wlan0 hardware address as upper-case hex pairs joined by colons: bytes 0x0A and
     * 0xFF build "0A:FF:", and the substring drops the trailing colon to give "0A:FF".
     */
    public static String getWlanMac() {
        String hexString = null;
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName("wlan0");
            // No wlan0 interface gives null; a null or empty hardware address makes the loop or
            // the substring throw, which is logged and also gives null.
            if (networkInterface != null) {
                byte[] macBytes = networkInterface.getHardwareAddress();
                StringBuilder res1 = new StringBuilder();
                int i = 0;
                int to = macBytes.length;
                while (i < to) {
                    byte b = macBytes[i];
                    res1.append(String.format("%02X:", new Object[] { Byte.valueOf(b) }));
                    i++;
                }
                hexString = res1.substring(0, res1.length() - 1);
                // These two fixed addresses are treated as no usable MAC and turned into null.
                if ((hexString != null) && ((hexString.equals("02:00:00:00:00:00"))
                        || (hexString.equals("00:00:00:00:00:00")))) {
                    hexString = null;
                }
            }
        } catch (Exception e) {
            SdkLogger.warn(e.getLocalizedMessage(), e);
        }
        return hexString;
    }

    /**
     * Builds a repeatable UUID whose high 64 bits are the hash of "35" followed by each of
     * thirteen build fields' length mod 10, and whose low 64 bits are the hash of the serial. For
     * example, a BOARD of length 12 contributes the digit 2. Each int hash is widened to long, so
     * the UUID depends only on those two 32-bit hashes.
     */
    public static String getDeviceUuid() {
        String m_szDevIDShort = new StringBuilder().append("35").append(Build.BOARD.length() % 10)
                .append(Build.BRAND.length() % 10).append(Build.CPU_ABI.length() % 10)
                .append(Build.DEVICE.length() % 10).append(Build.DISPLAY.length() % 10)
                .append(Build.HOST.length() % 10).append(Build.ID.length() % 10)
                .append(Build.MANUFACTURER.length() % 10).append(Build.MODEL.length() % 10)
                .append(Build.PRODUCT.length() % 10).append(Build.TAGS.length() % 10)
                .append(Build.TYPE.length() % 10).append(Build.USER.length() % 10).toString();

        String deviceUuid = "";
        try {
            // SERIAL is read by reflection; if the lookup or toString throws, the fixed word
            // serial is hashed instead, so a UUID is still returned, just without the serial.
            String serial = Build.class.getField("SERIAL").get(null).toString();
            deviceUuid = new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        } catch (Exception e) {
            String serial = "serial";
            deviceUuid = new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        }
        return deviceUuid;
    }

    /**
     * Runs cat on the wlan0 sysfs address file and returns the first line read, trimmed; empty
     * output or an IOException gives null.
     */
    public static String getWlanMacFromShell() {
        String macSerial = null;
        String str = "";
        try {
            Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");

            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            while (str != null) {
                str = input.readLine();
                if (str != null) {
                    macSerial = str.trim();// 去空格
                    break;
                }
            }

        } catch (IOException ex) {
            SdkLogger.error(ex.getLocalizedMessage(), ex);
        }
        return macSerial;
    }

    /**
     * Picks GPS if enabled, else network, and returns null when neither is enabled. With a
     * provider and fine-location permission, it tries the last known fix, then falls back to a
     * GpsTracker's location field. Latitude and longitude are put only when a fix exists, so an
     * empty object means no permission, no fix or a caught exception.
     */
    public static JSONObject getLocationJson(Context ctx) {
        JSONObject location = new JSONObject();
        try {
            String provider = null;
            LocationManager locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
            List<String> providers = locationManager.getProviders(true);
            SdkLogger.debug("location provider = " + providers.toString());
            if (providers.contains(LocationManager.GPS_PROVIDER)) {
                provider = LocationManager.GPS_PROVIDER;
            } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                provider = LocationManager.NETWORK_PROVIDER;
            }
            SdkLogger.debug("use provider : " + provider);
            if(StringUtil.isEmpty(provider)){
            	return null;
            }
            // check fine location permission
            PackageManager pm = ctx.getPackageManager();
            // Only ACCESS_FINE_LOCATION is checked; without it the method returns an empty object
            // rather than null.
            boolean locpermission = (pm.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, ctx
                    .getPackageName()) == PackageManager.PERMISSION_GRANTED);
            if (locpermission) {
                SdkLogger.debug("============application has location permission======");
                Location currentLocation = locationManager.getLastKnownLocation(provider);
                if (currentLocation == null) {
                    SdkLogger.debug(" GPSTracker location ");
                    GpsTracker gps = new GpsTracker(ctx);
                    currentLocation = gps.location;
                }
                if (currentLocation != null) {
                    location.put("latitude", currentLocation.getLatitude());
                    location.put("longitude", currentLocation.getLongitude());
                }
            }
        } catch (Exception e) {
            SdkLogger.warn(e.getLocalizedMessage(), e);
        }
        return location;
    }

    /**
     * Walks every interface and address in enumeration order and returns the first non-loopback
     * address whose text has no colon, which skips IPv6 forms; it returns null if none matches or
     * enumeration throws.
     */
    public static String getLocalIp() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && (inetAddress.getHostAddress().indexOf(':') < 0)) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Exception ex) {
            SdkLogger.warn(ex.getLocalizedMessage(),ex);
        }
        return null;
    }
}
