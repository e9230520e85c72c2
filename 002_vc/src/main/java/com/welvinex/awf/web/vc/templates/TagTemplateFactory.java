/*
 * Resolves a template name to a TagTemplate, or null if the implementation doesn't know the name.
 */
package com.welvinex.awf.web.vc.templates;

public interface TagTemplateFactory {

    public TagTemplate getTemplateByName(String name);

}
