/*
 * Builds Velocity-backed templates from one shared engine and registers itself in the servlet
 * context under the common template-factory key.
 */
package com.welvinex.awf.web.vc.templates;

import jakarta.servlet.ServletContext;

import org.apache.velocity.app.VelocityEngine;
import org.springframework.web.context.ServletContextAware;

public class VelocityTagTemplateFactory implements TagTemplateFactory, ServletContextAware {

    private VelocityEngine velocityEngine;
    
    public void setVelocityEngine(VelocityEngine velocityEngine) {
        this.velocityEngine = velocityEngine;
    }

    @Override
    public void setServletContext(ServletContext servletContext) {
        servletContext.setAttribute("com.welvinex.awf.web.tags.vc.table.TagTemplateFactory", this);
    }

    @Override
    public TagTemplate getTemplateByName(String name) {
        // Never returns null, because any name is accepted. A missing file only shows up at render
        // time, as an empty fragment.
        return new VelocityTagTemplate(name, velocityEngine);
    }
}
