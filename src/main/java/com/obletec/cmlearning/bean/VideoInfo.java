/*
 * Serializable holder for a single total-time string, with no accessors declared.
 */
package com.obletec.cmlearning.bean;

import java.io.Serializable;

public class VideoInfo implements Serializable {
    private String totalTime;//总时长
}
