package com.welvinex.awf.util;

import org.springframework.web.util.HtmlUtils;

public class EscapeUtils {

    private EscapeUtils() {}

    /**
     * Escapes HTML special characters. Null stays null.
     */
    public static String htmlEscape(String value) {
        return value == null ? null : HtmlUtils.htmlEscape(value);
    }
}
