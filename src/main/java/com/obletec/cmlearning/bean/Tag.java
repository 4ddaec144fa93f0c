/*
 * Holds the name of one group tag, read-only.
 */
package com.obletec.cmlearning.bean;

import java.io.Serializable;

/**
 * 圈子标签
 */
public class Tag implements Serializable {

    private String name;

    public String getName() {
        return name;
    }
}
