/*
 * Logs a user into the app inside a test without the SDK screen's own check. logIn logs out any
 * earlier user, resets and starts the SDK client, and asks the app to open the SDK's login
 * activity. behindTheCheck then builds that activity and fetches a token by sending command 5
 * straight to SsoService. It hands the token to SdkConfig's tokenProcess on a worker thread.
 * waitFor pumps the main looper until UserManager reports a login. sso is the request-and-reply
 * helper that GroupJobs also uses.
 */
package com.obletec.cmlearning;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cmcc.migusso.sdk.activity.LoginActivity;
import com.cmcc.migusso.service.IPCCallback;
import com.cmcc.migusso.service.ISsoService;
import com.cmcc.migusso.service.SsoService;
import com.obletec.cmlearning.request.MiguUniUtil;
import com.obletec.cmlearning.request.UserManager;
import com.obletec.cmlearning.util.LoginUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import pay.core.PrefsStore;
import pay.core.SdkConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Logs a user in for a test through the app's own login, behind the account SDK's app-signature
 * check (every login from the app's screens stops at that check with 103101, see the README):
 * the app opens the SDK's login screen (ui.login.LoginActivity.showLoginActivity); the test keeps
 * what a passed check keeps for the app, gets the account's token from the SDK's service and the
 * sign-in stand-in, and hands it to the app's token process as the SDK's screen does after the
 * check; the app then logs in on the learning stand-in (CMRequestManager.login, LoginUtil).
 * Accounts: those of stubs/signin/accounts.json, e.g. 13800000001 / abc123.
 */
public final class LoggedIn {

    private LoggedIn() {
    }

    /**
     * Logs the account in from the activity (whoever an earlier test left logged in is logged out
     * first) and returns when UserManager is logged in.
     */
    public static void logIn(Activity activity, String msisdn, String password) throws Exception {
        // Logging out first matters because behindTheCheck waits for isLogin, which would already
        // be true if an earlier test left someone logged in.
        LoginUtil.logout();
        startSdk(activity);
        // The app's login path must start the SDK's LoginActivity, because behindTheCheck asserts
        // on exactly that intent.
        com.obletec.cmlearning.ui.login.LoginActivity.showLoginActivity(activity, false, null);
        behindTheCheck(msisdn, password);
    }

    /**
     * Starts the account SDK as HomeActivity does (MiguUniUtil.initAuthnHelper), for this test's
     * Application: the SDK client that an earlier test made in this process is dropped first.
     */
    public static void startSdk(Activity activity) throws Exception {
        StandIns.start();
        Field helper = MiguUniUtil.class.getDeclaredField("mAuthnHelper");
        helper.setAccessible(true);
        // Clearing the static mAuthnHelper by reflection keeps initAuthnHelper from finding the
        // client an earlier test made in this process.
        helper.set(null, null);
        MiguUniUtil.initAuthnHelper(activity);
    }

    /**
     * After the app has opened the SDK's login screen: opens that screen, and does what it does once
     * the check has passed, with the account's token; returns when UserManager is logged in.
     */
    public static void behindTheCheck(String msisdn, String password) throws Exception {
        PrefsStore.putString(RuntimeEnvironment.getApplication(), "YOUR_APP_ID", "300101,1,,");
        // The intent is taken from the Application's queue of started activities and must name the
        // SDK's LoginActivity. setup then runs that screen's creation.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(LoginActivity.class, next).setup();
        // The token comes straight from the service, so the SDK screen's input fields are never
        // used.
        final String token = token(msisdn, password);
        // parseToken runs on its own thread, which leaves the test thread free to run the main
        // looper in waitFor while the login proceeds.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SdkConfig.getInstance().tokenProcess.parseToken(token);
            }
        }).start();
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return UserManager.getInstance().isLogin();
            }
        });
    }

    /** Runs the main looper until done holds (network replies come on other threads), 30 s at most. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 600 rounds of an idle plus a 50 ms sleep give the 30 s ceiling. The condition is checked
        // before each round, so a condition that is already true costs only the final idle.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // One more idle runs whatever the finishing thread posted last, and then the assertion
        // fails the test if the condition still does not hold.
        ShadowLooper.idleMainLooper();
        assertTrue("waited 30 s in vain", done.getAsBoolean());
    }

    /** The token of a password login (command 5), the command that follows the passed check. */
    private static String token(String msisdn, String password) throws Exception {
        ISsoService service = ISsoService.Stub.asInterface(
                Robolectric.buildService(SsoService.class).create().get().onBind(null));
        // Command 5 sends the account's password, and the reply must carry resultCode 102000 and
        // the token.
        Bundle reply = sso(service, 5, "username", msisdn, "password", password);
        assertEquals(102000, reply.getInt("resultCode"));
        return reply.getString("token");
    }

    /** Sends one command, with its name/value pairs, to the account SDK's service and returns the reply. */
    public static Bundle sso(ISsoService service, int command, String... pairs) throws Exception {
        Bundle bundle = new Bundle();
        // Every command carries the command id, the app id and the sdkVersion string. The varargs
        // are read as name and value pairs, so an odd count ends in an
        // ArrayIndexOutOfBoundsException.
        bundle.putInt("commandid", command);
        bundle.putString("appid", "YOUR_APP_ID");
        bundle.putString("sdkVersion", "UnionSDK-20AndriodV2.4.0");
        for (int i = 0; i < pairs.length; i += 2) {
            bundle.putString(pairs[i], pairs[i + 1]);
        }
        // The reply comes through a callback that may run on another thread, so it is handed over
        // through a blocking queue.
        final BlockingQueue<Bundle> replies = new LinkedBlockingQueue<Bundle>();
        service.callback(bundle, new IPCCallback.Stub() {
            @Override
            public void callback(Bundle reply) {
                replies.add(reply);
            }
        });
        Bundle reply = null;
        // Each round idles the main looper, then waits up to 50 ms for the reply. 600 rounds allow
        // about 30 s before the assertion below fails.
        for (int i = 0; i < 600 && reply == null; i++) {
            ShadowLooper.idleMainLooper();
            reply = replies.poll(50, TimeUnit.MILLISECONDS);
        }
        assertTrue("no reply to command " + command, reply != null);
        return reply;
    }
}
