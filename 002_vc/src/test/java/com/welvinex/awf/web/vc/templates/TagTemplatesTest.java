/*
 * Checks the tag template factories: a Velocity factory that reads templates from the classpath, a
 * resource-bundle factory, and a delegating factory that asks its factories in order and uses the
 * first match. Each setServletContext call registers that factory under one fixed servlet-context
 * attribute, so the factory set last replaces the earlier one. context() builds the shared
 * TemplateContext from page attributes, a model map and a raw attribute.
 */
package com.welvinex.awf.web.vc.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.welvinex.awf.web.vc.TagException;

import jakarta.servlet.jsp.PageContext;

import java.util.List;
import java.util.Map;

import org.apache.velocity.app.VelocityEngine;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;

class TagTemplatesTest {

    /**
     * The servlet-context key that setServletContext stores the factory under.
     */
    private static final String FACTORY_ATTRIBUTE = "com.welvinex.awf.web.tags.vc.table.TagTemplateFactory";

    private final MockServletContext servletContext = new MockServletContext();

    /**
     * The engine uses the classpath loader, so template names resolve against resources on the
     * test classpath.
     */
    private VelocityTagTemplateFactory velocityFactory() {
        VelocityEngine engine = new VelocityEngine();
        engine.setProperty("resource.loaders", "class");
        engine.setProperty("resource.loader.class.class", "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
        engine.init();
        VelocityTagTemplateFactory factory = new VelocityTagTemplateFactory();
        factory.setVelocityEngine(engine);
        factory.setServletContext(servletContext);
        return factory;
    }

    /**
     * The title holds angle brackets so that escaping can be checked, and the raw dynaAttrs string
     * is expected in the output exactly as given.
     */
    private TemplateContext context() {
        PageContext pageContext = new MockPageContext(servletContext);
        pageContext.setAttribute("title", "<Users>");
        pageContext.setAttribute("count", 3);
        TemplateContext ctx = new TemplateContext(pageContext);
        ctx.addPageScopeAttributes();
        ctx.addToModel(Map.of("id", "users"));
        ctx.addRawAttribute("dynaAttrs", " data-x=\"1\"");
        return ctx;
    }

    @Test
    void velocityFragmentsComeFromTheTemplateFolder() {
        TemplateContext ctx = context();
        // Two getModel(true) calls are made before rendering, and the expected header then shows
        // uid="2".
        ctx.getModel(true);
        ctx.getModel(true);
        TagTemplate table = velocityFactory().getTemplateByName("table");

        // $count stays literal in the expected output even though count is a page attribute.
        assertEquals("<table id=\"users\" data-x=\"1\" uid=\"2\" title=\"&lt;Users&gt;\">$count",
                table.getFragment("header", ctx).trim());
        // An empty footer fragment renders as an empty string, while the broken fragment makes
        // getFragment throw TagException.
        assertEquals("", table.getFragment("footer", ctx));
        assertThrows(TagException.class, () -> table.getFragment("broken", ctx));
        assertSame(table.getClass(), ((TagTemplateFactory) servletContext.getAttribute(FACTORY_ATTRIBUTE)).getTemplateByName("x").getClass());
    }

    @Test
    void resourceBundleTemplatesAreNamedAfterTheBasenameAndDelegationTakesTheFirstMatch() {
        ResourceBundleTagTemplateFactory bundleFactory = new ResourceBundleTagTemplateFactory();
        bundleFactory.setBasenames(new String[] {"templates/grid"});
        bundleFactory.setServletContext(servletContext);
        assertSame(bundleFactory, servletContext.getAttribute(FACTORY_ATTRIBUTE));
        // Templates are found by the last part of the basename, so the full basename path finds
        // nothing.
        assertNull(bundleFactory.getTemplateByName("templates/grid"));

        DelegatingTagTemplateFactory delegating = new DelegatingTagTemplateFactory();
        delegating.setFactories(List.of(bundleFactory, velocityFactory()));
        delegating.setServletContext(servletContext);
        assertSame(delegating, servletContext.getAttribute(FACTORY_ATTRIBUTE));

        // The bundle factory is first in the list and answers for grid, while table falls through
        // to the Velocity factory.
        assertEquals("<div id=\"users\" title=\"&lt;Users&gt;\">", delegating.getTemplateByName("grid").getFragment("header", context()));
        assertEquals(VelocityTagTemplate.class, delegating.getTemplateByName("table").getClass());
    }
}
