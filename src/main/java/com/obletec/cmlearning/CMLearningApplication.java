/*
 * Sets up process-wide state at launch. The context is recorded as early as attachBaseContext so
 * getContext works before onCreate. onCreate then switches it to the application context and
 * starts image loading, the connectivity receiver, the statistics agent and the download service,
 * in that order. The TV box is plain static state that other code sets and reads; nothing here
 * clears it.
 */
package com.obletec.cmlearning;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.chinamobile.multiscreen.TVBox;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.obletec.cmlearning.util.NetworkReceiver;
import com.lansalix.filedownloader.download.DownLoadService;
import com.zendarel.uem.comm.AgentEngine;

/**
 * The application: holds the application context for the no-argument singletons and the TV box
 * that is connected now, and starts at launch what the app needs started.
 */
public class CMLearningApplication extends Application {
    private static Context sContext;
    /**
     * The box connected now; null until setTVBox is called.
     */
    private static TVBox sTVBox;

    public static Context getContext() {
        return sContext;
    }

    public static TVBox getTVBox() {
        return sTVBox;
    }

    public static void setTVBox(TVBox tvBox) {
        sTVBox = tvBox;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Recorded before onCreate so getContext does not return null during earlier callbacks;
        // onCreate replaces it with the application context.
        sContext = base;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        // Fresco must be initialized before any of its views are inflated, so it comes first.
        Fresco.initialize(this);
        // Connectivity changes reach the app only through a receiver registered at run time.
        registerReceiver(new NetworkReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // The usage-statistics agent: device info, open/close sessions and the page flow.
        AgentEngine.start(this, "YOUR_APP_KEY");
        // The lesson download queue runs in its own service.
        startService(new Intent(this, DownLoadService.class));
    }
}
