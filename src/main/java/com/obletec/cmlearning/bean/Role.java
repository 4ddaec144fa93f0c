package com.obletec.cmlearning.bean;

/**
 * member : 学员
 * guest : 游客（非学员）
 * master :老板
 */
public class Role {
    /**
     * Role values compared as strings; the class comment gives the meaning of each.
     */
    public static final String ROLE_MEMBER = "member";
    public static final String ROLE_GUEST = "guest";
    public static final String ROLE_MASTER = "master";
}
