/*
 * Makes sure the single DownLoadManager exists once the service starts. Any code reaches it
 * through the static getter, which is synchronized, so two threads racing on first use still get
 * the same manager.
 */
package com.lansalix.filedownloader.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the download queue in a started service, so downloads go on while no screen shows them.
 * The queue itself is one per process and is made on first use.
 */
public class DownLoadService extends Service {
    private static DownLoadManager downLoadManager;

    public static synchronized DownLoadManager getDownLoadManager() {
        if (downLoadManager == null) {
            downLoadManager = new DownLoadManager();
        }
        return downLoadManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        getDownLoadManager();
    }

    /**
     * Binding is refused by returning null, so the service can only be started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
