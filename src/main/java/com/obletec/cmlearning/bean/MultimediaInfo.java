/*
 * Holds the length of an audio or video item as text and turns it into a clock string for display.
 */
package com.obletec.cmlearning.bean;

import java.io.Serializable;

/**
 * 音视频信息: mediaTime is the length in seconds
 */
public class MultimediaInfo implements Serializable {

    private String mediaTime;

    public String getMediaTime() {
        return mediaTime;
    }

    /**
     * The length as "mm:ss", or "h:mm:ss" from an hour on; "" when unknown.
     */
    public String getFormattedMediaTime() {
        long seconds;
        try {
            // Parsing as double accepts fractions and the cast drops them: "125.9" gives 125
            // seconds, shown as "02:05", and 3725 gives "1:02:05"; null or non-numeric text throws
            // and ends in "".
            seconds = (long) Double.parseDouble(mediaTime);
        } catch (Exception e) {
            return "";
        }
        if (seconds >= 3600) {
            return String.format("%d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
        }
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }
}
