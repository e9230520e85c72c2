/*
 * Renders a named fragment using a TemplateContext's locale and model.
 */
package com.welvinex.awf.web.vc.templates;

public interface TagTemplate {

    public String getFragment(String fragmentKey, TemplateContext ctx);
}
