/*
 * Describes one lesson: its id, name, numeric type code, order and purchase flags, neighbouring
 * lesson ids and attachments, plus optional live-cast and multimedia details. The type code drives
 * several derived answers: which player family applies, the error message shown when playback
 * fails, and the bracketed label shown before the name. Flags arrive as strings, and the boolean
 * helpers test them against "1".
 */
package com.obletec.cmlearning.bean;

import java.io.Serializable;
import java.util.List;

public class LessonInfo implements Serializable{
    public static final String LESSON_TYPE_LIVE = "1";
    public static final String LESSON_TYPE_VIDEO = "2";
    public static final String LESSON_TYPE_AUDIO = "3";
    public static final String LESSON_TYPE_DOCUMENT = "4";
    public static final String LESSON_TYPE_PPT = "5";
    public static final String LESSON_TYPE_FLASH = "6";
    public static final String LESSON_TYPE_RICHMEDIA = "7";
    public static final String LESSON_TYPE_EXAM = "8";

    /**
     * All are kept as strings as received; preLessonId and nextLessonId link to neighbouring
     * lessons, and attachCount is stored apart from attachList, so the two are not checked against
     * each other.
     */
    String lessonId,lessonName,lessonType,orderNum,isCharge,stage,isOrdered,isRecentRead,attachCount,preLessonId,nextLessonId;
    List<AttachInfo> attachList;
    WebcastInfo webcastInfo;
    MultimediaInfo multimediaInfo;

    /**
     * True for the live, video and audio codes ("1", "2", "3"); a null or unknown code gives
     * false.
     */
    public boolean isHuaweiLesson(){
        return LESSON_TYPE_AUDIO.equals(lessonType)||LESSON_TYPE_VIDEO.equals(lessonType)||LESSON_TYPE_LIVE.equals(lessonType);
    }

    /**
     * Only video ("2") counts; audio and live return false here even though isHuaweiLesson accepts
     * them.
     */
    public boolean isInnerFragmentPlayer(){
        return LESSON_TYPE_VIDEO.equals(lessonType);
    }

    public String getLessonId() {
        return lessonId;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    public String getLessonName() {
        return lessonName;
    }

    public void setLessonName(String lessonName) {
        this.lessonName = lessonName;
    }

    public String getLessonType() {
        return lessonType;
    }

    public void setLessonType(String lessonType) {
        this.lessonType = lessonType;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public String getIsCharge() {
        return isCharge;
    }

    /**
     * Only the exact string "1" means charged; null, "0" or any other value gives false. isOrdered
     * below follows the same rule.
     */
    public boolean isCharge(){
        return "1".equals(isCharge);
    }

    public void setIsCharge(String isCharge) {
        this.isCharge = isCharge;
    }

    public String getStage() {
        return stage;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }

    public String getIsOrdered() {
        return isOrdered;
    }

    public boolean isOrdered(){
        return "1".equals(isOrdered);
    }

    public void setIsOrdered(String isOrdered) {
        this.isOrdered = isOrdered;
    }

    public String getIsRecentRead() {
        return isRecentRead;
    }

    public void setIsRecentRead(String isRecentRead) {
        this.isRecentRead = isRecentRead;
    }

    public String getPreLessonId() {
        return preLessonId;
    }

    public void setPreLessonId(String preLessonId) {
        this.preLessonId = preLessonId;
    }

    public String getNextLessonId() {
        return nextLessonId;
    }

    public void setNextLessonId(String nextLessonId) {
        this.nextLessonId = nextLessonId;
    }

    public WebcastInfo getWebcastInfo() {
        return webcastInfo;
    }

    public void setWebcastInfo(WebcastInfo webcastInfo) {
        this.webcastInfo = webcastInfo;
    }

    public MultimediaInfo getMultimediaInfo() {
        return multimediaInfo;
    }

    public void setMultimediaInfo(MultimediaInfo multimediaInfo) {
        this.multimediaInfo = multimediaInfo;
    }

    public String getAttachCount() {
        return attachCount;
    }

    public void setAttachCount(String attachCount) {
        this.attachCount = attachCount;
    }

    public List<AttachInfo> getAttachList() {
        return attachList;
    }

    public void setAttachList(List<AttachInfo> attachList) {
        this.attachList = attachList;
    }

    /**
     * Picks an audio-specific or video-specific Chinese message for codes "3" and "2", and a
     * generic one for every other code, including null.
     */
    public String getErrorMsg(){
        return LESSON_TYPE_AUDIO.equals(lessonType)? "该音频无法播放":LESSON_TYPE_VIDEO.equals(lessonType)? "该视频无法播放":"该课程无法播放";
    }

    /**
     * Maps each of the eight type codes to its bracketed label; for example, "5" gives "[PPT]". An
     * unknown or null code yields a single space, so callers can prepend the result without a null
     * check.
     */
    public String getLessonTypeName(){
        return LESSON_TYPE_AUDIO.equals(lessonType) ? "[音频]" : LESSON_TYPE_VIDEO.equals(lessonType) ? "[视频]"
                : LESSON_TYPE_DOCUMENT.equals(lessonType) ? "[文档]" : LESSON_TYPE_EXAM.equals(lessonType) ? "[试卷]"
                : LESSON_TYPE_FLASH.equals(lessonType) ? "[Flash]" : LESSON_TYPE_LIVE.equals(lessonType) ? "[直播]"
                : LESSON_TYPE_RICHMEDIA.equals(lessonType) ? "[图文]" : LESSON_TYPE_PPT.equals(lessonType) ? "[PPT]" : " ";
    }
}
