/*
 * Starts the application for integration tests and gives them its beans. context() starts it once,
 * on first use, after pointing lordeTia.dataDir at a fresh temporary folder, and keeps it in a
 * static field for later calls. entityManager, inTransaction and deleteAllData all go through
 * context(), so whichever runs first triggers startup.
 */
package com.lordeTia;

import com.lordeTia.context.util.LordeTiaContextLoaderListener;
import com.lordeTia.dao.DataStorageDao;

import jakarta.servlet.ServletContextEvent;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.List;

import jakarta.persistence.EntityManager;

import org.springframework.mock.web.MockServletContext;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Starts the web application as Tomcat does: the listener over src/main/webapp, with a data
 * directory of its own. One started application serves a whole test class.
 */
public final class TestApplication {

    private static WebApplicationContext context;

    private TestApplication() {}

    public static MockServletContext servletContext() {
        MockServletContext servletContext = new MockServletContext("file:src/main/webapp");
        servletContext.addInitParameter("applicationVersion", "test");
        return servletContext;
    }

    public static WebApplicationContext start(LordeTiaContextLoaderListener listener, MockServletContext servletContext) {
        // Calls the listener as a servlet container would; the next line then reads the root web
        // context from the servlet context and throws IllegalStateException if none was stored.
        listener.contextInitialized(new ServletContextEvent(servletContext));
        return WebApplicationContextUtils.getRequiredWebApplicationContext(servletContext);
    }

    public static synchronized WebApplicationContext context() {
        if (context == null) {
            try {
                // Set before startup so the initializers that read the data folder find it.
                System.setProperty("lordeTia.dataDir", Files.createTempDirectory("lordeTia-data").toString());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            context = start(new LordeTiaContextLoaderListener(), servletContext());
        }
        return context;
    }

    public static EntityManager entityManager() {
        return context().getBean(DataStorageDao.class).getEntityManager();
    }

    public static void inTransaction(Runnable work) {
        // Runs the work in one transaction, rolled back if it throws an unchecked exception.
        new TransactionTemplate(context().getBean(PlatformTransactionManager.class)).executeWithoutResult(status -> work.run());
    }

    public static void deleteAllData() {
        // Activity logs go first and data storage before synchronizations, since each refers to
        // rows deleted after it.
        inTransaction(() -> List.of("activityLog", "dataStorage", "synchronizationView", "synchronization", "tag")
                .forEach(entity -> entityManager().createQuery("DELETE FROM " + entity).executeUpdate()));
    }
}
