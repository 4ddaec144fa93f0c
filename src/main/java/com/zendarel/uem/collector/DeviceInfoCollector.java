/*
 * Gathers device and app details and turns them into JSON records saved in UemDataStore under
 * numeric types. collectDriverInfo fills the DriverInfo singleton and stores it as type 101, along
 * with a timestamp as type 505. createOCInfo and reportOpenCloseInfo build one app open/close
 * session, store it as type 202 and reset the session preferences. Static helpers cover foreground
 * detection, network type and process name. encryptData deflates, AES-encrypts and hex-encodes a
 * string, while aesDecrypt decrypts a Base64 AES/CBC payload. Instance methods use the context and
 * telephonyManager fields set by the private constructor, so they run only through
 * collectDriverInfo.
 */
package com.zendarel.uem.collector;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zendarel.uem.bean.DriverInfo;
import com.zendarel.uem.bean.OCInfo;
import pay.core.Base64Codec;
import com.zendarel.uem.util.NetworkType;
import com.zendarel.uem.util.PreferenceStore;
import com.zendarel.uem.util.PrefsHelper;
import com.zendarel.uem.storage.UemDataStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.zip.Deflater;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceInfoCollector {

	/**
	 * Fetched once in the constructor and read by both getDeviceIdentifier and getMobileOperator.
	 */
	private TelephonyManager telephonyManager;
	private Context context;

	private DeviceInfoCollector(Context context) {
		this.context = context;
		this.telephonyManager = (TelephonyManager) context .getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * Builds the session record from the supplied open and close times plus the package's label,
	 * version, current network type and stored location; a failed package lookup throws
	 * NameNotFoundException to the caller.
	 */
	public static OCInfo createOCInfo(Context context, long appOpenTime, long appCloseTime) throws NameNotFoundException {
		PackageManager pkgMgr = context.getPackageManager();

		String packageName = context.getPackageName();
		StringBuilder appName = new StringBuilder();
		appName.append(pkgMgr .getApplicationLabel(pkgMgr.getApplicationInfo( packageName, PackageManager.GET_META_DATA)) );
		PackageInfo info = pkgMgr.getPackageInfo(packageName, 0);
		PackageInfo info4code = pkgMgr.getPackageInfo(packageName, 0);

		String versionName = info.versionName;
		String versionCode = String.valueOf(info4code.versionCode);
		OCInfo ocInfo = new OCInfo();
		ocInfo.setApplicationOpenTime(appOpenTime);
		ocInfo.setApplicationCloseTime(appCloseTime);
		ocInfo.setApplicationPackageName(packageName);
		ocInfo.setApplicationName(appName.toString());
		// A versionName of "2.3" with versionCode 7 becomes "2.3|7"; a null name or the literal
		// text "null" becomes "1.0" with no code appended.
		if (versionName == null || (versionName!=null&&versionName.equals("null"))) versionName= "1.0";
		else  versionName += "|"+versionCode;
		ocInfo.setApplicationVersionCode(versionName);
		//网络类型
		ocInfo.setNt(getNetworkType(context).getLabel());
		// Location is read from preferences written elsewhere, and both values fall back to "0"
		// when never saved.
		ocInfo.setLot(PrefsHelper.getInstance(context).getString("longitude","0"));
		ocInfo.setLat(PrefsHelper.getInstance(context).getString("latitude","0"));
		return ocInfo;
	}


	/**
	 * Joins IMEI, IMSI and Android ID with dashes. A null from a telephony call is concatenated as
	 * the text "null". An exception leaves any value not yet read as the empty default, so the
	 * result can begin with "-".
	 */
	private String getDeviceIdentifier() {
		//IMEI&IMSI
		String str1="", str2="";
		try {
			str1 = telephonyManager.getDeviceId();
			str2 = telephonyManager.getSubscriberId();
		} catch (Exception e) {
			e.getMessage();
		}
		return str1+"-"+str2+"-"+Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
	}


	/**
	 * Deflates the UTF-8 bytes, then forces the key to exactly 16 characters before AES and hex
	 * encoding. A 20-character key keeps its first 16 characters; "abc" gains thirteen "0"
	 * characters to become "abc0000000000000". The output has two hex characters per encrypted
	 * byte.
	 */
	public static String encryptData(String input,String key) {
		byte[] data = null;
		try {
			data = compress(input.getBytes("utf-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String k = key;
		if(key.length()>16)
			k=key.substring(0,16);
		else{
			for(int i=key.length();i<16;i++){
				StringBuffer buff=new StringBuffer();
				buff.append(k).append("0");
				k=buff.toString();
			}
		}
		byte[] result= DeviceInfoCollector.aesEncrypt(data,k.getBytes());
		return byte2hex(result);
	}

	/**
	 * Returns null on any cipher failure, which byte2hex then turns into an empty string.
	 */
	private static byte[] aesEncrypt(byte[] data, byte[] key) {
		byte[] resultBytes = null;
		try {
			SecretKeySpec keySpec=new SecretKeySpec(key, "AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, keySpec);
			resultBytes = cipher.doFinal(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultBytes;
	}

	/**
	 * Returns whatever TelephonyManager reports as the SIM operator, or "" if the call throws.
	 */
	private String getMobileOperator() {
		String iMSI = "";
		try {
			iMSI = this.telephonyManager.getSimOperator();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return iMSI;
	}

	/**
	 * Stores the session as JSON type 202, then zeroes opened, AppOpenTime and lastRecordTime.
	 * OpenStateTask therefore opens a fresh session on its next foreground poll, and
	 * uploadOpenRecord and the background branch do not report the same session again. If the save
	 * throws, the exception is swallowed and the reset is skipped. A null info does nothing.
	 */
	public static void reportOpenCloseInfo(Context context, OCInfo info) {
		if (info != null) {
			try {
				StringBuilder logMessage = new StringBuilder();
				logMessage.append("记录OCInfo：").append(info.toString());

				JSONObject data = new JSONObject();
				data.put("AOT", info.getApplicationOpenTime());
				data.put("ACT", info.getApplicationCloseTime());
				data.put("AVC", info.getApplicationVersionCode());
				data.put("LOT", info.getLot());
				data.put("LAT", info.getLat());
				data.put("NT", info.getNt());
				UemDataStore.getInstance(context).save(202, data.toString());

				PrefsHelper.getInstance(context).putInt("opened", 0);
				PrefsHelper.getInstance(context).putLong("AppOpenTime", 0);
				PrefsHelper.getInstance(context).putLong("lastRecordTime", 0);
			} catch (Exception e) {
			}
		}
	}


	/**
	 * Returns true when no foreground process lists this package, and false for a null context. On
	 * API 21 and above it scans running processes, and a null process list counts as background.
	 * On older versions it compares the top task's package, and an exception there leaves the
	 * result true.
	 */
	public static boolean isAppInBackground(Context context) {
		boolean res = false;
		if(context!=null) {
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			if (Build.VERSION.SDK_INT >= 21) {
				List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
				res = true;
				if (processInfos != null) {
					for (ActivityManager.RunningAppProcessInfo process : processInfos) {
						if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
							for (String d : process.pkgList) {
								if (d.equals(context.getPackageName())) {
									res = false;
									break;
								}
							}
						}
					}
				}
			} else {
				res = true;
				try {
					ComponentName cn = activityManager.getRunningTasks(1).get(0).topActivity;
					String currentPackageName = cn.getPackageName();
					if (!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(context.getPackageName())) {
						res = false;
					} else {
						res = true;
					}
				} catch (Exception e) {
					e.getMessage();
				}
			}
		}
		return res;
	}

	/**
	 * Base64-decodes the input, then decrypts with AES/CBC using the key string's bytes and an IV
	 * of one cipher block filled with zeros. Any failure, such as a bad key length or bad padding,
	 * returns null.
	 */
	public static String aesDecrypt(String k, String str) {
		String r = null;
		try {
			byte[] data = Base64Codec.decodeBase64(str);
			SecretKeySpec keySpec=new SecretKeySpec(k.getBytes(), "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(new byte[cipher.getBlockSize()]));
			byte[] buf = cipher.doFinal(data);
			r= new String(buf,"UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return r;
	}

	//上报客户端基本信息information of device
	public static void collectDriverInfo(Context context){
		// A throwaway instance lets the private getters share this context and telephony service.
		DeviceInfoCollector dic=new DeviceInfoCollector(context);

		DriverInfo driverInfo = DriverInfo.getInstance();
		driverInfo.setSystemName("Android");
		driverInfo.setDeviceId(dic.getDeviceIdentifier());
		driverInfo.setMACAddress(dic.getMacAddress());
		//对于包含%的进行UTF-8解码
		String brand=Build.BRAND;
        // Brand strings containing "%" are URL-decoded, so "A%20B" becomes "A B"; a decode failure
        // keeps the raw value.
        if(brand!=null && brand.contains("%")){
			try {
				brand = URLDecoder.decode(brand, "UTF-8");
			} catch (Exception e) {}
		}
		driverInfo.setDeviceBrand(brand);
		driverInfo.setDeviceModel(Build.MODEL);
		driverInfo.setSystemVersion(Build.VERSION.RELEASE);
		driverInfo.setApplicationVersionCode(dic.getApplicationVersionCode());
		driverInfo.setApplicationPackageName(dic.context.getPackageName());
		driverInfo.setApplicationName(dic.getApplicationName());
		driverInfo.setApplicationKey(PreferenceStore.getInstance(dic.context).getKeyValue());
		driverInfo.setApplicationChannel(PreferenceStore.getInstance(dic.context).getChannelValue());
		driverInfo.setSdkVersion("1.1|3");
		driverInfo.setApiLevel(String.valueOf(Build.VERSION.SDK_INT));
		driverInfo.setMobileOperator(dic.getMobileOperator());
		driverInfo.setPlatform(isPad(dic.context)?"pad":"phone");
		driverInfo.setTime(System.currentTimeMillis());

		// The JSON is filled from the values read back through DriverInfo.getInstance(). SC is
		// added only when a screen resolution was saved earlier.
		DriverInfo driverInfo2 = DriverInfo.getInstance();
		JSONObject data = new JSONObject();
		try {
			data.put("SN", driverInfo2.getSystemName());
			data.put("DI", driverInfo2.getDeviceId());
			data.put("DB", driverInfo2.getDeviceBrand());
			data.put("DM", driverInfo2.getDeviceModel());
			data.put("SV", driverInfo2.getSystemVersion());
			data.put("AVC", driverInfo2.getApplicationVersionCode());
			data.put("APN", driverInfo2.getApplicationPackageName());
			data.put("AN", driverInfo2.getApplicationName());
			data.put("AK", driverInfo2.getApplicationKey());
			data.put("AC", driverInfo2.getApplicationChannel());
			data.put("SDKV",driverInfo2.getSdkVersion());
			data.put("APILevel", driverInfo2.getApiLevel());
			data.put("MO", driverInfo2.getMobileOperator());
			String screenRp = PrefsHelper.getInstance(context).getString("screen_rp", null);
			if(!TextUtils.isEmpty(screenRp)){
				data.put("SC", screenRp);//屏幕分辨率
			}
			// Deleting type 101 before saving keeps a single device record in the store; type 505
			// records when it was written.
			UemDataStore.getInstance(context).deleteByType(101);
			UemDataStore.getInstance(context).save(101, data.toString());
			UemDataStore.getInstance(context).save(505, String.valueOf(System.currentTimeMillis()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
    /**
     * Returns the Wi-Fi MAC in upper case, or "" for a null context. Missing connection info or an
     * empty address yields the all-zero placeholder. An exception keeps whichever value had been
     * assigned.
     */
    private String getMacAddress(){
		String macAddress = "00:00:00:00:00:00";
		try {
			if(context==null){
				macAddress = "";
			} else {
				WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiMan.getConnectionInfo();
				if (wifiInfo != null)
					macAddress = wifiInfo.getMacAddress();
				if (TextUtils.isEmpty(macAddress)) {
					macAddress = "00:00:00:00:00:00";
				} else {
					macAddress = macAddress.toUpperCase();
				}
			}
		} catch (Exception e) {}
		return macAddress;
    }

    /**
     * Gives "versionName|versionCode", such as "2.3|7". It returns "0|0" for a null context and
     * "0.0.0|0" if the package lookup throws.
     */
    private String getApplicationVersionCode() {
        if (context == null) {
            return "0|0";
        }
        PackageManager pm = context.getPackageManager();
        String versionCode = "0.0.0|0";
        try {
			PackageInfo packageInfo = pm.getPackageInfo(
	           context.getPackageName(), 0);
	        String versionName = packageInfo.versionName;
	        Integer vc = packageInfo.versionCode;
	        versionCode=versionName+"|"+vc;
		} catch (Exception e) {}

        return versionCode;
    }
    /**
	 * Deflate压缩，失败时返回原数据.
	 */
	private static byte[] compress(byte[] data) {
		byte[] output = data;
		// finish() must precede the loop so the deflater flushes everything and finished()
		// eventually turns true. The loop drains output in 1024-byte chunks, and end() releases
		// the deflater's native memory.
		Deflater compresser = new Deflater();
		compresser.reset();
		compresser.setInput(data);
		compresser.finish();
		ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);
		try {
			byte[] buf = new byte[1024];
			while (!compresser.finished()) {
				int i = compresser.deflate(buf);
				bos.write(buf, 0, i);
			}
			output = bos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		compresser.end();
		return output;
	}
	/**
	 * Each byte becomes two uppercase hex digits, high nibble first. The & 15 after the shift
	 * drops sign extension, so byte -1 gives f=15, b=15 and the text "FF". A null array gives "".
	 */
	private static String byte2hex(byte[] buf) {
		if (buf == null)
			return "";
		StringBuffer result = new StringBuffer(2 * buf.length);
		for (int i = 0; i < buf.length; i++) {
			char hex[]="0123456789ABCDEF".toCharArray();
			int f=(buf[i] >> 4) & 15;
			int b=buf[i] & 15;
			result.append(hex[f]).append(hex[b]);
		}
		return result.toString();
	}
	/**
	 * 获取应用名称
	 */
	private String getApplicationName() {
		// Looks up this app's own label through the application context's package manager.
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		String applicationName;
		try {
			if(context!=null) {
				packageManager = context.getApplicationContext().getPackageManager();
				applicationInfo = packageManager.getApplicationInfo(
						context.getPackageName(), 0);
			}
		} catch (final NameNotFoundException e) {}
		applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
		return applicationName;
	}
	/**
	 * Treats the device as a pad when it has no phone radio or its screen layout size is large or
	 * bigger. Any exception returns false.
	 */
	private static boolean isPad(Context context) { //判断是否是pad
		boolean isPad = false;
		try {
			TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (mTelephonyMgr.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE
					|| (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
				isPad = true;
			} else {
				isPad = false;
			}
		} catch (Exception e) { }
		return isPad;
	}

	// 需要网络状态权限 android.permission.ACCESS_NETWORK_STATE ,  android.permission.READ_PHONE_STATE
	private static NetworkType getNetworkType(Context context){
		// A connected Wi-Fi network wins first. Otherwise an active connected network is
		// classified by the telephony network type: EDGE gives 2G, HSPAP gives 3G and LTE gives
		// 4G. Unlisted types, no connection and exceptions all give TYPE_NULL.
		try {
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkWIFI = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (networkWIFI != null && networkWIFI.getState()== NetworkInfo.State.CONNECTED){
				return NetworkType.TYPE_WIFI;
			}
			NetworkInfo activeNetInfo = manager.getActiveNetworkInfo();
			if (activeNetInfo != null && activeNetInfo.isAvailable() && activeNetInfo.getState()== NetworkInfo.State.CONNECTED) {
				TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
				if (telephonyManager == null) return NetworkType.TYPE_NULL;
				int type = telephonyManager.getNetworkType();

				switch (type) {
					case TelephonyManager.NETWORK_TYPE_UMTS://3
						return NetworkType.TYPE_3G;
					case TelephonyManager.NETWORK_TYPE_HSDPA://8
						return NetworkType.TYPE_3G;
					case TelephonyManager.NETWORK_TYPE_HSUPA://9
						return NetworkType.TYPE_3G;
					case TelephonyManager.NETWORK_TYPE_HSPA://10
						return NetworkType.TYPE_3G;
					case TelephonyManager.NETWORK_TYPE_HSPAP://15
						return NetworkType.TYPE_3G;
					case TelephonyManager.NETWORK_TYPE_CDMA://4
						return NetworkType.TYPE_2G;
					case TelephonyManager.NETWORK_TYPE_EDGE://2
						return NetworkType.TYPE_2G;
					case TelephonyManager.NETWORK_TYPE_EVDO_0://5
						return NetworkType.TYPE_3G;
					case TelephonyManager.NETWORK_TYPE_EVDO_A://6
						return NetworkType.TYPE_3G;
					case TelephonyManager.NETWORK_TYPE_EVDO_B://12
						return NetworkType.TYPE_3G;
					case TelephonyManager.NETWORK_TYPE_1xRTT://7
						return NetworkType.TYPE_2G;
					case TelephonyManager.NETWORK_TYPE_GPRS://1
						return NetworkType.TYPE_2G;
					case TelephonyManager.NETWORK_TYPE_IDEN://11
						return NetworkType.TYPE_2G;
					case TelephonyManager.NETWORK_TYPE_UNKNOWN:
						return NetworkType.TYPE_NULL;
					case TelephonyManager.NETWORK_TYPE_LTE://13
						return NetworkType.TYPE_4G;
					case TelephonyManager.NETWORK_TYPE_EHRPD://14
						return NetworkType.TYPE_3G;
				}
			}
			return NetworkType.TYPE_NULL;
		} catch (Exception e) {
			return NetworkType.TYPE_NULL;
		}
	}
	/**
	 * Returns the running process whose pid matches this one, or null when the list is null or has
	 * no match.
	 */
	public static String getCurrentProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> appProcesses = mActivityManager.getRunningAppProcesses();
		if(appProcesses!=null) {
			for (RunningAppProcessInfo appProcess : appProcesses) {
				if (appProcess.pid == pid) {
					return appProcess.processName;
				}
			}
		}
		return null;
	}

}
