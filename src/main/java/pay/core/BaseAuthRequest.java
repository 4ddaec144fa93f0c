/*
 * Base for signed requests to the user-manage and query services. A subclass fills params in
 * prepareParams. execute then adds common fields, joins them into one header value, signs it with
 * RsaCipher, posts it through LogUploader and passes the reply map to the subclass's
 * handleResponse. That method either reads the reply itself or delegates to handleBindResult or
 * handleAuthResponse. Every outcome reaches the caller as a Bundle through callback, while a
 * BaseAuthRequestTimeout on the instance's Timer reports a timeout if 20 seconds pass first.
 */
package pay.core;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseAuthRequest
{
    /**
     * Every Bundle sent to it holds an int resultCode; the other keys depend on the path taken.
     */
    public static interface Callback2
    {
        /**
         * 结果回调
         * 
         * @param bundled
         *            result data
         */
        public void onResult(Bundle bundled);
    }

    /**
     * Set from the username field of a successful auth reply; when it is empty, execute uses the
     * last stored passid to find a btid.
     */
    protected String username;

	/**
	 * Header that carries the body; it is Authorization unless the five-argument constructor sets
	 * another name.
	 */
	private String authHeaderName;

	/**
	 * Request type code; it starts the body and decides whether a btid and rcData device info are
	 * attached.
	 */
	protected String type;

	private String url;

	private String requestBody;

	/**
	 * Must be non-empty after prepareParams, or execute throws; execute then adds its common
	 * fields to it.
	 */
	protected Map<String, String> params;

	protected Context context;

	private String appId;

	protected JSONObject logJson;

	protected Callback2 callback;

	/**
	 * Cancelled on every exit from execute; a cancelled Timer rejects new tasks, so a second
	 * execute that reaches scheduling throws IllegalStateException.
	 */
	private Timer timer;

	public BaseAuthRequest(Context context, String type, String appId)
    {
        params = new HashMap<String, String>();

        this.url = AppConfig.getDefaultUrl();
        this.authHeaderName = "Authorization";
        logJson = new JSONObject();
        timer = new Timer();

        this.context = context;
        this.type = type;
        this.appId = appId;
    }

    /**
     * Starts from the same defaults as the other constructor, then overwrites url and
     * authHeaderName.
     */
    public BaseAuthRequest(Context context, String type, String url,
            String authHeaderName, String appId)
    {
        params = new HashMap<String, String>();

        this.url = AppConfig.getDefaultUrl();
        this.authHeaderName = "Authorization";
        logJson = new JSONObject();
        timer = new Timer();

        this.context = context;
        this.type = type;
        this.url = url;
        this.authHeaderName = authHeaderName;
        this.appId = appId;
    }

    protected abstract void prepareParams();

    protected abstract void handleResponse(Map<String, String> map);

    /**
     * handleAuthResponse treats null or false as failure, reported as 103117, and true as success.
     */
    protected abstract Boolean verifyKs(String passid, String nonce,
            long lifetime, String btid, long sqn, String authHeader, String mac);

    protected abstract void recordLog(String appId, Map<String, String> map,
            Map<String, String> map2);

    /**
     * Runs on the caller's thread and blocks until LogUploader.post returns the reply; the timeout
     * task fires on the Timer's thread.
     */
    public void execute(Callback2 callback)
    {
        // Stored first so that the no-network path and the timeout task can report through it.
        this.callback = callback;

        try {
        boolean networkAvailable = NetworkUtil2.isNetworkAvailable(context);
        if (!networkAvailable)
        {
            notifyResultCode(102101);
            return;
        }

        prepareParams();

        // This ends in an exception, not a callback.
        if ((type == null) || params == null || params.isEmpty())
        {
            throw new RuntimeException(
                    "mUrl or mParams must not be null or empty");
        }

        StringBuilder sb = new StringBuilder();

        sb.append(type).append(" ");

        if (!params.containsKey("appid"))
        {
            params.put("appid", appId);
        }

        // For these types the passid comes from username or, if that is empty, from the last
        // stored passid; a btid is added only when both lookups give non-empty values.
        if ("HS".equals(type) || "WP".equals(type) || "UP".equals(type) || "DUP".equals(type) || "TPL".equals(type))
        {
            String btid = null;

            Context localContext = context;
            String passid;

            if (TextUtils.isEmpty(username)) {
				passid = AccountStore.getLastPassId(localContext);
			} else {
				passid = AccountStore.getPassId(localContext, username);
			}
            if (TextUtils.isEmpty(passid)) {
                SdkLogger.info("getBtidByUserName get passid is null");
            } else {
				btid = AccountStore.getBtid(localContext, passid);
			}

            if (!TextUtils.isEmpty(btid)) {
                params.put("btid", btid);
            }
        }

        // These common fields overwrite any values a subclass put under the same keys.
        params.put("apptype", "3");

        params.put("Phone_ID", DeviceInfo.getAndroidId(context));
        params.put("clientversion", "1.0");
        params.put("sdkversion", "UnionSDK-20AndriodV2.4.0");
        TrackPointManager trackPointManager = TrackPointManager
                .getInstance(context);
        TrackPoint trackPoint = trackPointManager.trackPoint;
        params.put("msgid", trackPoint.msgId);

        // Pairs follow HashMap order, so field order is not fixed. Example: type BD with appid=a
        // and apptype=3 gives BD appid="a",apptype="3" once the trailing comma is cut.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();

            sb.append(key).append("=\"").append(value).append("\",");
        }

        // params is non-empty here, so the last character is always the trailing comma.
        requestBody = new String(sb).substring(0, sb.length() - 1);
        // reports a timeout if the request has not finished within 20 seconds
        timer.schedule(new BaseAuthRequestTimeout(this), 20000L);

        String rcData = "";
        // GBA gets rcData but no btid; every other type not listed sends rcData as an empty
        // string.
        if ((type.equals("WP")) || (type.equals("HS"))
                || (type.equals("UP")) || (type.equals("DUP"))
                || (type.equals("GBA")) || (type.equals("TPL")))
        {
            JSONObject json = buildDeviceInfo();
            rcData = json.toString();
        }

        Map<String, String> headerMap = new HashMap<String, String>();
        RsaCipher rsaCipher = RsaCipher.getInstance(context);
        // The signature covers the body's bytes in the platform default charset, so the header
        // must carry exactly this text.
        String signature = rsaCipher.sign(requestBody.getBytes());
        headerMap.put(authHeaderName, requestBody);
        headerMap.put("signature", signature);
        headerMap.put("rcData", rcData);

        SdkLogger.info("mUrl : " + url);
        SdkLogger.info(authHeaderName + " : " + requestBody);
        SdkLogger.info("signature : " + signature);
        SdkLogger.info("rcData : " + rcData);

        Map<String, String> responseMap = null;
        // WP requests whose URL contains this marker switch url to the WAP auth URL and use the
        // post without context.
        if ((type != null) && (type.equals("WP")) && (url.contains("passport.example"))) {
            url = AppConfig.getWapAuthUrl();

            SdkLogger.info("wap auth mUrl : " + url);
            responseMap = LogUploader.post(url, headerMap);
        } else {
            responseMap = LogUploader.post(context, url, headerMap);
        }
        SdkLogger.debug("basesso response", "response:" + responseMap);

        // logJson is passed to setLocation even when there was no response and recordLog did not
        // run.
        if (responseMap != null) {
            recordLog(appId, headerMap, responseMap);
        }
        trackPointManager.setLocation(logJson.toString());

        // Cancelled before handling so that the timeout does not fire while the reply is
        // processed; the finally covers exceptions and the early return.
        try {
            timer.cancel();
        } catch (Exception e) {
        }

        if (responseMap != null) {
            handleResponse(responseMap);
        } else {
            notifyResultCode(102220);
        }
        } finally {
            timer.cancel();
        }
    }

    /**
     * Builds the rcData JSON. Each value is prefixed with "", so a null lookup is stored as the
     * text null. For SDK 30, release 11, os reads AndroidV-30 11 followed by Build.ID. If a step
     * throws, the fields added before it are kept.
     */
    private JSONObject buildDeviceInfo()
    {
        JSONObject requestJson = new JSONObject();

        try
        {
            String osField = "AndroidV-" + Build.VERSION.SDK_INT + " " + Build.VERSION.RELEASE + " " + Build.ID;
            requestJson.put("os", osField);

            String devModel = Build.MANUFACTURER + " " + Build.MODEL;
            requestJson.put("dev_model", "" + devModel);
            requestJson.put("imei", "" + DeviceInfo.getDeviceId2(context));
            requestJson.put("wifi_mac", "" + DeviceInfo.getWlanMacFromShell());
            requestJson.put("sim_num", "" + DeviceInfo.getSubscriberIdOrNull(context));
            requestJson.put("loc_info", "" + DeviceInfo.getLocationJson(context));
        }
        catch (Exception e)
        {
            SdkLogger.error(e.getLocalizedMessage(), e);
        }

        return requestJson;
    }

    /**
     * Reports the numeric resultCode as is, except 103203, which becomes 103108. A missing
     * resultCode gives 102222, and a non-numeric one throws NumberFormatException out of execute.
     */
    protected final void handleBindResult(Map<String, String> map)
    {
        if (!map.containsKey("resultCode")) {
			notifyResultCode(102222);
		} else {
			int resultCode = Integer.valueOf(map.get("resultCode"));
			SdkLogger.info("resultCode=" + resultCode);

			if (103203 == resultCode) {
				notifyResultCode(103108);
			} else {
				notifyResultCode(resultCode);
			}
		}
	}

	/**
	 * Parses the key="value" pairs that follow the scheme name of the header.
	 */
	protected static Map<String, String> parseAuthHeader(
			String authHeader) {
		Object result = null;

		if (!TextUtils.isEmpty(authHeader)) {
			// Drops the text up to the first space; with no space, indexOf gives -1 and the whole
			// string is kept. Example: Digest a="1",b="2" gives a=1 and b=2.
			int index = authHeader.indexOf(" ") + 1;
			authHeader = authHeader.substring(index);

			if (!TextUtils.isEmpty(authHeader) && !TextUtils.isEmpty(authHeader)
					&& !TextUtils.isEmpty(",")) {
				result = new HashMap<String, String>();

				// Splits on every comma, so a comma inside a quoted value breaks it apart; parts
				// lacking =" or starting with it are skipped.
				for (String part : authHeader.split(",")) {
					if (!part.contains("=")) {
						continue;
					}

					index = part.indexOf("=\"");
					if (index <= 0) {
						continue;
					}

					String key = part.substring(0, index);
					String value = part.substring(index + 2);

					if (!TextUtils.isEmpty(value)) {
						value = value.replace("\"", "");
					}

					((Map<String, String>) result).put(key, value);
				}
			}
		}

		// Null when the header is empty or holds nothing after its first space.
		return ((Map<String, String>) result);
	}
    
    /**
     * On 103000, the mac and the WWW-Authenticate fields must pass verifyKs before the btid is
     * stored, tracking is filled and success is reported. 103602, 103507 and 103607 add data from
     * Query-Result, and 103203 becomes 103108. Other codes pass through unchanged.
     */
    protected final void handleAuthResponse(Map<String, String> response) {
        if (!response.containsKey("resultCode")) {
            notifyResultCode(102222);
        } else {
            int resultCode = Integer.valueOf(response.get("resultCode")).intValue();
            SdkLogger.info("cp resultCode=" + resultCode);

            if (103000 == resultCode) {
                String btid = null;
                String passid = null;
                String email = null;
                long lifetime = 0L;
                long sqn = 0L;
                String msisdn = null;
                String password = null;
                String nonce = null;
                String authType = "";

                String mac = response.get("mac");

                if (TextUtils.isEmpty(mac)) {
                    SdkLogger.info("ks http response no mac info.");
                    notifyResultCode(103117);
                } else {
                    String authHeader = response.get("WWW-Authenticate");

                    Map<String, String> map2 = parseAuthHeader(authHeader);

                    // Unknown names are ignored; lifetime and sqn must be numeric, or Long.valueOf
                    // throws.
                    for (String name : map2.keySet()) {
                        String value = map2.get(name);

                        if ("Nonce".equals(name)) {
                            nonce = value;
                        } else if ("BTID".equals(name)) {
                            btid = value;
                        } else if ("lifetime".equals(name)) {
                            lifetime = Long.valueOf(value).longValue();
                        } else if ("expiretime".equals(name)) {
                            // expiretime is not used
                        } else if ("sqn".equals(name)) {
                            sqn = Long.valueOf(value).longValue();
                        } else if ("username".equals(name)) {
                            this.username = value;
                        } else if ("spassword".equals(name)) {
                            password = value;
                        } else if ("passid".equals(name)) {
                            passid = value;
                        } else if ("authtype".equals(name)) {
                            authType = value;
                        } else if ("msisdn".equals(name)) {
                            msisdn = value;
                        } else if ("email".equals(name)) {
                            email = value;
                        }
                    }

                    Boolean verifyResult = verifyKs(passid, nonce, lifetime, btid, sqn, authHeader, mac);
                    if (verifyResult == null)
                    {
                        SdkLogger.info("make ks return null, skipping this request");
                        notifyResultCode(103117);
                    }
                    else
                    {
                        if (!verifyResult.booleanValue()) {
                            notifyResultCode(103117);
                        } else {
                            Context localContext = context;

                            // Saved Base64-encoded under BTID_ plus the passid, e.g. key BTID_123
                            // for passid 123; skipped when either value is empty.
                            if ((!TextUtils.isEmpty(passid)) && (!TextUtils.isEmpty(btid))) {
								String btidKey = "BTID_" + passid;
								String encodedBtid = Base64Codec.encodeText(btid);
								PrefsStore.putString(localContext, btidKey, encodedBtid);
							} else {
								SdkLogger.warn("updateBtidSqn save passid or btid is null");
							}

                            SdkLogger.info("make ks successfully, sqn = " + sqn);

                            TrackPointManager trackPointManager = TrackPointManager.getInstance(context);

                            String currentUsername = this.username;

                            // If username is not a passid, a phone number records loginType 1, an
                            // email records 2, and anything else records the passid with 0. If it
                            // is a passid, the passid is recorded with 0 only when it is valid.
                            if (!StringUtil.isPassid(currentUsername)) {
                                if (StringUtil.isPhoneNumber(currentUsername))
                                {
                                    trackPointManager.trackPoint.loginType = "1";
                                    trackPointManager.trackPoint.username = currentUsername;
                                }
                                else if (StringUtil.isEmail(currentUsername))
                                {
                                    trackPointManager.trackPoint.loginType = "2";
                                    trackPointManager.trackPoint.username = currentUsername;
                                }
                                else
                                {
                                    trackPointManager.trackPoint.username = passid;
                                    trackPointManager.trackPoint.loginType = "0";
                                }
                            }
                            else if (StringUtil.isPassid(passid))
                            {
                                trackPointManager.trackPoint.username = passid;
                                trackPointManager.trackPoint.loginType = "0";
                            }

                            if ((btid != null) && (passid != null)) {
								String[] btidParts = btid.split("@");
								// the result of this check is not used
								TextUtils.isEmpty(btidParts.length == 3 ? btidParts[2] : null);
							}

                            String resultUsername = this.username;

                            // Nothing is sent when callback is null, as after the timeout has
                            // cleared it.
                            if (callback != null) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("resultCode", 103000);
                                bundle.putString("username", resultUsername);
                                bundle.putLong("sqn", sqn);
                                bundle.putString("passid", passid);
                                bundle.putString("password", password);
                                bundle.putString("authType", authType);
                                bundle.putString("msisdn", msisdn);
                                bundle.putString("email", email);
                                callback.onResult(bundle);
                            }
                        }
                    }
                }
            } else if (103204 == resultCode) {
                // Called with empty values; a null result is only logged and no callback is made,
                // while any other result reports 103204.
                Boolean ksResult = verifyKs(null, null, 0L, null, 0L, null, null);

                if (ksResult == null) {
                    SdkLogger.info("make ks return null, skipping this request");
                } else {
					notifyResultCode(resultCode);
				}
            } else if (103203 == resultCode) {
				notifyResultCode(103108);
			} else if (103602 == resultCode) {
                String bindAccount = response.get("Query-Result");

                // The account is returned only when it is a valid number or email; otherwise only
                // the code is sent.
                if ((bindAccount == null) || ((!StringUtil.isMsisdn(bindAccount)) && (!StringUtil.isEmail(bindAccount)))) {
					notifyResultCode(resultCode);
				} else {
					Bundle bundle = new Bundle();
					bundle.putInt("resultCode", resultCode);
					bundle.putString("resultString", SsoMessages.messageForCode(resultCode));
					bundle.putString("bindAccount", bindAccount);
					notifyCallback(bundle);
				}
			} else if (103507 == resultCode) {
                Bundle bundle = new Bundle();
                bundle.putInt("resultCode", resultCode);
                bundle.putString("resultString", SsoMessages.messageForCode(resultCode));

                String queryResult = response.get("Query-Result");
                try {
                    // A missing Query-Result is parsed as an empty string, which throws
                    // JSONException; the bundle is then sent without smsCode or isEmailAccount.
                    // optString gives an empty string for an absent key.
                    JSONObject json = new JSONObject(queryResult == null ? "" : queryResult);
                    String field;
                    field = json.optString("smsCode");
                    bundle.putString("smsCode", field);
                    field = json.optString("isEmailAccount");
                    bundle.putString("isEmailAccount", field);
                } catch (JSONException e) {
                    SdkLogger.error("JSONException : " + e.getLocalizedMessage(), e);
                }

                notifyCallback(bundle);
            } else if (103607 == resultCode) {
                Bundle bundle = new Bundle();
                bundle.putInt("resultCode", resultCode);
                bundle.putString("resultString", SsoMessages.messageForCode(resultCode));

                String queryResult = response.get("Query-Result");
                JSONObject json;
                try {
                    json = new JSONObject(queryResult == null ? "" : queryResult);
                    String smsCode = json.optString("smsCode");
                    bundle.putString("smsCode", smsCode);
                } catch (JSONException e) {
                    SdkLogger.error("JSONException : " + e.getLocalizedMessage(), e);
                }

                notifyCallback(bundle);
            } else {
				notifyResultCode(resultCode);
			}
        }
    }

    /**
     * Sends a bundle holding only resultCode, or nothing when callback is null.
     */
    protected final void notifyResultCode(int resultCode) {
        if (callback != null) {
			Bundle bundle = new Bundle();
			bundle.putInt("resultCode", resultCode);
			callback.onResult(bundle);
		}
    }

    private void notifyCallback(Bundle bundle) {
        if (callback != null) {
			callback.onResult(bundle);
		}
    }
}
