/*
 * Gathers the string values a tag template renders with, plus the locale read from Spring's
 * LocaleContextHolder when the context is created. Values are HTML-escaped when added unless added
 * raw, and String attributes in page scope can be copied in the same way. Callers get a read-only
 * view of the model, optionally after a tag counter kept in the model itself is increased.
 */
package com.welvinex.awf.web.vc.templates;

import com.welvinex.awf.util.EscapeUtils;

import jakarta.servlet.jsp.PageContext;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.util.Assert;

public class TemplateContext {

    private static final String TAG_UID_PARAM = "tagUID";
    private static final int TAG_UID_START_VALUE = 1;

    private final Map<String, String> model = new HashMap<String, String>();
    private final Locale locale;
    private final PageContext pageContext;

    public TemplateContext(PageContext pageContext) {
        Assert.notNull(pageContext, "'pageContext' must not be null");

        this.pageContext = pageContext;
        // Read once, so later changes to the thread's locale do not affect this context.
        this.locale = LocaleContextHolder.getLocale();

    }

    /**
     * The counter is stored as text under "tagUID" in the model: the first call that generates an
     * id stores "1" and the next stores "2". An attribute added under that name replaces the
     * counter and is parsed as the base for the next increase.
     */
    private void increaseAndAddTagUid() {
        String tagUid = model.get(TAG_UID_PARAM);
        int value = TAG_UID_START_VALUE;
        if (tagUid != null) {
            value = Integer.parseInt(tagUid);
            value++;
        }
        model.put(TAG_UID_PARAM, String.valueOf(value));
    }

    public Map<String, String> getModel() {
        return getModel(false);
    }

    /**
     * The returned map is an unmodifiable view, not a copy, so attributes added later still show
     * through it.
     */
    public Map<String, String> getModel(boolean generateUid) {
        if (generateUid) {
            increaseAndAddTagUid();
        }
        return Collections.unmodifiableMap(model);
    }

    public void addToModel(Map<String, String> attributes) {
        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            addAttribute(entry.getKey(), entry.getValue());
        }
    }

    public void addAttribute(String name, String value) {
        addAttribute(name, value, true);
    }

    public void addRawAttribute(String name, String value) {
        addAttribute(name, value, false);
    }

    /**
     * Escaping happens once, when the value is added. When htmlEscape is false the value is stored
     * as given.
     */
    protected void addAttribute(String name, String value, boolean htmlEscape) {
        String escapedValue = value;
        if (htmlEscape) {
            escapedValue = EscapeUtils.htmlEscape(value);
        }

        model.put(name, escapedValue);
    }

    public Locale getLocale() {
        return locale;
    }

    /**
     * Only String values are copied, each HTML-escaped. Other attribute types in page scope are
     * skipped, and an existing model entry with the same name is overwritten.
     */
    public void addPageScopeAttributes() {
        Enumeration<String> names = pageContext.getAttributeNamesInScope(PageContext.PAGE_SCOPE);

        while (names.hasMoreElements()) {
            String name = names.nextElement();
            Object attribute = pageContext.getAttribute(name);

            if (attribute instanceof String) {
                addAttribute(name, (String) attribute);
            }
        }
    }
}
