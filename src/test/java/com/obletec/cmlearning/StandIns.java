package com.obletec.cmlearning;

import com.obletec.cmlearning.constants.Constants;

import java.io.File;

import standin.LearningServer;
import standin.MediaRendererStandIn;
import standin.PayServer;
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
    /** the payment SDK's billing server */
    public static PayServer payServer;

    private StandIns() {
    }

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        started = true;
        // the learning server (CMRequestManager)
        learningServer = new LearningServer(new File("stubs/learning/catalogue.json"), 0).getBase();
        System.setProperty(Constants.SERVER_BASE_PROPERTY, learningServer);
        // a TV and a TV box (casting)
        tv = new MediaRendererStandIn("客厅电视", "uuid:5f9ec1b3-ed59-4c2e-9d4e-0123456789ab");
        System.setProperty("txcore.ssdp", tv.getSsdpAddress());
        tvBox = new TVBoxStandIn(new File("stubs/tvbox/box.json"));
        // the payment SDK's billing server (Constants.MIGU_PAY_URL)
        payServer = new PayServer(new File("stubs/pay/wallet.json"), 0);
        System.setProperty(Constants.PAY_SERVER_PROPERTY, payServer.getBase());
    }
}
