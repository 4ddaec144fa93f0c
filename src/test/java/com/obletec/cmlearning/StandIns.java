package com.obletec.cmlearning;

import java.io.File;

import standin.LearningServer;
import standin.MediaRendererStandIn;
import standin.TVBoxStandIn;

/**
 * Starts the loopback stand-in servers that the app talks to and points the app's settings at
 * them. The start and the tests call it first.
 */
public final class StandIns {
    private static boolean started;
    /** The learning server's base URL. */
    public static String learningServer;
    /** a TV the casting control point finds (its native library searches txcore.ssdp) */
    public static MediaRendererStandIn tv;
    /** a TV box; the app reaches it at the address of its QR code */
    public static TVBoxStandIn tvBox;

    private StandIns() {
    }

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        started = true;
        // the learning server (CMRequestManager)
        learningServer = new LearningServer(new File("stubs/learning/catalogue.json")).start(0);
        // a TV and a TV box (casting)
        tv = new MediaRendererStandIn("客厅电视", "uuid:5f9ec1b3-ed59-4c2e-9d4e-0123456789ab");
        System.setProperty("txcore.ssdp", tv.getSsdpAddress());
        tvBox = new TVBoxStandIn(new File("stubs/tvbox/box.json"));
    }
}
