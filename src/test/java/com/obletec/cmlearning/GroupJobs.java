/*
 * Shared helpers for the group, topic and message screen tests. open builds activities through
 * Robolectric and records their controllers, and closeAll later tears all of them down. logInNew
 * registers a new number with the account SDK's service and logs it in through LoggedIn. text,
 * shown, tap and row locate a visible TextView by its text, wait for it to appear, and click it as
 * a touch would.
 */
package com.obletec.cmlearning;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cmcc.migusso.service.ISsoService;
import com.cmcc.migusso.service.SsoService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;


import pay.core.PrefsStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * For the tests of the groups, topics and messages jobs: a new account for each test (the stand-ins
 * keep what earlier tests did), and the shown view with a text.
 */
public final class GroupJobs {

    private GroupJobs() {
    }

    /**
     * Static, so it holds the controller of every activity open has built since the last closeAll,
     * across test methods.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    /** Shows the activity of the intent; closeAll ends it. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup takes the activity through create, start, resume and visible, so its views exist
        // before any search.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Shows the screen that from started last, which must be a type. */
    public static <T extends Activity> T open(Activity from, Class<T> type) {
        // Reading the next started intent removes it from the shadow's queue, so a second call
        // sees the one after it. The class name must match type exactly.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return open(type, started);
    }

    /** Ends the screens that open showed, so that none hears the events of a later test. */
    public static void closeAll() {
        for (ActivityController<?> controller : opened) {
            // Each screen is taken through pause, stop and destroy in the order Android uses, and
            // then the list is emptied.
            controller.pause().stop().destroy();
        }
        opened.clear();
    }

    /**
     * Registers the number with the account SDK's service (behind its app-signature check, as
     * LoggedIn) and logs it in from the activity through the app's own login.
     */
    public static void logInNew(Activity activity, String msisdn) throws Exception {
        StandIns.start();
        PrefsStore.putString(RuntimeEnvironment.getApplication(), "YOUR_APP_ID", "300101,1,,");
        ISsoService service = ISsoService.Stub.asInterface(
                Robolectric.buildService(SsoService.class).create().get().onBind(null));
        // Command 10 carries the code that StandIns.signIn last recorded for this number, so
        // command 13 has to run first. Both replies must carry resultCode 102000, or the helper
        // stops here.
        assertEquals(102000, LoggedIn.sso(service, 13, "username", msisdn, "busitype", "1").getInt("resultCode"));
        assertEquals(102000, LoggedIn.sso(service, 10, "username", msisdn, "password", "pass123",
                "validcode", StandIns.signIn.lastSmsCode(msisdn)).getInt("resultCode"));
        LoggedIn.logIn(activity, msisdn, "pass123");
    }


    /** The shown text view whose text is text, under root, or null. */
    public static TextView text(View root, String text) {
        // A subtree that is not VISIBLE is skipped as a whole, so a visible TextView under a
        // hidden parent is never found.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The match is on the exact full text. The search is depth-first in child order and
        // returns the first hit.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Taps the view as a finger does: the nearest clickable view from it up, or the row of a list
     * or grid that holds it.
     */
    public static void tap(View view) {
        View child = view;
        // The loop walks from the view up through its parents, with child one step behind v. When
        // v is a list, child is therefore the list's direct row. The walk stops at whichever comes
        // first, a list or a clickable view.
        for (View v = view; v != null; child = v, v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v;
                int position = list.getPositionForView(child);
                // The row's position and its adapter id are passed on, so the list's item-click
                // listener gets what a real touch would give it.
                list.performItemClick(child, position, list.getItemIdAtPosition(position));
                return;
            }
            if (v.isClickable()) {
                v.performClick();
                return;
            }
        }
        // Reached when neither the view nor any ancestor is clickable or a list.
        throw new AssertionError("nothing to tap");
    }

    /** The row of a list (a child of the list) that holds view. */
    public static View row(View view) {
        // Climbs until the parent is a RecyclerView or an AdapterView, so the view must sit
        // somewhere under one of them.
        while (!(view.getParent() instanceof RecyclerView || view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Waits until the activity shows text, and returns its view. */
    public static TextView shown(final Activity activity, final String text) throws InterruptedException {
        // The main looper is pumped until the text appears. The search then runs once more on the
        // hierarchy as it stands after waitFor's final idle.
        LoggedIn.waitFor(() -> text(activity.getWindow().getDecorView(), text) != null);
        TextView view = text(activity.getWindow().getDecorView(), text);
        assertNotNull(view);
        return view;
    }
}
