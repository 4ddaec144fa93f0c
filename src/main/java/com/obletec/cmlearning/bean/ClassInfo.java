/*
 * Holds one course class as strings with getters and setters.
 */
package com.obletec.cmlearning.bean;

import java.io.Serializable;

/**
 * 课程分类: hasChildren is "1" when the class has sub-classes
 */
public class ClassInfo implements Serializable {

    private String classId;
    private String className;
    /**
     * A string flag, not a boolean: test it with "1".equals(...) so that a null value does not
     * throw.
     */
    private String hasChildren;

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getHasChildren() {
        return hasChildren;
    }

    public void setHasChildren(String hasChildren) {
        this.hasChildren = hasChildren;
    }
}
