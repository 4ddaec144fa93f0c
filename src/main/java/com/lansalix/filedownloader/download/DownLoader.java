/*
 * Moves one task through pending, running, and then stopped, failed or finished. start() queues
 * download() on the manager's executor, the worker reports each step back through the manager's
 * notify methods, and stop() either cancels a queued run or sets a flag that the read loop checks.
 * The flags downloading, running and stopRequested change under this object's lock, so stop() and
 * the worker agree on which of them reports the stop.
 */
package com.lansalix.filedownloader.download;

import com.lansalix.filedownloader.download.dbcontrol.bean.SQLDownLoadInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Future;

/**
 * Downloads one task over HTTP into "<filePath>.tmp" and renames it to the file path when done.
 * With breakpoint support a restart asks only for the bytes after what the file already holds
 * (a Range request); a server that answers the whole file again makes it start over.
 */
public class DownLoader {
    /**
     * Values of status, also shown in TaskInfo; TASK_PROGESS is set only once the first progress
     * report goes out.
     */
    public static final int TASK_START = 0;
    public static final int TASK_STOP = 1;
    public static final int TASK_ERROR = 2;
    public static final int TASK_PENDING = 3;
    public static final int TASK_PROGESS = 4;

    private final DownLoadManager manager;
    private final SQLDownLoadInfo info;
    /** Queued or running. */
    private volatile boolean downloading;
    /**
     * Set by stop() and read by the worker after each chunk; start() clears it.
     */
    private volatile boolean stopRequested;
    /**
     * True only while download() is past its first check, guarded by this object's lock, so stop()
     * can tell a queued run from a running one.
     */
    private boolean running;
    private volatile int status = TASK_STOP;
    /**
     * Handle of the queued run returned by manager.execute; stop() uses it to cancel a run that
     * has not begun.
     */
    private Future<?> future;

    DownLoader(DownLoadManager manager, SQLDownLoadInfo info) {
        this.manager = manager;
        this.info = info;
    }

    public String getTaskID() {
        return info.getTaskID();
    }

    public SQLDownLoadInfo getSQLDownLoadInfo() {
        return info;
    }

    public boolean isDownloading() {
        return downloading;
    }

    int getStatus() {
        return status;
    }

    public void saveDownloadInfo() {
        manager.save(info);
    }

    /** Queues the task; it runs when the manager has a free slot. */
    public synchronized void start() {
        // A second start while queued or running does nothing, so a task never has two workers.
        if (downloading) {
            return;
        }
        downloading = true;
        stopRequested = false;
        status = TASK_PENDING;
        // Pending is announced before the run is queued, so listeners never see the start event
        // first.
        manager.notifyPending(info);
        future = manager.execute(new Runnable() {
            @Override
            public void run() {
                download();
            }
        });
    }

    public synchronized void stop() {
        if (!downloading) {
            return;
        }
        stopRequested = true;
        // A task still waiting in the queue stops here; a running one stops at its next read.
        if (!running) {
            // cancel(false) does not interrupt. If the executor hands over the run anyway, the
            // worker meets stopRequested under the lock and returns without reporting, so the
            // finishStopped() call here is the only stop report.
            future.cancel(false);
            finishStopped();
        }
    }

    /**
     * Saves the size so far and reports the stop; called by stop() for a queued task or by the
     * worker once its read loop ends.
     */
    private synchronized void finishStopped() {
        running = false;
        downloading = false;
        status = TASK_STOP;
        saveDownloadInfo();
        manager.notifyStop(info);
    }

    private void download() {
        // The check and the switch to running share the lock with stop(), so exactly one of them
        // reports the stop.
        synchronized (this) {
            if (stopRequested) {
                return;
            }
            running = true;
            status = TASK_START;
        }
        manager.notifyStart(info);
        File part = new File(info.getFilePath() + ".tmp");
        // Resume point is the length of the partial file: 1048576 bytes on disk sends "Range:
        // bytes=1048576-". Without breakpoint support or a partial file it is 0.
        long from = manager.isSupportBreakpoint() && part.exists() ? part.length() : 0;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(info.getUrl()).openConnection();
            if (from > 0) {
                connection.setRequestProperty("Range", "bytes=" + from + "-");
            }
            int code = connection.getResponseCode();
            // A 200 means the whole body comes again, so writing restarts at byte 0; a 206 keeps
            // from; anything else takes the error path.
            if (code == HttpURLConnection.HTTP_OK) {
                from = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code);
            }
            long length = connection.getContentLengthLong();
            // Total is resume point plus body length, e.g. 1000 + 4000 = 5000; an unknown length
            // (-1) stays -1.
            info.setFileSize(length < 0 ? -1 : from + length);
            info.setDownloadSize(from);
            part.getParentFile().mkdirs();
            RandomAccessFile out = new RandomAccessFile(part, "rw");
            InputStream in = connection.getInputStream();
            try {
                // Truncating to from drops any bytes past the resume point, which matters when a
                // 200 has reset from to 0.
                out.setLength(from);
                out.seek(from);
                byte[] buffer = new byte[16 * 1024];
                long lastReport = 0;
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    // Each chunk is counted before the stop check, so the saved size always
                    // matches the bytes written.
                    info.setDownloadSize(info.getDownloadSize() + n);
                    if (stopRequested) {
                        break;
                    }
                    // Reports at most every 200 ms; lastReport starts at 0, so the first chunk
                    // always reports.
                    if (System.currentTimeMillis() - lastReport > 200) {
                        lastReport = System.currentTimeMillis();
                        status = TASK_PROGESS;
                        manager.notifyProgress(info);
                    }
                }
            } finally {
                in.close();
                out.close();
            }
            // A stopped task keeps its .tmp file, so the next start can resume from its length.
            if (stopRequested) {
                finishStopped();
                return;
            }
            // renameTo signals failure by returning false, so it is turned into an IOException to
            // reach the error path.
            if (!part.renameTo(new File(info.getFilePath()))) {
                throw new IOException("cannot move " + part);
            }
            // The size becomes the bytes actually received, which also fills it in when the server
            // gave no length.
            info.setFileSize(info.getDownloadSize());
            synchronized (this) {
                running = false;
                downloading = false;
            }
            manager.finished(this);
        } catch (IOException e) {
            synchronized (this) {
                running = false;
                downloading = false;
                status = TASK_ERROR;
            }
            saveDownloadInfo();
            manager.notifyError(info);
        } finally {
            // Runs on every path, including the early return after a stop.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
