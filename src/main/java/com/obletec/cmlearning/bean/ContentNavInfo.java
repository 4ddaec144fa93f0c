/*
 * Serializable node of a course navigation tree. Each node carries an id, name, type (compared
 * with the chapter, lesson and unit constants), an order number and a lesson count, plus an
 * optional LessonInfo and a list of child nodes of the same type, so nesting can go to any depth.
 * hideChild is a separate boolean flag with its own getter and setter.
 */
package com.obletec.cmlearning.bean;

import java.io.Serializable;
import java.util.List;

public class ContentNavInfo implements Serializable
{

    /**
     * Defaults to false until setHideChild is called.
     */
    private boolean hideChild;

    String navId;
	String navName;
	String navType;
	String orderNum;
	String lessonNum;
	
	LessonInfo lessonInfo;
	/**
	 * Child nodes, which use this same class; the field is null until set, so callers must check
	 * before walking the tree.
	 */
	List<ContentNavInfo> navList;

	
	
	
	
	public boolean isHideChild() {
		return hideChild;
	}

	public void setHideChild(boolean hideChild) {
		this.hideChild = hideChild;
	}

	public String getNavId() {
		return navId;
	}

	public void setNavId(String navId) {
		this.navId = navId;
	}

	public String getNavName() {
		return navName;
	}

	public void setNavName(String navName) {
		this.navName = navName;
	}

	public String getNavType() {
		return navType;
	}

	public void setNavType(String navType) {
		this.navType = navType;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	
	
	public String getLessonNum() {
		return lessonNum;
	}

	public void setLessonNum(String lessonNum) {
		this.lessonNum = lessonNum;
	}

	

	public LessonInfo getLessonInfo() {
		return lessonInfo;
	}

	public void setLessonInfo(LessonInfo lessonInfo) {
		this.lessonInfo = lessonInfo;
	}

	public List<ContentNavInfo> getNavList() {
		return navList;
	}

	public void setNavList(List<ContentNavInfo> navList) {
		this.navList = navList;
	}

	/**
	 * Values expected in navType; a node's type is compared against these strings.
	 */
	public final static String NAV_TYPE_CHAPTER = "chapter";
	public final static String NAV_TYPE_LESSON = "lesson";
	public final static String NAV_TYPE_UNIT = "unit";
}
