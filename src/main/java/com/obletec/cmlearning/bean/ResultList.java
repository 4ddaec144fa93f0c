/*
 * Holds one page of a list as L, with totalCount counting the items on all pages, so a caller can
 * tell whether more pages remain.
 */
package com.obletec.cmlearning.bean;

import java.io.Serializable;

/**
 * 分页列表: one page and the count of all items
 */
public class ResultList<L> implements Serializable {

    private L list;
    private int totalCount;

    public L getList() {
        return list;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
