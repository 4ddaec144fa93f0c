/*
 * Holds SDK-wide settings and callbacks in public mutable fields, shared through a lazily created
 * instance from getInstance. The constructor turns logging on, sets test and isolated modes off
 * and sets extraInfo to "". Numeric fields stay 0, and the callbacks and listener map stay null
 * until assigned.
 */
package pay.core;

import com.cmcc.migusso.sdk.common.BoolCallBack;
import com.cmcc.migusso.sdk.common.ICallBack;
import com.cmcc.migusso.sdk.common.JSONCallBack;
import com.cmcc.migusso.sdk.common.TokenProcess;

import java.util.Map;

public final class SdkConfig {

    /**
     * The instance is created on the first call; the public constructor can still make separate
     * objects that getInstance never returns.
     */
    public static SdkConfig getInstance() {
        if (instance == null) {
            instance = new SdkConfig();
        }
        return instance;
    }

    public SdkConfig() {
        this.logEnabled = true;
        this.isolated = false;
        this.testMode = false;
        this.extraInfo = "";
    }

    private static SdkConfig instance;

    public String appId;

    public String appKey;

    public int connectTimeout;

    public int readTimeout;

    public int retryCount;

    public boolean logEnabled;

    public boolean testMode;

    public boolean isolated;

    public String extraInfo;

    public ICallBack generalCallback;

    public JSONCallBack jsonCallback;

    public BoolCallBack boolCallback;

    public ICallBack loginCallback;

    public ICallBack logoutCallback;

    public BoolCallBack verifyCallback;

    public TokenProcess tokenProcess;

    public Map<Integer, ListenerEntry> eventListeners;

    public int pageSize;
}
