/*
 * Spring hands setApplicationContext the context that owns this bean, then passes each
 * ContextRefreshedEvent it receives to onApplicationEvent, which records every other refreshed
 * context once. closeEmbeddedContexts closes the recorded contexts in the order they refreshed and
 * then forgets them.
 */
package com.lordeTia.restart;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationListener;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.stereotype.Component;

/**
 * Remembers the contexts that run inside the root context (their refresh events reach it as
 * their parent) and closes those still active on shutdown.
 */
@Component
public class EmbeddedContextsShutdowner implements ApplicationListener<ContextRefreshedEvent>, ApplicationContextAware {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Copy-on-write, so the close loop iterates over a snapshot and a refresh recorded meanwhile
     * cannot break it.
     */
    private final List<ConfigurableApplicationContext> embeddedContexts = new CopyOnWriteArrayList<>();

    private ApplicationContext rootContext;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        this.rootContext = applicationContext;
    }

    @Override
    public void onApplicationEvent(ContextRefreshedEvent event) {
        // The root's own refresh is skipped, and the contains check keeps a context that refreshes
        // twice from being listed twice.
        if (event.getApplicationContext() != rootContext
                && event.getApplicationContext() instanceof ConfigurableApplicationContext context
                && !embeddedContexts.contains(context)) {
            embeddedContexts.add(context);
        }
    }

    public void closeEmbeddedContexts() {
        for (ConfigurableApplicationContext context : embeddedContexts) {
            if (context.isActive()) {
                logger.info("Closing embedded context {}", context.getDisplayName());
                context.close();
            }
        }
        // Cleared so that a second call closes nothing.
        embeddedContexts.clear();
    }
}
