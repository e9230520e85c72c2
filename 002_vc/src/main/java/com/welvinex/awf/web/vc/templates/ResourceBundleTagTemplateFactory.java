/*
 * Serves templates backed by message bundles. Each configured basename becomes a template named
 * after its last path segment. A fragment is the bundle message whose key is the fragment key,
 * formatted by the inherited getFormattedMessage with the context's locale and model. The factory
 * registers itself in the servlet context under the shared template-factory key.
 */
package com.welvinex.awf.web.vc.templates;

import com.welvinex.awf.context.PropertiesFileSupport;

import jakarta.servlet.ServletContext;

import java.util.HashMap;
import java.util.Map;

import org.springframework.web.context.ServletContextAware;

public class ResourceBundleTagTemplateFactory extends PropertiesFileSupport implements TagTemplateFactory, ServletContextAware {

    public class ResourceBundleTemplate implements TagTemplate {

        private final String basename;

        public ResourceBundleTemplate(String basename) {
            this.basename = basename;
        }

        private String getMessage(String key, TemplateContext ctx) {
            return getFormattedMessage(key, basename, ctx.getLocale(), ctx.getModel());
        }

        @Override
        public String getFragment(String fragmentKey, TemplateContext ctx) {
            return getMessage(fragmentKey, ctx);
        }

    }

    private final Map<String, String> basenameMap = new HashMap<String, String>();

    @Override
    public void setServletContext(ServletContext servletContext) {
        servletContext.setAttribute("com.welvinex.awf.web.tags.vc.table.TagTemplateFactory", this);
    }

    @Override
    public void setBasenames(String[] basenames) {
        super.setBasenames(basenames);
        for (String basename : basenames) {
            String templateName = basename;
            // The name is the text after the last '/', or the whole basename when there is no
            // slash, so "templates/table" is stored under "table". A later basename with the same
            // last segment replaces the earlier entry.
            int lastSlash = basename.lastIndexOf("/");
            if (lastSlash != -1) {
                templateName = basename.substring(lastSlash + 1);
            }
            basenameMap.put(templateName, basename);
        }

        logger.info("Supported tag templates are {}", basenameMap.keySet());
    }

    @Override
    public TagTemplate getTemplateByName(String name) {

        // Unknown names give null, which lets DelegatingTagTemplateFactory move on to its next
        // factory. Each match gets a new template object.
        String basename = basenameMap.get(name);

        if (basename == null) {
            return null;
        }
        else {
            return new ResourceBundleTemplate(basename);
        }
    }

}
