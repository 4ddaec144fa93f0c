// Stand-in for me.shenfan.updateapp.UpdateService (no registry serves it; written from the calls
// in HomeActivity and SettingActivity): a service that downloads the new APK from the URL that
// the version check names into the store folder under the given file name, reports the progress
// in a notification, and ends with a notification of success or failure that alerts as the flag
// says (Notification.DEFAULT_* bits, -1 for all of them; from Android 8 on, a flag other than 0
// puts it on an alerting channel).
package me.shenfan.updateapp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends Service {

    private static final String EXTRA_URL = "url";
    private static final String EXTRA_STORE_DIR = "store_dir";
    private static final String EXTRA_FILE_NAME = "file_name";
    private static final String EXTRA_SUCCESS_FLAG = "success_flag";
    private static final String EXTRA_ERROR_FLAG = "error_flag";
    private static final String CHANNEL_ID = "update";
    private static final String ALERT_CHANNEL_ID = "update_alert";

    public static class Builder {
        private final String downloadUrl;
        private String storeDir;
        private String fileName;
        private int downloadSuccessNotificationFlag;
        private int downloadErrorNotificationFlag;

        private Builder(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        public static Builder create(String downloadUrl) {
            return new Builder(downloadUrl);
        }

        public Builder setStoreDir(String storeDir) {
            this.storeDir = storeDir;
            return this;
        }

        public Builder setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder setDownloadSuccessNotificationFlag(int flag) {
            downloadSuccessNotificationFlag = flag;
            return this;
        }

        public Builder setDownloadErrorNotificationFlag(int flag) {
            downloadErrorNotificationFlag = flag;
            return this;
        }

        /** Starts the download in the service. */
        public Builder build(Context context) {
            Intent intent = new Intent(context, UpdateService.class);
            intent.putExtra(EXTRA_URL, downloadUrl);
            intent.putExtra(EXTRA_STORE_DIR, storeDir);
            intent.putExtra(EXTRA_FILE_NAME, fileName);
            intent.putExtra(EXTRA_SUCCESS_FLAG, downloadSuccessNotificationFlag);
            intent.putExtra(EXTRA_ERROR_FLAG, downloadErrorNotificationFlag);
            context.startService(intent);
            return this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(intent, startId);
                stopSelf(startId);
            }
        }, "UpdateService").start();
        return START_NOT_STICKY;
    }

    private void download(Intent intent, int startId) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getApplicationInfo().loadLabel(getPackageManager()), NotificationManager.IMPORTANCE_LOW));
            manager.createNotificationChannel(new NotificationChannel(ALERT_CHANNEL_ID,
                    getApplicationInfo().loadLabel(getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
        }
        String fileName = intent.getStringExtra(EXTRA_FILE_NAME);
        NotificationCompat.Builder notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(fileName)
                .setOnlyAlertOnce(true)
                .setProgress(100, 0, false);
        manager.notify(startId, notification.build());
        File file = new File(intent.getStringExtra(EXTRA_STORE_DIR), fileName);
        boolean success;
        try {
            save(intent.getStringExtra(EXTRA_URL), file, manager, notification, startId);
            success = true;
        } catch (IOException e) {
            file.delete();
            success = false;
        }
        int flag = intent.getIntExtra(success ? EXTRA_SUCCESS_FLAG : EXTRA_ERROR_FLAG, 0);
        notification.setProgress(0, 0, false)
                .setSmallIcon(success ? android.R.drawable.stat_sys_download_done : android.R.drawable.stat_notify_error)
                .setContentText(success ? file.getAbsolutePath() : "download failed")
                .setDefaults(flag)
                .setChannelId(flag != 0 ? ALERT_CHANNEL_ID : CHANNEL_ID)
                .setOngoing(false)
                .setAutoCancel(true);
        manager.notify(startId, notification.build());
    }

    /** Copies the answer of url into file, showing each whole per cent reached. */
    private void save(String url, File file, NotificationManager manager, NotificationCompat.Builder notification,
            int startId) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            long total = connection.getContentLength();
            file.getParentFile().mkdirs();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int shown = 0;
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent > shown) {
                        shown = percent;
                        manager.notify(startId, notification.setProgress(100, percent, false)
                                .setContentText(percent + "%").build());
                    }
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
