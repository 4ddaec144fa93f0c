/*
 * Checks that a full password login through AuthnHelper, made with the app's placeholder id and
 * key, comes back to the listener as a signature failure. await is shared with other tests and
 * waits while the main looper delivers the service binding.
 */
package com.cmcc.migusso.sdk.auth;

import android.app.Application;

import com.obletec.cmlearning.StandIns;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AuthnHelperTest {
    /** Waits for a result while the main looper delivers the service binding. */
    static JSONObject await(BlockingQueue<JSONObject> results) throws Exception {
        // Up to 600 rounds of about 50 ms each; the looper is stepped each time because the
        // binding and the reply are posted to it.
        for (int i = 0; i < 600 && results.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // poll gives null if nothing arrived in time, so the caller would fail on reading the
        // result.
        return results.poll();
    }

    @Test
    public void theAppSignatureCheckStopsEveryCommandWithTheAppsPlaceholderKey() throws Exception {
        StandIns.start();
        Application app = RuntimeEnvironment.getApplication();
        final BlockingQueue<JSONObject> results = new LinkedBlockingQueue<JSONObject>();
        // The queue is a LinkedBlockingQueue, so the listener can add a result from any thread
        // while the test polls it.
        new AuthnHelper(app).getAccessTokenByCondition("YOUR_APP_ID", "YOUR_APP_KEY", 2, "13800000001", "abc123",
                new TokenListener() {
                    @Override
                    public void onGetTokenComplete(JSONObject json) {
                        results.add(json);
                    }
                });
        JSONObject result = await(results);
        // Both the result code and the server's text are checked, and the text matches what the
        // login screen shows in its error dialog.
        assertEquals(103101, result.getInt("resultCode"));
        assertEquals("签名验证失败", result.getString("resultString"));
    }
}
