package com.obletec.cmlearning;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cmcc.migusso.service.SsoService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

import standin.LearningServer;
import standin.SignInStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the loopback stand-in servers that the app talks to and points the app's settings at
 * them. The start and the tests call it first.
 */
public final class StandIns {
    private static boolean started;
    /** The learning server's base URL. */
    public static String learningServer;
    /** The account SDK's sign-in server; pay.core.AppConfig reads its address from "migusso.server". */
    public static SignInStandIn signIn;

    private StandIns() {
    }

    public static synchronized void start() throws Exception {
        onThisDevice();
        if (started) {
            return;
        }
        started = true;
        // the learning server (CMRequestManager)
        learningServer = new LearningServer(new File("stubs/learning/catalogue.json")).start(0);
        // the account SDK's sign-in server
        signIn = new SignInStandIn(new File("stubs/signin/accounts.json"), new File("stubs/signin/private_key.pem"));
        System.setProperty("migusso.server", signIn.getAddress());
    }

    /**
     * What a device gives the app and Robolectric leaves out, for each new Application: a Wi-Fi
     * connection, and the account SDK's SsoService (declared in the manifest) bound on bindService,
     * with no onServiceDisconnected on unbinding, as on Android.
     */
    private static void onThisDevice() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SsoService.class),
                Robolectric.buildService(SsoService.class).create().get().onBind(null));
    }
}
