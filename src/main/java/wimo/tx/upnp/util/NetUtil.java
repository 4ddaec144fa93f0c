/*
 * getIpAddr tries getEthernetIpAddress and, only when that returns "", reads the Wi-Fi address and
 * formats it with intToIp. The empty string is the signal between the two steps, so
 * getEthernetIpAddress returns it both when nothing matches and on error.
 */
package wimo.tx.upnp.util;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * The local address the UPnP stack announces: ethernet first, then Wi-Fi.
 */
public class NetUtil {

	public static String getIpAddr(Context context) {
		String ip = getEthernetIpAddress();
		if ("".equals(ip)) {
			WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			ip = intToIp(wifiManager.getConnectionInfo().getIpAddress());
		}
		return ip;
	}

	/**
	 * The first IPv4 address of an interface whose name contains "eth", or "" when there is none.
	 */
	public static String getEthernetIpAddress() {
		try {
			Enumeration<NetworkInterface> networks = NetworkInterface.getNetworkInterfaces();
			while (networks != null && networks.hasMoreElements()) {
				NetworkInterface face = networks.nextElement();
				if (face.getName().contains("eth")) {
					Enumeration<InetAddress> addresses = face.getInetAddresses();
					while (addresses.hasMoreElements()) {
						InetAddress ip = addresses.nextElement();
						// Loopback and link-local (169.254.x.x) addresses are skipped; the first
						// remaining IPv4 address of the first matching interface wins.
						if (ip instanceof Inet4Address && !ip.isLoopbackAddress() && !ip.isLinkLocalAddress()) {
							return ip.getHostAddress();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Wi-Fi keeps the first octet in the low byte: 0x0100A8C0 is 192.168.0.1.
	 */
	public static String intToIp(int ip) {
		// Each byte is masked after shifting, so a top byte of 128 or more, which makes the int
		// negative, still prints as its unsigned value.
		return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
	}
}
