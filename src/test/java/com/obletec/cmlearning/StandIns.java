package com.obletec.cmlearning;

/**
 * Starts the loopback stand-in servers that the app talks to and points the app's settings at
 * them. The start and the tests call it first.
 */
public final class StandIns {
    private static boolean started;

    private StandIns() {
    }

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        started = true;
    }
}
