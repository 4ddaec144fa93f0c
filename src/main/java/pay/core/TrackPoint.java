/*
 * Plain record of one operation: callers fill the public fields, and toString serialises them,
 * with a fresh message id, as one JSON object.
 */
package pay.core;

import org.json.JSONObject;

import java.util.UUID;

/** One operation record of the sign-in SDK; toString gives the JSON line that is logged and uploaded. */
public final class TrackPoint {
    /**
     * Each instance gets its own random id, 32 hex characters once the four dashes are removed.
     */
    public String msgId = UUID.randomUUID().toString().replace("-", "");
    public String loginType;
    public String username;
    public String clientIp;
    public int channel;
    public String account;
    public String phoneNumber;
    public String numberType;
    public String operationCode;
    public String startTime;
    public String endTime;
    public String zone;
    public String sessionId;
    public String result;
    public String saveTime;

    @Override
    public String toString() {
        try {
            // JSONObject.put with a null value leaves the key out, so unset string fields are
            // absent from the line; channel is an int and always present, as 0 when unset.
            return new JSONObject().put("msgId", msgId).put("loginType", loginType).put("username", username)
                    .put("clientIp", clientIp).put("channel", channel).put("account", account)
                    .put("phoneNumber", phoneNumber).put("numberType", numberType)
                    .put("operationCode", operationCode).put("startTime", startTime).put("endTime", endTime)
                    .put("zone", zone).put("sessionId", sessionId).put("result", result)
                    .put("saveTime", saveTime).toString();
        } catch (Exception e) {
            // If serialising fails, the line is only the message id.
            return msgId;
        }
    }
}
