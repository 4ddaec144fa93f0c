/*
 * A mutable snapshot of one task for display. The id and file name are fixed at construction,
 * while the two sizes and the status are updated in place as progress arrives. The constructor is
 * package-private, so only the download package creates these.
 */
package com.lansalix.filedownloader.download;

/**
 * What a list of tasks shows of one task: its name, sizes and status (a DownLoader.TASK_* value).
 */
public class TaskInfo {
    private final String taskID;
    private final String fileName;
    private long fileSize;
    private long downFileSize;
    private int downloadStatus;

    TaskInfo(String taskID, String fileName, long fileSize, long downFileSize, int downloadStatus) {
        this.taskID = taskID;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.downFileSize = downFileSize;
        this.downloadStatus = downloadStatus;
    }

    public String getTaskID() {
        return taskID;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getDownFileSize() {
        return downFileSize;
    }

    public void setDownFileSize(long downFileSize) {
        this.downFileSize = downFileSize;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }
}
