/*
 * Renders one fragment by loading a Velocity template file, whose path comes from the template
 * name and the fragment key, and merging it with a copy of the context model. A missing file gives
 * an empty string and a warning. Parse errors and other failures during loading or merging are
 * wrapped in TagException.
 */
package com.welvinex.awf.web.vc.templates;

import com.welvinex.awf.web.vc.TagException;

import java.io.StringWriter;
import java.util.HashMap;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public class VelocityTagTemplate implements TagTemplate {

    protected final Logger logger = LoggerFactory.getLogger(getClass());

    private static final String VM_FILE_EXTENSION = ".vm";

    private final String templateName;
    private final VelocityEngine velocityEngine;

    public VelocityTagTemplate(String templateName, VelocityEngine velocityEngine) {
        this.templateName = templateName;
        this.velocityEngine = velocityEngine;
    }

    @Override
    public String getFragment(String fragmentKey, TemplateContext ctx) {

        // The path is the name, a slash, the name again, the capitalized fragment key and ".vm".
        // Template "table" with fragment "header" loads "table/tableHeader.vm".
        StringBuilder velocityTemplateName = new StringBuilder();
        velocityTemplateName.append(templateName);
        velocityTemplateName.append("/");
        velocityTemplateName.append(templateName);
        velocityTemplateName.append(StringUtils.capitalize(fragmentKey));
        velocityTemplateName.append(VM_FILE_EXTENSION);

        Template template;

        try {
            template = velocityEngine.getTemplate(velocityTemplateName.toString());
        }
        catch (ResourceNotFoundException e) {
            // A missing fragment renders as nothing instead of failing the page.
            logger.warn("Unable to get template {}. Template not found? Using empty String instead", velocityTemplateName);
            return "";
        }
        catch (ParseErrorException e) {
            // Parse errors are not tolerated the way missing files are; they stop rendering, with
            // the template path in the message.
            throw new TagException("Error while getting template " + velocityTemplateName + ". Parsing error?", e);
        }
        catch (Exception e) {
            throw new TagException("Error while getting template " + velocityTemplateName + ".", e);
        }

        // The model view is unmodifiable, so it is copied into a HashMap. The Velocity context
        // gets its own writable storage, and template assignments leave the TemplateContext
        // unchanged.
        VelocityContext velocityContext = new VelocityContext(new HashMap<>(ctx.getModel()));

        StringWriter writer = new StringWriter();

        try {
            template.merge(velocityContext, writer);
        }
        catch (ResourceNotFoundException e) {
            throw new TagException("Error while rendering template " + velocityTemplateName + ". Template not found?", e);
        }
        catch (ParseErrorException e) {
            throw new TagException("Error while rendering template " + velocityTemplateName + ". Parsing error?", e);
        }
        catch (Exception e) {
            throw new TagException("Error while rendering template " + velocityTemplateName + ".", e);
        }

        return writer.toString();

    }

}
