/*
 * Holds one circle category, an int id and a name, readable only through getters.
 */
package com.obletec.cmlearning.bean;

import java.io.Serializable;

/**
 * 圈子分类
 */
public class CircleCategoryInfo implements Serializable {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
