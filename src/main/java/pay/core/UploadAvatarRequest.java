/*
 * Uploads a user's avatar image. prepareParams reads the whole file at avatarPath into memory,
 * hex-encodes it into the extra parameters and sends the login id RSA-encrypted. The class extends
 * BaseRequest rather than BaseAuthRequest, so it has no verifyKs. handleResponse builds the
 * callback Bundle itself, decrypting Query-Result on success code 103000. Read and validation
 * failures report 102402 or 102403 through notifyResultCode.
 */
package pay.core;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public final class UploadAvatarRequest extends BaseRequest {

    /** 用户登录名 */
    private String loginId;
    /** 用户头像路径 */
    private String avatarPath;
    /** 用户头像数据(十六进制字符串) */
    private String encAvatar;

    public UploadAvatarRequest(final Context context, final String loginId, final String avatarPath, final String appId) {
        super(context, "AS", AppConfig.getServiceName(), "UserManage", appId);
        this.loginId = loginId;
        this.avatarPath = avatarPath;

        // The tracking record is opened in the constructor, unlike the request classes that open
        // it in prepareParams.
        TrackPointManager.getInstance(this.context).prepareRecord(type, AppConfig.getServiceName(), loginId, null);
    }

    @Override
    protected final void prepareParams() {
        byte[] avatar = null;
        try {
            final File file = new File(avatarPath);
            // For a missing file, 102402 is reported but the method goes on. avatar stays null, so
            // the check below also reports 102403.
            if (file.exists()) {
                InputStream inStream;
                inStream = new FileInputStream(file);
                final ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = 0;
                // The file is copied in 1024-byte chunks until read returns -1. Hex encoding then
                // doubles the size, so a 10,240-byte image becomes 20,480 characters.
                while ((len = inStream.read(buffer)) != -1) {
                    outSteam.write(buffer, 0, len);
                }
                outSteam.close();
                inStream.close();
                outSteam.flush();
                avatar = outSteam.toByteArray();
            } else {
                SdkLogger.warn("upload avatar", "file is not exists");
                notifyResultCode(102402);
            }
        } catch (final Exception e) {
            // Any read error reports 102403 and returns before any parameter is set.
            notifyResultCode(102403);
            SdkLogger.error(e.getLocalizedMessage(), e);
            return;
        }
        if (avatar != null) {
            encAvatar = HexUtils.toHexString(avatar);
        }
        // Both values are required, so an empty login id also reports 102403 even when the file
        // was read.
        if (!TextUtils.isEmpty(loginId) && !TextUtils.isEmpty(encAvatar)) {

            params.put("encloginid", RsaCipher.getInstance(context).encrypt(loginId));
            // The avatar goes into extraParams, while the encrypted login id goes into params.
            extraParams.put("encavatar", encAvatar);

        } else {

            notifyResultCode(102403);
        }

    }

    @Override
    protected final void handleResponse(Map<String, String> result) {
        String avatar = "";
        // A response without resultCode is reported as 102222.
        if (!result.containsKey("resultCode")) {
            notifyResultCode(102222);
        } else {
            int rc = Integer.valueOf(result.get("resultCode"));
            SdkLogger.info("resultCode=" + rc);
            if (103000 != rc) {
                notifyResultCode(rc);
            } else {
                String queryResult = result.get("Query-Result");
                // On success the decrypted Query-Result is what reaches the callback as "avatar".
                avatar = RsaCipher.getInstance(context).decrypt(queryResult);
                // With no callback, a successful result is dropped silently.
                if (callback != null) {
                    final Bundle bundle = new Bundle();
                    bundle.putInt("resultCode", rc);
                    bundle.putString("avatar", avatar);
                    callback.onResult(bundle);
                }

            }
        }
    }

    @Override
    protected final void recordLog(String appId, Map<String, String> reqparams, Map<String, String> result) {
        try {
            logJson.put("appid", appId);
            logJson.put("sourceid", appId.substring(0, 6));
            logJson.put("request", reqparams.toString());
            Map<String, String> responseParams = new HashMap<>();
            responseParams.put("resultCode", result.get("resultCode"));
            // Query-Result is logged as received, before decryption.
            responseParams.put("Query-Result", result.get("Query-Result"));
            logJson.put("response", responseParams.toString());
        } catch (Exception e) {
            SdkLogger.error(e.getLocalizedMessage(), e);
        }
    }

}
