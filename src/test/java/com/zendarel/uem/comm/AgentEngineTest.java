/*
 * Tests the statistics agent through the app's lifecycle. The configured Application clears the
 * agent's static fields by reflection before its normal start, so each test begins like a new
 * process. runAgentService builds the service that the start asked for. Screens are built and
 * stopped, and closeApp makes the process look cached and fires the next alarm. rows reads back
 * the JSON stored in uemdata.db's tab_data table for a given type. The assertions check those rows
 * together with the SharedPreferences values the same steps write.
 */
package com.zendarel.uem.comm;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

import com.obletec.cmlearning.CMLearningApplication;
import com.zendarel.uem.util.Config;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The statistics agent as the app starts it: the Application starts the agent, Android starts its
 * service, screens come and go, and the app closes; the rows are read back from its SQLite store.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = AgentEngineTest.FreshProcessApplication.class)
public class AgentEngineTest {

    /** The app in a new process: the agent's singletons from an earlier test's app are gone. */
    public static class FreshProcessApplication extends CMLearningApplication {
        @Override
        public void onCreate() {
            // Each entry is "class#field" under the agent's base package, for example field
            // instance of comm.AgentManager.
            String[] singletons = {"comm.AgentManager#instance", "comm.ReportManager#instance",
                    "storage.UemDataStore#instance", "util.PrefsHelper#instance", "util.PreferenceStore#instance",
                    "util.AlarmScheduler#instance", "util.AlarmScheduler#alarmManager",
                    "util.AlarmScheduler#pendingIntent", "statistics.page.PageTracker#instance",
                    "collector.OpenTimeTracker#instance", "util.ReceiverRegistry#instance"};
            try {
                for (String s : singletons) {
                    // split("#") gives the class part at index 0 and the field name at index 1.
                    Field f = Class.forName("com.zendarel.uem." + s.split("#")[0]).getDeclaredField(s.split("#")[1]);
                    f.setAccessible(true);
                    // A null target works only for static fields, and the null value drops
                    // whatever an earlier test's app left there.
                    f.set(null, null);
                }
            } catch (ReflectiveOperationException e) {
                // A renamed class or field stops the application from starting, instead of letting
                // a stale singleton slip through.
                throw new AssertionError(e);
            }
            // Runs after the clearing, so the app starts the agent from scratch.
            super.onCreate();
        }
    }

    /**
     * Two empty activities give the page flow two distinct class names to record.
     */
    public static class FirstScreen extends Activity {
    }

    public static class SecondScreen extends Activity {
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /** Android runs the service that the agent's start asked for. */
    private void runAgentService() {
        // Idling lets the work posted by the agent's start run, so the service start is recorded.
        ShadowLooper.idleMainLooper();
        Intent service = shadowOf(app).getNextStartedService();
        // startCommand(0, 1) passes flags 0 and start id 1, as a first start by Android would.
        Robolectric.buildService(AgentService.class, service).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
    }

    /** The app goes to the background; the agent's next alarm finds it closed. */
    private void closeApp() throws Exception {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), new String[] {app.getPackageName()});
        // With the only listed process cached, the agent's next check finds the app no longer in
        // the foreground.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(am).setProcesses(Collections.singletonList(process));
        // Fires the next scheduled alarm's PendingIntent directly, instead of waiting for its
        // time.
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
        ShadowLooper.idleMainLooper();
        // the close ends with the upload check, and the first upload is due: wait for its end
        for (int i = 0; i < 250 && app.getSharedPreferences("sputil", 0).getInt("request_state", 0) == 1; i++) {
            Thread.sleep(20);
        }
    }

    private List<String> rows(int type) {
        List<String> rows = new ArrayList<>();
        // Opened read-only on the agent's own file, so the test reads the rows without changing
        // them.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("uemdata.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        // The type is bound as a string parameter; for example, type 101 returns the device rows.
        try (Cursor c = db.rawQuery("SELECT data FROM tab_data WHERE type = ?", new String[] {String.valueOf(type)})) {
            while (c.moveToNext()) {
                rows.add(c.getString(0));
            }
        } finally {
            db.close();
        }
        return rows;
    }

    @Test
    public void launchRecordsTheDeviceInfoAndOpensASession() throws Exception {
        long before = System.currentTimeMillis();
        runAgentService();

        // Type 101 holds the device info as JSON.
        JSONObject device = new JSONObject(rows(101).get(0));
        assertEquals("Android", device.getString("SN"));
        assertEquals(app.getPackageName(), device.getString("APN"));
        assertEquals("YOUR_APP_KEY", device.getString("AK"));
        // Type 505 holds the open time as plain text, so it must not be earlier than the start of
        // the test.
        assertTrue(Long.parseLong(rows(505).get(0)) >= before);
        assertTrue(app.getSharedPreferences("", 0).getLong("AppOpenTime", 0) >= before);
        // opened is 1 while a session is running; the close test expects it back at 0.
        assertEquals(1, app.getSharedPreferences("", 0).getInt("opened", 0));
    }

    @Test
    public void theLocationIsAskedForUntilAFixIsStored() throws Exception {
        // The permission and an enabled network provider let the agent ask that provider for
        // updates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        runAgentService();
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(31.5);
        // The simulated fix is stored as the string "31.5".
        shadowOf(locationManager).simulateLocation(fix);
        ShadowLooper.idleMainLooper();

        assertEquals("31.5", app.getSharedPreferences("", 0).getString("latitude", null));
        // No listeners remain, so the agent stopped asking once it had stored a fix.
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void closingRecordsTheCloseTimeAndThePageFlow() throws Exception {
        runAgentService();
        long open = app.getSharedPreferences("", 0).getLong("AppOpenTime", 0);
        // Each screen is shown and then stopped in turn, FirstScreen before SecondScreen.
        Robolectric.buildActivity(FirstScreen.class).setup().pause().stop();
        Robolectric.buildActivity(SecondScreen.class).setup().pause().stop();
        closeApp();

        JSONObject session = new JSONObject(rows(202).get(0));
        // Type 202 is the session: AOT is the stored open time, and ACT, the close, comes at or
        // after it.
        assertEquals(open, session.getLong("AOT"));
        assertTrue(session.getLong("ACT") >= open);
        // Type 303 is the page flow in order. The second page's PIT equals the first page's VPOT,
        // so the visits join without a gap.
        JSONArray pages = new JSONArray(rows(303).get(0));
        assertEquals(2, pages.length());
        assertEquals(FirstScreen.class.getName(), pages.getJSONObject(0).getString("PN"));
        assertEquals(SecondScreen.class.getName(), pages.getJSONObject(1).getString("PN"));
        assertEquals(pages.getJSONObject(1).getLong("PIT"), pages.getJSONObject(0).getLong("VPOT"));
        // The default of 1 makes a missing value fail, so only a real reset to 0 passes.
        assertEquals(0, app.getSharedPreferences("", 0).getInt("opened", 1));
    }

    @Test
    public void uploadStopsAtTheHiddenAddressAndKeepsTheRows() throws Exception {
        runAgentService();
        closeApp();

        assertTrue(TextUtils.isEmpty(Config.key));
        // The first upload fails once, which is counted in uploadFailedNumber, and the session row
        // stays in the store.
        assertEquals(1, app.getSharedPreferences("sputil", 0).getInt("uploadFailedNumber", 0));
        assertEquals(1, rows(202).size());
    }
}
