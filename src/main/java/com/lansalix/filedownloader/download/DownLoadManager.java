/*
 * Keeps the download tasks in an ordered map and mirrors each unfinished one as a row in a local
 * table. Work runs on a fixed pool of three threads, so any further task's work waits in the
 * pool's queue. Each DownLoader calls back into save, execute, finished and the notify methods.
 * Those calls post listener events to the main thread in order: the all-task listener first, then
 * the listener for that task. The maps are guarded by this object's lock, while table writes and
 * listener calls happen outside it.
 */
package com.lansalix.filedownloader.download;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.lansalix.filedownloader.download.dbcontrol.FileHelper;
import com.lansalix.filedownloader.download.dbcontrol.bean.SQLDownLoadInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The task queue: at most three downloads run at once, the others wait as pending. Unfinished
 * tasks are kept in a table ("downloads.db" in the default folder) and come back stopped after a
 * restart; a finished task leaves the table and the queue. Listeners are called on the main
 * thread.
 */
public class DownLoadManager {
    private static final int MAX_RUNNING = 3;

    /**
     * At most three submitted runnables run at once; any others wait in the executor's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(MAX_RUNNING);
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Insertion order is kept, so getAllTask lists tasks in the order they were restored or added.
     */
    private final Map<String, DownLoader> tasks = new LinkedHashMap<>();
    private final Map<String, DownLoadListener> singleTaskListeners = new HashMap<>();
    private final SQLiteDatabase db;
    private DownLoadListener allTaskListener;
    private boolean supportBreakpoint;

    /**
     * Package-private. Opening the table and loading its rows in the constructor means every
     * unfinished task is known, though not started, before anything else is called.
     */
    DownLoadManager() {
        db = SQLiteDatabase.openOrCreateDatabase(new File(FileHelper.getFileDefaultPath(), "downloads.db"), null);
        db.execSQL("CREATE TABLE IF NOT EXISTS task (id TEXT PRIMARY KEY, url TEXT, name TEXT, path TEXT, done INTEGER, size INTEGER)");
        Cursor c = db.rawQuery("SELECT id, url, name, path, done, size FROM task", null);
        while (c.moveToNext()) {
            // A restored task keeps its saved done and size values, so a resumed download can know
            // how far it got.
            SQLDownLoadInfo info = new SQLDownLoadInfo(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getLong(4), c.getLong(5));
            tasks.put(info.getTaskID(), new DownLoader(this, info));
        }
        c.close();
    }

    public void setSupportBreakpoint(boolean supportBreakpoint) {
        this.supportBreakpoint = supportBreakpoint;
    }

    boolean isSupportBreakpoint() {
        return supportBreakpoint;
    }

    public void setAllTaskListener(DownLoadListener listener) {
        allTaskListener = listener;
    }

    public void setSingleTaskListener(String taskID, DownLoadListener listener) {
        singleTaskListeners.put(taskID, listener);
    }

    /**
     * Adds a task and starts it. Returns -1, adding nothing, when the file is already there.
     */
    public long addTask(String taskID, String url, String fileName, String filePath) {
        // Only the final path is checked; a partly downloaded .tmp file does not count as
        // existing.
        if (new File(filePath).exists()) {
            return -1;
        }
        SQLDownLoadInfo info = new SQLDownLoadInfo(taskID, url, fileName, filePath, 0, 0);
        DownLoader downLoader = new DownLoader(this, info);
        DownLoader old;
        synchronized (this) {
            // A new task under an existing id replaces the old one in the map. The old one is
            // stopped outside the lock.
            old = tasks.put(taskID, downLoader);
        }
        if (old != null) {
            old.stop();
        }
        // The row is saved before the start, so the task is recorded in the table before any
        // progress is made. The return value is the row id from the insert, or -1 when the insert
        // fails or the task was replaced first.
        long row = save(info);
        downLoader.start();
        return row;
    }

    public synchronized DownLoader getDownloader(String taskID) {
        return tasks.get(taskID);
    }

    public synchronized TaskInfo getTaskInfo(String taskID) {
        DownLoader d = tasks.get(taskID);
        if (d == null) {
            return null;
        }
        SQLDownLoadInfo info = d.getSQLDownLoadInfo();
        // Returns a snapshot; later progress does not change this TaskInfo.
        return new TaskInfo(taskID, info.getFileName(), info.getFileSize(), info.getDownloadSize(), d.getStatus());
    }

    public synchronized ArrayList<TaskInfo> getAllTask() {
        ArrayList<TaskInfo> all = new ArrayList<>();
        for (String taskID : tasks.keySet()) {
            // getTaskInfo takes the same lock again, which is allowed because Java monitors are
            // reentrant.
            all.add(getTaskInfo(taskID));
        }
        return all;
    }

    public synchronized ArrayList<String> getAllTaskID() {
        // A copy, so callers can loop over it without holding the lock while tasks are added or
        // removed.
        return new ArrayList<>(tasks.keySet());
    }

    public boolean isTaskdownloading(String taskID) {
        DownLoader d = getDownloader(taskID);
        return d != null && d.isDownloading();
    }

    public void startTask(String taskID) {
        DownLoader d = getDownloader(taskID);
        if (d != null) {
            d.start();
        }
    }

    public void stopTask(String taskID) {
        DownLoader d = getDownloader(taskID);
        if (d != null) {
            d.stop();
        }
    }

    public void startAllTask() {
        // Loops over a copied id list, so tasks added or removed during the loop cannot disturb
        // it.
        for (String taskID : getAllTaskID()) {
            startTask(taskID);
        }
    }

    public void stopAllTask() {
        for (String taskID : getAllTaskID()) {
            stopTask(taskID);
        }
    }

    /** Stops the task and forgets it with what it had downloaded. */
    public void deleteTask(String taskID) {
        DownLoader d;
        synchronized (this) {
            d = tasks.remove(taskID);
            // The task's own listener is dropped too, so nothing more is reported to it.
            singleTaskListeners.remove(taskID);
        }
        if (d != null) {
            d.stop();
            db.delete("task", "id = ?", new String[]{taskID});
            // Only the partial file is removed; a file already at the final path is kept.
            new File(d.getSQLDownLoadInfo().getFilePath() + ".tmp").delete();
        }
    }

    long save(SQLDownLoadInfo info) {
        ContentValues values = new ContentValues();
        values.put("id", info.getTaskID());
        values.put("url", info.getUrl());
        values.put("name", info.getFileName());
        values.put("path", info.getFilePath());
        values.put("done", info.getDownloadSize());
        values.put("size", info.getFileSize());
        synchronized (this) {
            DownLoader d = tasks.get(info.getTaskID());
            // Writes only for the info object currently in the map. A late save from a deleted,
            // finished or replaced task returns -1 and cannot bring a row back.
            if (d == null || d.getSQLDownLoadInfo() != info) {
                return -1;
            }
            // Replace-on-conflict keyed by id lets each progress save overwrite the task's single
            // row.
            return db.insertWithOnConflict("task", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    Future<?> execute(Runnable runnable) {
        return executor.submit(runnable);
    }

    /**
     * A finished task leaves both the map and the table, so it is not restored after a restart.
     * SUCCESS is then reported.
     */
    void finished(DownLoader downLoader) {
        String taskID = downLoader.getTaskID();
        synchronized (this) {
            tasks.remove(taskID);
        }
        db.delete("task", "id = ?", new String[]{taskID});
        notify(downLoader.getSQLDownLoadInfo(), SUCCESS);
    }

    /**
     * Event codes passed to notify; every value not listed in its switch is reported as success.
     */
    private static final int PENDING = 0, START = 1, PROGRESS = 2, STOP = 3, ERROR = 4, SUCCESS = 5;

    void notifyPending(SQLDownLoadInfo info) {
        notify(info, PENDING);
    }

    void notifyStart(SQLDownLoadInfo info) {
        notify(info, START);
    }

    void notifyProgress(SQLDownLoadInfo info) {
        notify(info, PROGRESS);
    }

    void notifyStop(SQLDownLoadInfo info) {
        notify(info, STOP);
    }

    void notifyError(SQLDownLoadInfo info) {
        notify(info, ERROR);
    }

    private void notify(final SQLDownLoadInfo info, final int what) {
        // Posted to the main looper, so every listener call runs on the main thread in the order
        // the events were posted.
        handler.post(new Runnable() {
            @Override
            public void run() {
                DownLoadListener single;
                // Read under the lock because other threads change the map.
                synchronized (DownLoadManager.this) {
                    single = singleTaskListeners.get(info.getTaskID());
                }
                for (DownLoadListener l : new DownLoadListener[]{allTaskListener, single}) {
                    if (l == null) {
                        continue;
                    }
                    switch (what) {
                        case PENDING: l.onPending(info); break;
                        case START: l.onStart(info); break;
                        case PROGRESS: l.onProgress(info, supportBreakpoint); break;
                        // onStop always receives true as its second argument.
                        case STOP: l.onStop(info, true); break;
                        case ERROR: l.onError(info); break;
                        default: l.onSuccess(info); break;
                    }
                }
            }
        });
    }
}
