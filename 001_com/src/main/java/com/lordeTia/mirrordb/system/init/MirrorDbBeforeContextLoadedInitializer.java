package com.lordeTia.mirrordb.system.init;

import com.lordeTia.util.FileSystemUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UncheckedIOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ResourceUtils;

/**
 * Prepares the folder of the embedded mirror database under lordeTia.dataDir before the Spring
 * context starts, and publishes it as lordeTia.mirrorDb.dir for the data source's URL.
 */
public class MirrorDbBeforeContextLoadedInitializer {

    public static final String MIRROR_DB_DIR_PROPERTY = "lordeTia.mirrorDb.dir";

    private final Logger logger = LoggerFactory.getLogger(getClass());

    public void init() {
        try {
            File dataDir = ResourceUtils.getFile(System.getProperty("lordeTia.dataDir"));
            File mirrorDbDir = new File(dataDir, "mirrordb");
            FileSystemUtils.createDirIfDoesNotExist(mirrorDbDir);
            System.setProperty(MIRROR_DB_DIR_PROPERTY, mirrorDbDir.getAbsolutePath());
            logger.info("Mirror database folder: {}", mirrorDbDir.getAbsolutePath());
        } catch (FileNotFoundException e) {
            throw new UncheckedIOException(e);
        }
    }
}
