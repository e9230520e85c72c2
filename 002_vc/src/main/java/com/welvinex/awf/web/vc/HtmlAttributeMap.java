package com.welvinex.awf.web.vc;

import com.welvinex.awf.util.EscapeUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Extra HTML attributes of an element, kept in insertion order. toString renders them as
 * ` name="value"` pairs with escaped values, ready to follow the tag name.
 */
public class HtmlAttributeMap extends LinkedHashMap<String, Object> {

    @Override
    public String toString() {
        StringBuilder html = new StringBuilder();
        for (Map.Entry<String, Object> entry : entrySet()) {
            html.append(' ').append(entry.getKey()).append("=\"")
                    .append(EscapeUtils.htmlEscape(String.valueOf(entry.getValue()))).append('"');
        }
        return html.toString();
    }
}
