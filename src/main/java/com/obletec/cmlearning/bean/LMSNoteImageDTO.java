/*
 * Holds the address of one note image, read-only through getUrl.
 */
package com.obletec.cmlearning.bean;

import java.io.Serializable;

/**
 * 笔记图片
 */
public class LMSNoteImageDTO implements Serializable {

    private String url;

    public String getUrl() {
        return url;
    }
}
