/*
 * Stores the app's small settings and flags as key-value pairs: the signed-in user, the start-up
 * ad, network and playback choices, hints already shown and push tokens. Each getter and setter
 * fetches the preferences file again through the application context and touches one key, so no
 * state is cached here and the shared instance is only a common entry point. Setters use apply, so
 * a new value is readable at once while the disk write happens later. The default passed to each
 * getter decides what an unset key reads as.
 */
package com.obletec.cmlearning.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.obletec.cmlearning.CMLearningApplication;

/**
 * 偏好设置: the user, the start-up ad, switches, hints read and choices, kept in the
 * SharedPreferences file "cmlearning" of the application.
 */
public class CMPreferenceManager {

    /**
     * Renaming this or any key below makes values already stored unreadable, because existing
     * installs keep their data under the old names.
     */
    private static final String PREFERENCES_NAME = "cmlearning";
    private static final String KEY_MSISDN = "msisdn";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_VISITOR_USER_ID = "visitorUserId";
    private static final String KEY_START_UP_AD_PIC_URL = "startUpADPicUrl";
    private static final String KEY_START_UP_AD_LINK_URL = "startUpADLinkUrl";
    private static final String KEY_START_UP_AD_IS_CLICK = "startUpADIsClick";
    private static final String KEY_ALLOW_2G_VIDEO = "allow2GVideo";
    private static final String KEY_ALLOW_2G_VIDEO_DOWNLOAD = "allow2GVideoDownload";
    private static final String KEY_DEBUG_PLATFORM = "debugPlatform";
    private static final String KEY_LESSON_CATEGORY = "lessonCategory";
    private static final String KEY_GUESS_YOU_LIKE = "guessYouLike";
    private static final String KEY_IS_FIRST_ACTIVITED = "isFirstActivited";
    private static final String KEY_PLAYER_HINT_READ = "playerHintRead";
    private static final String KEY_CHOSEN_HINT_READ = "chosenHintRead";
    private static final String KEY_INTRODUCTION_READ = "introductionRead";
    private static final String KEY_MY_LESSON_SCAN_MODEL = "myLessonScanModel";
    private static final String KEY_VIDEO_RESOLUTION = "videoResolution";
    /**
     * Only a prefix: a user id is appended to it, so each user gets an entry of their own.
     */
    private static final String KEY_UPDATED_YOUMENG_TOKEN_ID = "updatedYoumengTokenId:";
    private static final String KEY_BIGGIE_GUIDE = "biggieGuide";
    private static final String KEY_PASSWORD = "password";

    /**
     * Holder class: the JVM creates the instance when getInstance first touches this class, so
     * creation is lazy and thread-safe without locks.
     */
    static class SingletonHolder {
        static CMPreferenceManager instance = new CMPreferenceManager();
    }

    public static CMPreferenceManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Depends on CMLearningApplication.getContext() on every call; the lookup is repeated rather
     * than kept in a field, and the platform hands back the same preferences object for the same
     * name, so repeating it costs little.
     */
    private SharedPreferences getPreferences() {
        return CMLearningApplication.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /** 当前用户的手机号 */
    public String getMsisdn() {
        // null when no user has been stored.
        return getPreferences().getString(KEY_MSISDN, null);
    }

    public void setMsisdn(String value) {
        // Stored as given with no check; apply returns before the value reaches disk.
        getPreferences().edit().putString(KEY_MSISDN, value).apply();
    }

    /** 当前用户的id */
    public String getUserId() {
        return getPreferences().getString(KEY_USER_ID, null);
    }

    public void setUserId(String value) {
        getPreferences().edit().putString(KEY_USER_ID, value).apply();
    }

    /** 游客id, from the "user-id" response header */
    public String getVisitorUserId() {
        // null until a visitor id has been stored.
        return getPreferences().getString(KEY_VISITOR_USER_ID, null);
    }

    public void setVisitorUserId(String value) {
        getPreferences().edit().putString(KEY_VISITOR_USER_ID, value).apply();
    }

    /** 启动广告图片 */
    public String getStartUpADPicUrl() {
        return getPreferences().getString(KEY_START_UP_AD_PIC_URL, null);
    }

    public void setStartUpADPicUrl(String value) {
        getPreferences().edit().putString(KEY_START_UP_AD_PIC_URL, value).apply();
    }

    /** 启动广告链接 */
    public String getStartUpADLinkUrl() {
        return getPreferences().getString(KEY_START_UP_AD_LINK_URL, null);
    }

    public void setStartUpADLinkUrl(String value) {
        getPreferences().edit().putString(KEY_START_UP_AD_LINK_URL, value).apply();
    }

    /** 启动广告被点击, to open its link on the home screen */
    public boolean getStartUpADIsClick() {
        // false when unset, so a fresh install treats the ad as not clicked.
        return getPreferences().getBoolean(KEY_START_UP_AD_IS_CLICK, false);
    }

    /**
     * Set on its own here; clearStartUpCache is the one place that clears it together with the
     * picture and the link.
     */
    public void setStartUpADIsClick(boolean value) {
        getPreferences().edit().putBoolean(KEY_START_UP_AD_IS_CLICK, value).apply();
    }

    /** 允许移动网络播放 */
    public boolean getAllow2GVideo() {
        // Defaults to false, so mobile-network playback stays off until the key is set to true.
        return getPreferences().getBoolean(KEY_ALLOW_2G_VIDEO, false);
    }

    public void setAllow2GVideo(boolean value) {
        getPreferences().edit().putBoolean(KEY_ALLOW_2G_VIDEO, value).apply();
    }

    /** 允许移动网络下载 */
    public boolean getAllow2GVideoDownload() {
        // Also false when unset, and kept apart from the playback switch so that each can be
        // allowed alone.
        return getPreferences().getBoolean(KEY_ALLOW_2G_VIDEO_DOWNLOAD, false);
    }

    public void setAllow2GVideoDownload(boolean value) {
        getPreferences().edit().putBoolean(KEY_ALLOW_2G_VIDEO_DOWNLOAD, value).apply();
    }

    /** 使用测试平台 */
    public boolean getDebugPlatform() {
        // false when unset.
        return getPreferences().getBoolean(KEY_DEBUG_PLATFORM, false);
    }

    public void setDebugPlatform(boolean value) {
        getPreferences().edit().putBoolean(KEY_DEBUG_PLATFORM, value).apply();
    }

    /** 选择的课程类别 */
    public String getLessonCategory() {
        return getPreferences().getString(KEY_LESSON_CATEGORY, null);
    }

    public void setLessonCategory(String value) {
        getPreferences().edit().putString(KEY_LESSON_CATEGORY, value).apply();
    }

    /** 感兴趣的类别 (catalog ids), null until chosen */
    public String getGuessYouLike() {
        return getPreferences().getString(KEY_GUESS_YOU_LIKE, null);
    }

    public void setGuessYouLike(String value) {
        getPreferences().edit().putString(KEY_GUESS_YOU_LIKE, value).apply();
    }

    /** 首次启动, until the first update check answered */
    public boolean getIsFirstActivited() {
        // Defaults to true, the only boolean here that starts true, so an unset key reads as a
        // first start.
        return getPreferences().getBoolean(KEY_IS_FIRST_ACTIVITED, true);
    }

    public void setIsFirstActivited(boolean value) {
        // After false is written, getIsFirstActivited stays false unless this setter is called
        // again with true.
        getPreferences().edit().putBoolean(KEY_IS_FIRST_ACTIVITED, value).apply();
    }

    /** 播放器提示已读 */
    public boolean getPlayerHintRead() {
        return getPreferences().getBoolean(KEY_PLAYER_HINT_READ, false);
    }

    public void setPlayerHintRead(boolean value) {
        getPreferences().edit().putBoolean(KEY_PLAYER_HINT_READ, value).apply();
    }

    /** 精选提示已读 */
    public boolean getChosenHintRead() {
        return getPreferences().getBoolean(KEY_CHOSEN_HINT_READ, false);
    }

    public void setChosenHintRead(boolean value) {
        getPreferences().edit().putBoolean(KEY_CHOSEN_HINT_READ, value).apply();
    }

    /** 引导页已读 */
    public boolean getIntroductionRead() {
        return getPreferences().getBoolean(KEY_INTRODUCTION_READ, false);
    }

    public void setIntroductionRead(boolean value) {
        getPreferences().edit().putBoolean(KEY_INTRODUCTION_READ, value).apply();
    }

    /** 我的课程浏览方式: "list" or "card" */
    public String getMyLessonScanModel() {
        // Defaults to "card" when nothing is stored; the value is not checked, so any string the
        // setter wrote comes back as it is.
        return getPreferences().getString(KEY_MY_LESSON_SCAN_MODEL, "card");
    }

    public void setMyLessonScanModel(String value) {
        getPreferences().edit().putString(KEY_MY_LESSON_SCAN_MODEL, value).apply();
    }

    /** 视频清晰度: "54" 流畅, "55" 标清, "56" 高清 */
    public String getVideoResolution() {
        // Defaults to "55" when unset; like the scan model, a stored value is not checked against
        // the three codes.
        return getPreferences().getString(KEY_VIDEO_RESOLUTION, "55");
    }

    public void setVideoResolution(String value) {
        getPreferences().edit().putString(KEY_VIDEO_RESOLUTION, value).apply();
    }

    /**
     * The push token last sent to the server for this user, or null.
     */
    public String getUpdatedYoumengTokenId(String userId) {
        // E.g. userId "42" reads the prefix followed by "42"; a null userId is joined as the text
        // "null", as with any null in Java string concatenation.
        return getPreferences().getString(KEY_UPDATED_YOUMENG_TOKEN_ID + userId, null);
    }

    /**
     * Writes under the same joined key as the getter, so the two must be given the same userId to
     * meet.
     */
    public void setUpdatedYoumengTokenId(String userId, String token) {
        getPreferences().edit().putString(KEY_UPDATED_YOUMENG_TOKEN_ID + userId, token).apply();
    }

    /** 大咖引导已读 */
    public boolean isBiggieGuide() {
        return getPreferences().getBoolean(KEY_BIGGIE_GUIDE, false);
    }

    public void setBiggieGuide(boolean value) {
        getPreferences().edit().putBoolean(KEY_BIGGIE_GUIDE, value).apply();
    }

    /**
     * 电视盒子连接密码; nothing in the app sets it, so it is "" unless stored otherwise.
     */
    public String getPassword() {
        return getPreferences().getString(KEY_PASSWORD, "");
    }

    /**
     * Forgets the start-up ad: its picture, its link and its click.
     */
    public void clearStartUpCache() {
        // Removes the three keys in one edit and one apply, so they go together; afterwards the
        // getters return their defaults: null, null and false.
        getPreferences().edit().remove(KEY_START_UP_AD_PIC_URL).remove(KEY_START_UP_AD_LINK_URL)
                .remove(KEY_START_UP_AD_IS_CLICK).apply();
    }
}
