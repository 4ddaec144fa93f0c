/*
 * Checks, under Robolectric, that the launched Application is what
 * CMLearningApplication.getContext returns, and that one system connectivity broadcast reaches
 * EventBus subscribers as exactly one NetworkEvent. The test registers itself as the subscriber.
 */
package com.obletec.cmlearning;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.obletec.cmlearning.event.NetworkEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class CMLearningApplicationTest {
    private final List<NetworkEvent> events = new ArrayList<>();

    /**
     * EventBus finds this handler by its name and parameter type and calls it on the posting
     * thread. Each NetworkEvent is appended here for the size check.
     */
    public void onEvent(NetworkEvent event) {
        events.add(event);
    }

    @Test
    public void launchSetsContextAndTurnsConnectivityChangesIntoEvents() {
        assertSame(RuntimeEnvironment.getApplication(), CMLearningApplication.getContext());
        EventBus.getDefault().register(this);
        try {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // The broadcast is delivered through the main looper, so idling it runs the receiver
            // before the count is read. The finally block unregisters, so events from later tests
            // never land in this list.
            ShadowLooper.idleMainLooper();
            assertEquals(1, events.size());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }
}
