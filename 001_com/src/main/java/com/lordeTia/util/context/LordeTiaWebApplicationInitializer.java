package com.lordeTia.util.context;

import jakarta.servlet.ServletContext;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRegistration;

import org.springframework.web.WebApplicationInitializer;
import org.springframework.web.servlet.DispatcherServlet;

/**
 * Provides {@link DispatcherServlet} to a web context.
 * <p>Without the need of web.xml or other model.
 */
public class LordeTiaWebApplicationInitializer implements WebApplicationInitializer {
    @Override
    public void onStartup(ServletContext servletContext) throws ServletException {
        // Mapped to "/", the dispatcher becomes the default servlet for every path no other
        // servlet claims.
        ServletRegistration.Dynamic servlet = servletContext.addServlet("lordeTia", DispatcherServlet.class);
        // A positive value makes the container create the servlet at startup instead of on first
        // request.
        servlet.setLoadOnStartup(1);
        servlet.addMapping("/");
    }
}
