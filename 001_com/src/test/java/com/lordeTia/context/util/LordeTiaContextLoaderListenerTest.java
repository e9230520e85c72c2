/*
 * Tests the listener that starts and stops the Spring web context. With a data dir in a system
 * property, start creates the data-dir files, the H2 mirror database and one c3p0 pool. Stop must
 * close the root context and any child context, drop the pools and deregister the JDBC drivers.
 * Without a data dir, start throws and binds no root context. The develop profile rewrites the
 * property to a folder under the classpath root. System properties are JVM-wide, so each test
 * clears them afterwards.
 */
package com.lordeTia.context.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lordeTia.TestApplication;
import com.lordeTia.dao.DataStorageDao;
import com.lordeTia.service.LordeTiaException;
import com.mchange.v2.c3p0.C3P0Registry;

import jakarta.servlet.ServletContextEvent;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.WebApplicationContext;

class LordeTiaContextLoaderListenerTest {

    private final LordeTiaContextLoaderListener listener = new LordeTiaContextLoaderListener();
    private final MockServletContext servletContext = TestApplication.servletContext();

    /**
     * Runs after every test so one test's data dir or profile never reaches the next test in the
     * same JVM.
     */
    @AfterEach
    void clearProperties() {
        System.clearProperty("lordeTia.dataDir");
        System.clearProperty("spring.profiles.active");
    }

    @Test
    void startsWithTheDataDirAndStopClosesEmbeddedContextsPoolsDriversAndTheContext(@TempDir Path dataDir) throws Exception {
        // Passed in URI form, for example file:/tmp/junit123/, rather than as a plain path.
        System.setProperty("lordeTia.dataDir", dataDir.toUri().toString());
        WebApplicationContext context = TestApplication.start(listener, servletContext);

        assertNotNull(context.getBean(DataStorageDao.class));
        assertTrue(Files.isRegularFile(dataDir.resolve("installation-id")));
        assertTrue(Files.isRegularFile(dataDir.resolve("mirrordb/mirror.mv.db")));
        assertEquals(1, C3P0Registry.getNumPooledDataSources());
        // A child context with the web context as parent, refreshed so it is active. The asserts
        // after stop show that the listener also closes contexts it did not create itself.
        GenericApplicationContext embedded = new GenericApplicationContext(context);
        embedded.refresh();

        stop();
        assertFalse(embedded.isActive());
        assertFalse(((ConfigurableApplicationContext) context).isActive());
        assertEquals(0, C3P0Registry.getNumPooledDataSources());
    }

    @Test
    void refusesToStartWithoutDataDir() {
        // Neither property is set here, so start must fail before it publishes the context
        // attribute.
        assertThrows(LordeTiaException.class, () -> listener.contextInitialized(new ServletContextEvent(servletContext)));
        assertNull(servletContext.getAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE));
    }

    @Test
    void developProfileUsesTheProjectFolderForData() throws Exception {
        System.setProperty("spring.profiles.active", Profile.DEVELOP);
        System.setProperty("lordeTia.dataDir", "classpath:");
        TestApplication.start(listener, servletContext);

        File expected = new File(new DefaultResourceLoader().getResource("classpath:").getFile(), "snow-mirror-data-dir");
        assertEquals("file:///" + expected.getAbsolutePath(), System.getProperty("lordeTia.dataDir"));
        assertTrue(new File(expected, "installation-id").isFile());
        stop();
    }

    private void stop() throws Exception {
        listener.contextDestroyed(new ServletContextEvent(servletContext));
        // contextDestroyed must leave no driver registered. H2 is then registered again so later
        // tests in the JVM can still open connections.
        assertFalse(DriverManager.getDrivers().hasMoreElements());
        DriverManager.registerDriver(new org.h2.Driver());
    }
}
