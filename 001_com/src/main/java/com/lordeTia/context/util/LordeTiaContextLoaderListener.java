/*
 * Prepares JVM properties, the data directory and early modules before the Spring web context
 * starts, then tears that context down in a fixed order when the servlet container stops it.
 * Startup ends by building the Spring context inside a run-as-background-user callback, after
 * installation id and module initializers have run. Shutdown first starts an async watchdog that
 * shares an AtomicBoolean with the shutdown thread. It then runs isolated cleanup tasks and closes
 * the Spring context. If closing takes longer than the configured timeout, the watchdog ends the
 * JVM.
 */
package com.lordeTia.context.util;

import com.mchange.v2.c3p0.C3P0Registry;
import com.mchange.v2.c3p0.PooledDataSource;
import com.lordeTia.context.util.module.SnowflakeInit;
import com.lordeTia.database.c3p0.C3P0PropertiesInitializer;
import com.lordeTia.mirrordb.system.init.MirrorDbBeforeContextLoadedInitializer;
import com.lordeTia.restart.EmbeddedContextsShutdowner;
import com.lordeTia.security.runas.RunAsBackgroundUserCallback;
import com.lordeTia.service.LordeTiaException;
import com.lordeTia.system.installation.InstallationId;
import com.lordeTia.util.FileSystemUtils;
import com.lordeTia.util.LogoLogger;
import com.lordeTia.util.xml.JaxpProperties;

import jakarta.servlet.ServletContextEvent;

import java.io.File;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.core.io.Resource;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.WebApplicationContext;

public class LordeTiaContextLoaderListener extends ContextLoaderListener {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    @Override
    public void contextInitialized(final ServletContextEvent event) {
        try{
            final String applicationVersion = event.getServletContext().getInitParameter("applicationVersion");
            new LogoLogger().logLogo(applicationVersion);
        } catch (Exception e){
            logger.info("Failed to print LordeTia logo.", e);
        }

        // Only set when absent, so a value passed on the command line wins.
        if(System.getProperty("spring.jndi.ignore") == null){
            System.setProperty("spring.jndi.ignore", "true");
        }

        JaxpProperties.increaseDefaultLimits();
        new SnowflakeInit().initJdbc();

        try {
            if(Profile.isDevActive()){
                String dataDir = System.getProperty("lordeTia.dataDir", "");
                // In the dev profile the value "classpath:" means the data directory should be
                // derived from where the compiled classes live.
                if(dataDir.equals("classpath:")){
                    final Resource appRoot = new DefaultResourceLoader().getResource("classpath:");
                    String artifactsDir = appRoot.getFile().getAbsolutePath();
                    // Strips the exploded-artifact suffix, e.g.
                    // "/proj/out/artifacts/app/WEB-INF/classes" becomes "/proj/out/", so the data
                    // directory sits beside the build output.
                    artifactsDir = artifactsDir.replaceAll("artifacts[/\\\\][^/\\\\]*[/\\\\]WEB-INF[/\\\\]classes[/\\\\]*", "");
                    artifactsDir = artifactsDir.replaceAll("snowMirror[/\\\\]+WEB-INF[/\\\\]+classes[/\\\\]*", "");

                    final File dataDirFile = new File(artifactsDir, "snow-mirror-data-dir");
                    logger.info("'Develop' profile is active. Using '{}' as data directory.", dataDirFile.getAbsolutePath());
                    FileSystemUtils.createDirIfDoesNotExist(dataDirFile);
                    // Rewritten as a file URL so the check below and later readers see a concrete
                    // path instead of "classpath:".
                    System.setProperty("lordeTia.dataDir", "file:///" + dataDirFile.getAbsolutePath());

                    String h2Version = DevH2Utils.extractH2Version(artifactsDir);

                    // Locates the H2 jar of the extracted version in the user's local Maven
                    // repository; it is unpacked into both class directories so the driver classes
                    // are on the classpath.
                    final File h2InM2 = new File(FileUtils.getUserDirectory() + "\\.m2\\repository\\com\\h2database\\h2\\" + h2Version +"\\h2" + "-" +h2Version + ".jar");
                    DevH2Utils.unzip(h2InM2.getAbsolutePath(), artifactsDir + "/classes");
                    DevH2Utils.unzip(h2InM2.getAbsolutePath(), appRoot.getFile().getAbsolutePath());
                }
            }
        } catch (Exception e){
            logger.warn("Failed to set 'lordeTia.dataDir' for 'develop' profile.", e);
        }

        final String dataDir = System.getProperty("lordeTia.dataDir", "");
        if(dataDir == null || dataDir.isEmpty()){
            logger.error("!!!Failed to start LordeTia.!!!");
            logger.error("Property 'lordeTia.dataDir' is not defined.\n" +
                     "!!! Have you started LordeTia correctly?\n" +
                     "!!! On Windows, start LordeTia from Windows Services dialog.\n" +
                     "!!! On Linux, stop service using 'shutdown.sh' and start LordeTia using 'run.sh'. Do not use 'bin/startup.sh' and 'bin/shutdown.sh'.");
            throw new LordeTiaException("Failed to StartLordeTia. Property 'lordeTia.dataDir' is not defined.");
        }

        // Installation id and modules are set up before the Spring context exists, so its beans
        // start with them already initialized.
        InstallationId.init();
        initModules();

        new RunAsBackgroundUserCallback().run(
                () -> super.contextInitialized(event)
        );
    }

    private void initModules(){
        new MirrorDbBeforeContextLoadedInitializer().init();

        C3P0PropertiesInitializer.init();
    }

    @Override
    public void contextDestroyed(ServletContextEvent event) {
        ConsoleLog.log("Stopping LordeTia application context.");

        // Captured before super.contextDestroyed closes the context; it may be null if startup
        // never produced one.
        final WebApplicationContext ctx = getCurrentWebApplicationContext();
        final int stopTimeoutInSeconds = stopTimeoutInSeconds(ctx);

        final AtomicBoolean contextStopped = new AtomicBoolean(false);

        // Started before any cleanup so that a hang in any later step is still bounded by the
        // timeout.
        final CompletableFuture<?> exitMonitoringTask = startThreadToMonitorSpringContextShutdown(contextStopped, stopTimeoutInSeconds);

        // Each step runs through runCleanupTask, so one failing step does not skip the rest.
        runCleanupTask(() -> closeEmbeddedContexts(ctx), "Close embedded contexts.");

        runCleanupTask(this::deregisterJdbcDrivers, "Deregister JDBC drivers.");

        runCleanupTask(this::deregisterC3P0, "Deregister C3P0.");

        super.contextDestroyed(event);

        // Ends the watchdog loop; if super.contextDestroyed never returns, this line is never
        // reached and the watchdog exits the JVM instead.
        contextStopped.set(true);

        waitForTaskToFinish(exitMonitoringTask);
    }

    private void closeEmbeddedContexts(WebApplicationContext ctx) {
        if(ctx != null){
            final EmbeddedContextsShutdowner shutdowner = ctx.getBean(EmbeddedContextsShutdowner.class);
            shutdowner.closeEmbeddedContexts();
        }
    }

    /**
     * Timeout and failures are swallowed because shutdown must go on regardless of the watchdog.
     */
    private static void waitForTaskToFinish(CompletableFuture<?> exitMonitoringTask) {
        try {
            exitMonitoringTask.get(5000L, TimeUnit.SECONDS);
        } catch (Exception ignored) {
        }
    }

    /**
     * Polls every 5 seconds and logs progress; with max 60 it logs at 0, 5, ..., 55 and calls
     * System.exit(0) when i reaches 60. With max 62 the exit happens at i 65, and with max 0 or
     * less it exits on the first check. An interrupted sleep does not advance i, so that wait is
     * retried.
     */
    private static CompletableFuture<Void> startThreadToMonitorSpringContextShutdown(AtomicBoolean contextStopped, int max) {
        return CompletableFuture.runAsync(() -> {
            try {
                int i = 0;
                int step = 5;

                while(!contextStopped.get()){
                    if(i >= max){
                        System.exit(0);
                    }

                    try {
                        if((i % step) == 0){
                            ConsoleLog.log(i + "/" + max + "s Waiting for Spring context to close...");
                        }

                        Thread.sleep(step * 1000L);

                        i += step;
                    } catch (InterruptedException ignored) {
                    }
                }
            } catch (Exception ignored){
            } finally {
                ConsoleLog.log("Stopped application context.");
            }
        });
    }

    /**
     * Each driver is deregistered separately, so one SQLException does not stop the rest.
     */
    private void deregisterJdbcDrivers() {
        DriverManager.getDrivers()
                .asIterator()
                .forEachRemaining(driver -> {
                    try {
                        DriverManager.deregisterDriver(driver);
                    } catch (SQLException e) {
                        logger.warn("Failed to deregister JDBC driver during shutdown.", e);
                    }
                });
    }

    private void deregisterC3P0(){
        C3P0Registry.getNumPooledDataSources();
        Iterator<?> ds = C3P0Registry.getPooledDataSources().iterator();
        while (ds.hasNext()){
            // The try covers both the cast and close, so one bad data source is logged and the
            // remaining ones are still closed.
            try{
                PooledDataSource dataSource = (PooledDataSource) ds.next();
                dataSource.close();
            } catch (Exception e){
                ConsoleLog.log("Failed to close data source.", e);
            }
        }
    }

    /**
     * Catches Exception only; an Error still propagates and ends contextDestroyed.
     */
    public void runCleanupTask(Runnable runnable, String desc) {
        try {
            ConsoleLog.log("Running cleanup task: " + desc);
            runnable.run();
        } catch (Exception e) {
            ConsoleLog.log("Cleanup (" + desc + "): " + e.getMessage(), e);
        }
    }

    /**
     * Falls back to 60 seconds when the context is null, the property is absent or reading it
     * fails.
     */
    private int stopTimeoutInSeconds(ApplicationContext context) {
        int defaultTimeoutInSeconds = 60;

        Integer result = null;

        try {
            if(context != null){
                result = context
                        .getEnvironment()
                        .getProperty("lordeTia.system.stopTimeoutInSeconds", Integer.class, defaultTimeoutInSeconds);
            }
        } catch (Exception e){
            ConsoleLog.log("Failed to retrieve stop timeout. " + e.getMessage());
        }

        return result != null ? result : defaultTimeoutInSeconds;
    }
}
