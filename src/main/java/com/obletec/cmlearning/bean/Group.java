/*
 * Describes one group with its counts, tags and the asking user's role, plus the course and lesson
 * it may be tied to. Unlike most beans here it has a setter for every field, so a caller can build
 * or edit a group locally. Membership is worked out from role alone, on each call of isMember and
 * isMaster.
 */
package com.obletec.cmlearning.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 圈子. role is one of Role's values for the user who asks.
 */
public class Group implements Serializable {

    private long id;
    private String name;
    private String description;
    private String iconUrl;
    private int memberCount;
    private int topicCount;
    /**
     * Changing this changes isMember and isMaster at once, since both read it on every call and no
     * flag is cached.
     */
    private String role;
    private ArrayList<Tag> tags;
    private String contentId;
    private String lessonid;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public int getTopicCount() {
        return topicCount;
    }

    public void setTopicCount(int topicCount) {
        this.topicCount = topicCount;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public ArrayList<Tag> getTags() {
        return tags;
    }

    public void setTags(ArrayList<Tag> tags) {
        this.tags = tags;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getLessonid() {
        return lessonid;
    }

    public void setLessonid(String lessonid) {
        this.lessonid = lessonid;
    }

    /**
     * A master counts as a member too, so a master gets true here and from isMaster; a null or
     * unknown role gives false from both.
     */
    public boolean isMember() {
        return Role.ROLE_MEMBER.equals(role) || Role.ROLE_MASTER.equals(role);
    }

    public boolean isMaster() {
        return Role.ROLE_MASTER.equals(role);
    }
}
