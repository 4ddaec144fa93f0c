/*
 * Carries one task's row between the task table and the downloader. The id, file name and target
 * path are fixed, while the URL and both sizes have setters.
 */
package com.lansalix.filedownloader.download.dbcontrol.bean;

/**
 * One download task as the task table stores it: where it comes from, where it goes and how much
 * of it has arrived.
 */
public class SQLDownLoadInfo {
    private String taskID;
    private String url;
    private String filePath;
    private String fileName;
    /**
     * Bytes written so far, counted from the start of the file; DownLoader sets it to the resume
     * point and adds each chunk.
     */
    private long downloadSize;
    /**
     * Total bytes; DownLoader sets -1 when the server sends no length, and the received count once
     * the file is complete.
     */
    private long fileSize;

    /**
     * fileName comes before filePath here, unlike the field order, so callers must not swap the
     * two strings.
     */
    public SQLDownLoadInfo(String taskID, String url, String fileName, String filePath, long downloadSize, long fileSize) {
        this.taskID = taskID;
        this.url = url;
        this.fileName = fileName;
        this.filePath = filePath;
        this.downloadSize = downloadSize;
        this.fileSize = fileSize;
    }

    public String getTaskID() {
        return taskID;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }
}
