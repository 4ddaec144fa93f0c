/*
 * Formats timestamps for display: relative phrases for recent topic times, and fixed patterns for
 * webcast and announcement times.
 */
package com.obletec.cmlearning.util;

import com.obletec.cmlearning.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatUtil {

    public static final SimpleDateFormat mFormat1 = new SimpleDateFormat("yyyy-MM-dd");

    public static final SimpleDateFormat mFormat2 = new SimpleDateFormat("yyyyMMddHHmm");

    public static final SimpleDateFormat mFormat3 = new SimpleDateFormat("MM-dd");

    public static final SimpleDateFormat mFormat4 = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public static final SimpleDateFormat mFormat5 = new SimpleDateFormat("MM月dd");

    /**
     * Uses integer division on the elapsed milliseconds, so 90,000 ms gives "1" plus the
     * minutes-ago string. Anything under one second, including a source in the future, shows the
     * "now" string. From seven days on, the date is shown as yyyy-MM-dd.
     */
    public static String getTopicTime(final long source) {
        String time;
        long target = System.currentTimeMillis();

        long temp = target - source;

        if (temp < 1000) {
            time = UIUtils.getString(R.string.now);
        } else if (temp < 1000 * 60) {
            time = temp / 1000 + UIUtils.getString(R.string.seconds_ago);
        } else if (temp < 1000 * 60 * 60) {
            time = temp / (1000 * 60) + UIUtils.getString(R.string.minutes_ago);
        } else if (temp < 1000 * 60 * 60 * 24) {
            time = temp / (1000 * 60 * 60) + UIUtils.getString(R.string.hours_ago);
        } else if (temp < 1000 * 60 * 60 * 24 * 7) {
            time = temp / (1000 * 60 * 60 * 24) + UIUtils.getString(R.string.days_ago);
        } else {
            time = mFormat1.format(new Date(source));
        }

        return time;
    }


    /**
     * Expects twelve digits, year through minute with no separators, and throws ParseException
     * otherwise.
     */
    public static Date getWebcastTime(final String source) throws ParseException {
        return mFormat2.parse(source);
    }

    public static String getAnnouncementTime(final long second) {
        // The argument is in seconds. It is multiplied as a long, so large values do not overflow
        // int.
        return mFormat4.format(new Date(1000 * second));
    }
}
