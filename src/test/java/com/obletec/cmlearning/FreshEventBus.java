/*
 * Resets the default EventBus's main-thread poster by reflection before each test's application
 * state is set up. It reads the bus's defaultInstance, then that bus's mainThreadPoster. It drains
 * the poster's pending queue without delivering anything and sets its handlerActive flag back to
 * false. The next main-thread post then schedules a new looper message of its own.
 */
package com.obletec.cmlearning;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import de.greenrobot.event.EventBus;

/**
 * Before each test (a Robolectric plug-in, listed in META-INF/services): between two tests
 * Robolectric drops the main looper's messages, among them the one by which EventBus delivers to
 * onEventMainThread, and its poster would wait for that message for ever, so that no later test
 * gets such an event. Each test starts as a new process would: no event of an earlier test pending.
 */
public class FreshEventBus implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            // With no default instance yet there is no poster to reset, so the plug-in does
            // nothing.
            if (bus.get(null) == null) {
                return;
            }
            Object poster = field(bus.get(null), "mainThreadPoster");
            // Draining and clearing the flag happen under the poster's monitor, so any code that
            // synchronizes on the poster sees both steps as one.
            synchronized (poster) {
                Object queue = field(poster, "queue");
                Method poll = queue.getClass().getDeclaredMethod("poll");
                poll.setAccessible(true);
                // poll is invoked until it returns null, which throws away every pending entry
                // undelivered.
                while (poll.invoke(queue) != null) {
                }
                Field active = poster.getClass().getDeclaredField("handlerActive");
                active.setAccessible(true);
                active.set(poster, false);
            }
        } catch (ReflectiveOperationException e) {
            // Any missing field or method fails the setup at once, instead of leaving the poster
            // as it was.
            throw new AssertionError(e);
        }
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
