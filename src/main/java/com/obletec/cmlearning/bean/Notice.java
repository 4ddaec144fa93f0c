/*
 * Holds one message for the user: its type and description, text, link, the user who caused it and
 * when it was sent. The type parameter T lets the same class carry a target of whatever kind the
 * caller names where it uses the type. Every field is read-only, and the operator is kept as flat
 * strings rather than a User.
 */
package com.obletec.cmlearning.bean;

import java.io.Serializable;

/**
 * 消息: type is one of NoticeType's values; target is the topic or the comment concerned.
 */
public class Notice<T> implements Serializable {

    private long id;
    private String type;
    private String typeDesc;
    private String content;
    private String href;
    private T target;
    private String operatorId;
    private String operatorName;
    private String operatorIcon;
    private String operatorSexId;
    private long sendTime;

    public long getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTypeDesc() {
        return typeDesc;
    }

    public String getContent() {
        return content;
    }

    public String getHref() {
        return href;
    }

    public T getTarget() {
        return target;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public String getOperatorIcon() {
        return operatorIcon;
    }

    public String getOperatorSexId() {
        return operatorSexId;
    }

    public long getSendTime() {
        return sendTime;
    }
}
