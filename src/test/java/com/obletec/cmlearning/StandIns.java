package com.obletec.cmlearning;

import java.io.File;

import standin.LearningServer;

/**
 * Starts the loopback stand-in servers that the app talks to and points the app's settings at
 * them. The start and the tests call it first.
 */
public final class StandIns {
    private static boolean started;
    /** The learning server's base URL. */
    public static String learningServer;

    private StandIns() {
    }

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        started = true;
        // the learning server (CMRequestManager)
        learningServer = new LearningServer(new File("stubs/learning/catalogue.json")).start(0);
    }
}
