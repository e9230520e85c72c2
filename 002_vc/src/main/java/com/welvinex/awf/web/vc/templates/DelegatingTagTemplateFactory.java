/*
 * Combines several TagTemplateFactory instances, asks them in list order and returns the first
 * template found. It registers itself under the servlet-context key the other shown factories also
 * use, so the factory registered last holds that attribute.
 */
package com.welvinex.awf.web.vc.templates;

import jakarta.servlet.ServletContext;

import java.util.List;

import org.springframework.web.context.ServletContextAware;

public class DelegatingTagTemplateFactory implements TagTemplateFactory, ServletContextAware {

    private List<TagTemplateFactory> factories;

    public void setFactories(List<TagTemplateFactory> factories) {
        this.factories = factories;
    }

    @Override
    public void setServletContext(ServletContext servletContext) {
        servletContext.setAttribute("com.welvinex.awf.web.tags.vc.table.TagTemplateFactory", this);
    }

    @Override
    public TagTemplate getTemplateByName(String name) {

        // factories must be set before lookup. A VelocityTagTemplateFactory in the list always
        // returns a template, so no factory after it is ever asked.
        for (TagTemplateFactory factory : factories) {
            TagTemplate template = factory.getTemplateByName(name);
            if (template != null) {
                return template;
            }
        }

        return null;
    }

}
