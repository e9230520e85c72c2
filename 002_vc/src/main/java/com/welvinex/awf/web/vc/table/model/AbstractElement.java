/*
 * Base for table model elements, holding an id, free-form HTML attributes and a space-separated
 * CSS class list. getHtmlAttributesAsString leaves the markup to HtmlAttributeMap's own toString.
 */
package com.welvinex.awf.web.vc.table.model;

import com.welvinex.awf.web.vc.HtmlAttributeMap;

import java.util.Map;

public abstract class AbstractElement {

    private String id;
    private final HtmlAttributeMap htmlAttributes = new HtmlAttributeMap();

    private final StringBuilder cssClass = new StringBuilder();

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void addHtmlAttributes(Map<String, Object> newAttributes) {
        htmlAttributes.putAll(newAttributes);
    }

    public void addHtmlAttribute(String name, Object value) {
        htmlAttributes.put(name, value);
    }

    public String getHtmlAttributesAsString() {
        return htmlAttributes.toString();
    }

    /**
     * A space is added only before the second and later classes, so adding "odd" and then "active"
     * gives "odd active" with no leading blank. Duplicates are kept.
     */
    public void addCssClass(String newClass) {
        if (!cssClass.isEmpty()) {
            cssClass.append(" ");
        }
        cssClass.append(newClass);
    }

    public String getCssClass() {
        return cssClass.toString();
    }


}
