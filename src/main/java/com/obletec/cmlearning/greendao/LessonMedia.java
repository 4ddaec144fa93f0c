/*
 * Describes one downloaded lesson media file as a greenDAO entity, holding the ids that tie it to
 * a lesson, where the file lives and came from, and its download progress. Besides plain
 * accessors, isFileExit checks that the file is still on disk and, when it is not, deletes this
 * row through the shared GreenDaoDBManager, so calling it can change the database.
 */
package com.obletec.cmlearning.greendao;

import org.greenrobot.greendao.annotation.Entity;

import java.io.File;
import java.io.Serializable;

@Entity
public class LessonMedia implements Serializable {
    /**
     * With an explicit serialVersionUID, Java serialization does not derive one from the class
     * shape, so edits to the class do not by themselves change it.
     */
    private static final long serialVersionUID = -1L;

    private long soFarBytes;
    private long totalBytes;
    private String lessonName;
    private String lessonId;
    private String contentId;
    private String quality;
    private String filePath;
    private String loadUrl;
    private boolean encrypt;

    /**
     * Returns whether filePath exists; if not, the row is deleted as a side effect. filePath must
     * be non-null, since new File(null) throws NullPointerException.
     */
    public boolean isFileExit() {
        File file = new File(filePath);
        boolean isFileExit = file.exists();
        if (!isFileExit) {
            // deleteLessonMedia also tries the file delete, which does nothing here because the
            // file is already absent.
            GreenDaoDBManager.getInstance().deleteLessonMedia(this);
        }
        return isFileExit;
    }

    public LessonMedia(String lessonId, String contentId, String quality, String filePath, String loadUrl, boolean encrypt, long soFarBytes, long totalBytes, String lessonName) {
        this.lessonId = lessonId;
        this.contentId = contentId;
        this.quality = quality;
        this.filePath = filePath;
        this.loadUrl = loadUrl;
        this.encrypt = encrypt;
        this.soFarBytes = soFarBytes;
        this.totalBytes = totalBytes;
        this.lessonName = lessonName;
    }

    /**
     * Leaves every field at its default (null, false, 0), so filePath must be set before
     * isFileExit is called.
     */
    public LessonMedia() {
    }


    public String getLessonId() {
        return lessonId;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getLoadUrl() {
        return loadUrl;
    }

    public void setLoadUrl(String loadUrl) {
        this.loadUrl = loadUrl;
    }

    public boolean getEncrypt() {
        return encrypt;
    }

    public void setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
    }

    public long getSoFarBytes() {
        return soFarBytes;
    }

    public void setSoFarBytes(long soFarBytes) {
        this.soFarBytes = soFarBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public String getLessonName() {
        return lessonName;
    }

    public void setLessonName(String lessonName) {
        this.lessonName = lessonName;
    }
}
