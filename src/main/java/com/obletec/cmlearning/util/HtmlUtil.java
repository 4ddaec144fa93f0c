/*
 * Decides whether text is HTML by finding any single tag in it.
 */
package com.obletec.cmlearning.util;

import java.util.regex.Pattern;

/**
 * Tells HTML content (e.g. a topic written in the rich editor) from plain text.
 */
public class HtmlUtil {
    /**
     * A tag name must follow < directly and start with a letter, so "a < b" or "<3" is not taken
     * for HTML.
     */
    private static final Pattern TAG = Pattern.compile("<(?:[a-zA-Z][a-zA-Z0-9]*(?:\\s[^<>]*)?/?|/[a-zA-Z][a-zA-Z0-9]*\\s*)>");

    /** True when text holds at least one HTML tag, such as {@code <p>} or {@code <img src="...">}. */
    public static boolean isHtml(String text) {
        return text != null && TAG.matcher(text).find();
    }
}
