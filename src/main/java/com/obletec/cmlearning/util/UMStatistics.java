/*
 * Defines the analytics event ids as string constants and sends them to the Umeng MobclickAgent.
 * Both onEvent overloads pass the application context from CMLearningApplication, so callers can
 * report an event from anywhere without holding a Context of their own. Callers are expected to
 * pass one of the constants above as eventID; the ids are plain strings, so a differently spelt id
 * passed directly is reported as a separate event.
 */
package com.obletec.cmlearning.util;

import com.obletec.cmlearning.CMLearningApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * 友盟统计工具类
 * @ClassName: UMStatistics
 */
public class UMStatistics {

    /** 启动闪屏：点击 */
    public static final String SCREEN_AD_CLICK = "screen_ad_click";

    /** 启动闪屏：跳过 */
    public static final String SCREEN_AD_SKIP = "screen_ad_skip";

    /** 搜索打开过滤器 */
    public static final String SEARCH_FILTER = "search_filter";

    /** 精品课程筛选页打开 单课 */
    public static final String COURSE_CLASS_FILTER = "course_class_filter";

    /** 精品课程筛选页选中单课 */
    public static final String COURSE_CLASS_CHANGE = "course_class_change";

    /** 收藏弹窗选择 */
    public static final String CHOOSE_FAVORITE_CLASS = "choose_favorite_class";

    /** 收藏弹窗跳过 */
    public static final String CHOOSE_FAVORITE_SKIP = "choose_favorite_skip";

    /** 登录入口：个人中心 */
    public static final String MINE_LOGIN = "mine_login";

    /** 登录入口：个人中心：头像 */
    public static final String MINE_AVATAR_LOGIN = "mine_avatar_login";

    /** 登录入口：个人中心：消息 */
    public static final String MINE_MESSAGE_LOGIN = "mine_message_login";

    /** 登录入口：个人中心：收藏 */
    public static final String MINE_FAVORITE_LOGIN = "mine_favorite_login";

    /** 登录入口：个人中心：自定义记录 */
    public static final String MINE_CUSTOM_RECORD_LOGIN = "mine_custom_record_login";

    /** 课程优惠信息试听 */
    public static final String COURSE_TRY = "course_try";

    /** 课程优惠信息参与 */
    public static final String COURSE_JOIN = "course_join";

    /** 课程优惠信息收藏 */
    public static final String COURSE_FAVORITE = "course_favorite";

    /** 课程优惠信息取消收藏 */
    public static final String COURSE_FAVORITE_CANCLE = "course_favorite_cancle";

    /** 课程详情分享 */
    public static final String COURSE_SHARE = "course_share";

    /** 课程笔记跳转 */
    public static final String COURSE_NOTE = "course_note";

    /** 课程问答跳转 */
    public static final String COURSE_ASK = "course_ask";

    /** 课程讨论跳转 */
    public static final String COURSE_DISCUSS = "course_discuss";

    /** 播放单课列表语音点击 */
    public static final String COURSE_LESSON_LEARN = "course_lesson_learn";

    /** 查看更多：上一节 */
    public static final String LESSON_PRE = "lesson_pre";

    /** 查看更多：下一节 */
    public static final String LESSON_NEXT = "lesson_next";

    /** 查看更多：更多 */
    public static final String LESSON_MORE = "lesson_more";

    /** 查看更多：更多：课件 */
    public static final String LESSON_MORE_MATERIALS = "lesson_more_materials";

    /** 查看更多：更多：笔记 */
    public static final String LESSON_MORE_NOTE = "lesson_more_note";

    /** 查看更多：更多：问答 */
    public static final String LESSON_MORE_ASK = "lesson_more_ask";

    /** 播放界面：播放/暂停 */
    public static final String LESSON_START = "lesson_start";

    /** 播放界面：完成 */
    public static final String LESSON_FINISH = "lesson_finish";

    /** 课程详情页：继续学习 */
    public static final String COURSE_GO_ON = "course_go_on";

    /**
     * Reports one occurrence of the event, e.g. onEvent(UMStatistics.COURSE_SHARE).
     */
    public static void onEvent(String eventID) {
        // The application context is used rather than an activity, so the call does not tie the
        // report to any screen's lifetime.
        MobclickAgent.onEvent(CMLearningApplication.getContext(), eventID);
    }

    /**
     * Same as the single-argument form but attaches label, letting one event id carry a sub-value
     * in the statistics.
     */
    public static void onEvent(String eventID, String label) {
        // The label is passed through unchanged, so callers decide its format.
        MobclickAgent.onEvent(CMLearningApplication.getContext(), eventID, label);
    }

}
