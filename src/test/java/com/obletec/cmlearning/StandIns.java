/*
 * Brings up the in-process servers the app reaches during tests, only on the first call. Their
 * addresses are published as system properties that the app and its SDKs read, and each server
 * stays in a public static field so tests can drive it. Every call also reapplies the device
 * setup, because each test gets a new Application while the servers live on.
 */
package com.obletec.cmlearning;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cmcc.migusso.service.SsoService;
import com.obletec.cmlearning.constants.Constants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

import standin.LearningServer;
import standin.MediaRendererStandIn;
import standin.PayServer;
import standin.SignInStandIn;
import standin.TVBoxStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the loopback stand-in servers that the app talks to and points the app's settings at
 * them. The start and the tests call it first.
 */
public final class StandIns {
    /**
     * Set on the first start and never cleared, so the servers and the properties outlive single
     * tests.
     */
    private static boolean started;
    /** The learning server, and its base URL. */
    public static LearningServer learning;
    public static String learningServer;
    /** The account SDK's sign-in server; pay.core.AppConfig reads its address from "migusso.server". */
    public static SignInStandIn signIn;
    /** a TV the casting control point finds (its native library searches txcore.ssdp) */
    public static MediaRendererStandIn tv;
    /** a TV box; the app reaches it at the address of its QR code */
    public static TVBoxStandIn tvBox;
    /** the payment SDK's billing server */
    public static PayServer payServer;

    private StandIns() {
    }

    public static synchronized void start() throws Exception {
        // Device setup runs before the started check because each test's new Application starts
        // with empty shadows.
        onThisDevice();
        if (started) {
            return;
        }
        started = true;
        // the learning server (CMRequestManager)
        learning = new LearningServer(new File("stubs/learning/catalogue.json"), 0);
        // The base URL is read back from the server itself and published under
        // Constants.SERVER_BASE_PROPERTY.
        learningServer = learning.getBase();
        System.setProperty(Constants.SERVER_BASE_PROPERTY, learningServer);
        // a TV and a TV box (casting)
        tv = new MediaRendererStandIn("客厅电视", "uuid:5f9ec1b3-ed59-4c2e-9d4e-0123456789ab");
        System.setProperty("txcore.ssdp", tv.getSsdpAddress());
        tvBox = new TVBoxStandIn(new File("stubs/tvbox/box.json"));
        // the account SDK's sign-in server
        signIn = new SignInStandIn(new File("stubs/signin/accounts.json"), new File("stubs/signin/private_key.pem"));
        System.setProperty("migusso.server", signIn.getAddress());
        // the learning server checks each sign-in token with the sign-in server
        learning.setSignIn(signIn::msisdnOfToken);
        // the payment SDK's billing server (Constants.MIGU_PAY_URL)
        payServer = new PayServer(new File("stubs/pay/wallet.json"), 0);
        System.setProperty(Constants.PAY_SERVER_PROPERTY, payServer.getBase());
        // the learning server hands the pay SDK the orders that the billing server signs
        learning.setPayOrders(payServer::merchantOrder);
    }

    /**
     * What a device gives the app and Robolectric leaves out, for each new Application: a Wi-Fi
     * connection, the INTERNET permission, and the account SDK's SsoService (declared in the
     * manifest) bound on bindService, with no onServiceDisconnected on unbinding, as on Android.
     */
    private static void onThisDevice() {
        Application app = RuntimeEnvironment.getApplication();
        // The active network is marked as a connected Wi-Fi network, so the app's connectivity
        // checks see one.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        // the manifest's normal permissions, granted at install
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET);
        // Binding to SsoService returns the binder of a newly created service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SsoService.class),
                Robolectric.buildService(SsoService.class).create().get().onBind(null));
    }
}
