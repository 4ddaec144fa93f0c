/*
 * Serializable course record filled from server JSON, either by Gson-style setters or by
 * parseFromLms for the LMS format. Besides plain fields, it derives values on read: logo paths
 * become absolute URLs by prefixing CMRequestManager.HUAWEI_SERVER, the author falls back to the
 * MCP short name, the study count falls back to ContentExtInfo, and the teacher is the first entry
 * of teacherList. Charge state is read from chargeFlag. parseFromLms converts yuan prices into the
 * fen-based fee strings that ContentExtInfo formats and compares.
 */
package com.obletec.cmlearning.bean;

import android.text.TextUtils;

import com.obletec.cmlearning.request.CMRequestManager;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class ContentInfo implements Serializable {

    private static final long serialVersionUID = -6638320906049613812L;

    /**
     * Possible chargeMode values; isChargeByContent compares CHARGE_MODE_CONTENT against
     * chargeFlag.
     */
    public final static String CHARGE_MODE_CONTENT = "1";
    public final static String CHARGE_MODE_LESSON = "2";

    /**
     * Possible contentType values, held as numeric strings.
     */
    public final static String CONTENT_TYPE_SYNTHETIC = "1";
    public final static String CONTENT_TYPE_MULTI = "2";
    public final static String CONTENT_TYPE_TESTS = "3";
    public final static String CONTENT_TYPE_VIDEO = "4";
    public final static String CONTENT_TYPE_LIVE = "5";
    public final static String CONTENT_TYPE_THIRD = "6";

    private String contentId;
    private String contentName;
    private String contentType;
    private String smallLogo;
    private String middleLogo;
    private String bigLogo;
    private String mcp;
    private String status;
    private String chargeFlag;
    private String mcpId;
    private String mcpShortName;
    private String author; // 可能是老师的名字
    private String rating;
    private String description;
    private String studyCount;
    private String chargeMode;
    private String editorRecommedMsg; // 编辑推荐语

    private ContentExtInfo contentExtInfo;

    private VideoInfo videoInfo;
    private WebcastInfo webcastInfo;
    private String goals;
    private String audience;

    private String learnProgress;
    private List<TeacherInfo> teacherList;

    /**
     * Starts as "0", so a record never given this field still reports a non-null status.
     */
    private String onLineType = "0"; // 在线状态

    public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public List<TeacherInfo> getTeacherList() {
		return teacherList;
	}

	public void setTeacherList(List<TeacherInfo> teacherList) {
		this.teacherList = teacherList;
	}
	/**
	 * Returns the first teacher, or null when the list is null or empty.
	 */
	public TeacherInfo getTeacherInfo() {
		TeacherInfo teacherInfo = null;
		if (teacherList != null && teacherList.size() > 0) {
			teacherInfo = teacherList.get(0);
		}
		return teacherInfo;
	}

	public String getOnLineType() {
        return onLineType;
    }

    public void setOnLineType(String onLineType) {
        this.onLineType = onLineType;
    }

    public String getAudience() {
        return audience;
    }

    public void setAudience(String audience) {
        this.audience = audience;
    }

    public String getGoals() {
        return goals;
    }

    public void setGoals(String goals) {
        this.goals = goals;
    }

    public String getLearnProgress() {
        return learnProgress;
    }

    public void setLearnProgress(String learnProgress) {
        this.learnProgress = learnProgress;
    }

    /**
     * True only when chargeFlag is exactly "1".
     */
    public boolean isCharge() {
        return "1".equals(chargeFlag);
    }

    /**
     * 判断当前课程是否是整课收费.
     */
    public boolean isChargeByContent() {
        // Compares chargeFlag, not chargeMode, against CHARGE_MODE_CONTENT ("1"), so it returns
        // the same value as isCharge.
        return CHARGE_MODE_CONTENT.equals(this.chargeFlag);
    }

    public String getChargeFlag() {
        return chargeFlag;
    }

    public void setChargeFlag(String chargeFlag) {
        this.chargeFlag = chargeFlag;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getContentName() {
        return contentName;
    }

    public void setContentName(String contentName) {
        this.contentName = contentName;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getSmallLogo() {
        return smallLogo;
    }

    public void setSmallLogo(String smallLogo) {
        this.smallLogo = smallLogo;
    }

    public String getSmallLogoUrl() {
        // Unlike the middle and big logos, the server prefix is always added here, even when the
        // stored value is already an absolute URL.
        return CMRequestManager.HUAWEI_SERVER + this.getSmallLogo();
    }

    public String getMiddleLogo() {
        return middleLogo;
    }

    public void setMiddleLogo(String middleLogo) {
        this.middleLogo = middleLogo;
    }

    public String getMiddleLogoUrl() {
        // Stored values starting with "http" are returned as they are; others get the server
        // prefix, e.g. "/img/a.png" becomes HUAWEI_SERVER + "/img/a.png". middleLogo must be
        // non-null.
        return (this.getMiddleLogo().startsWith("http")) ? this
                .getMiddleLogo() : CMRequestManager.HUAWEI_SERVER
                + this.getMiddleLogo();
    }

    public String getBigLogo() {
        return bigLogo;
    }

    public void setBigLogo(String bigLogo) {
        this.bigLogo = bigLogo;
    }

    public String getBigLogoUrl() {
        // Same rule as getMiddleLogoUrl, and bigLogo must likewise be non-null.
        return (this.getBigLogo().startsWith("http")) ? this.getBigLogo()
                : CMRequestManager.HUAWEI_SERVER + this.getBigLogo();
    }

    public String getMcpId() {
        return mcpId;
    }

    public void setMcpId(String mcpId) {
        this.mcpId = mcpId;
    }

    public String getAuthor() {
        // Falls back to the MCP short name only when author is null; an empty author string is
        // returned as it is.
        return (author == null) ? this.getMcpShortName() : author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getMcpShortName() {
        return mcpShortName;
    }

    public void setMcpShortName(String mcpShortName) {
        this.mcpShortName = mcpShortName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getChargeMode() {
        return chargeMode;
    }

    public void setChargeMode(String chargeMode) {
        this.chargeMode = chargeMode;
    }

    public String getStudyCount() {
        // Order of lookup: this record's own non-empty studyCount, then the ext info's count when
        // ext info exists, otherwise "0". The ext info's count may itself be null.
        String s;
        if (TextUtils.isEmpty(studyCount)) {
            s = "0";
            if (contentExtInfo != null) {
                s = contentExtInfo.getStudyCount();
            }
        } else {
            s = studyCount;
        }
        return s;
    }

    public void setStudyCount(String studyCount) {
        this.studyCount = studyCount;
    }

    public ContentExtInfo getContentExtInfo() {
        return contentExtInfo;
    }

    public void setContentExtInfo(ContentExtInfo contentExtInfo) {
        this.contentExtInfo = contentExtInfo;
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    public void setVideoInfo(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    public WebcastInfo getWebcastInfo() {
        return webcastInfo;
    }

    public void setWebcastInfo(WebcastInfo webcastInfo) {
        this.webcastInfo = webcastInfo;
    }

    /**
     * Maps the LMS JSON keys onto this record. optString yields an empty string for missing keys,
     * so absent fields become "" rather than null; author is never set here, so getAuthor returns
     * the "mcp" value.
     */
    public static ContentInfo parseFromLms(JSONObject jsonObject) {
        ContentInfo contentInfo = new ContentInfo();
        contentInfo.setContentId(jsonObject.optString("id"));
        contentInfo.setContentName(jsonObject.optString("title"));
        contentInfo.setBigLogo(jsonObject.optString("largePicture"));
        contentInfo.setMiddleLogo(jsonObject.optString("middlePicture"));
        contentInfo.setSmallLogo(jsonObject.optString("smallPicture"));
        contentInfo.setMcp(jsonObject.optString("mcp"));
        contentInfo.setStatus(jsonObject.optString("status"));
        contentInfo.setMcpId(jsonObject.optString("mcpId"));
        contentInfo.setRating(jsonObject.optString("rating"));
        // A missing "studentNum" stores "", which makes getStudyCount fall through to the ext info
        // built below; that ext info has no count set, so it yields null.
        contentInfo.setStudyCount(jsonObject.optString("studentNum"));

        contentInfo.setLearnProgress(jsonObject.optString("learnProgress"));
        // The "mcp" value fills both mcp and the short name used as the author fallback.
        contentInfo.setMcpShortName(jsonObject.optString("mcp"));
        contentInfo.setChargeFlag(jsonObject.optString("chargeFlag"));

        ContentExtInfo extInfo = new ContentExtInfo();
        double infoFee = 0.0, realFee = 0.0;
        // Both prices share one try block: if "price" fails to parse, both stay 0.0; if only
        // "originPrice" fails, infoFee keeps its parsed value and realFee stays 0.0.
        try {
            infoFee = Double.parseDouble(jsonObject.optString("price"));
            realFee = Double.parseDouble(jsonObject.optString("originPrice"));
        } catch (Exception e) {
        }
        // 价格以元返回，转换为分
        extInfo.setInfoFee(String.valueOf(infoFee * 100));
        extInfo.setRealFee(String.valueOf(realFee * 100));
        contentInfo.setContentExtInfo(extInfo);

        return contentInfo;
    }

    public String getMcp() {
        return mcp;
    }

    public void setMcp(String mcp) {
        this.mcp = mcp;
    }

    public String getEditorRecommedMsg() {
        return editorRecommedMsg;
    }

    public void setEditorRecommedMsg(String editorRecommedMsg) {
        this.editorRecommedMsg = editorRecommedMsg;
    }

}
