/*
 * Holds one search keyword as a read-only name, with no other fields.
 */
package com.obletec.cmlearning.bean;

import java.io.Serializable;

/**
 * 热门搜索词
 */
public class HotKeywordInfo implements Serializable {

    private String name;

    public String getName() {
        return name;
    }
}
