/*
 * Finds the installation-id file under the folder named by the lordeTia.dataDir system property,
 * so that property must be set before init runs. When the file is missing, init creates the folder
 * and writes a random UUID into it. It then logs the id with surrounding whitespace trimmed, and
 * any I/O failure ends init with an UncheckedIOException.
 */
package com.lordeTia.system.installation;

import com.lordeTia.util.FileSystemUtils;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ResourceUtils;

/**
 * The id of this installation, kept in the data directory so that it survives restarts.
 */
public class InstallationId {

    public static final String FILE_NAME = "installation-id";

    private static final Logger logger = LoggerFactory.getLogger(InstallationId.class);

    private InstallationId() {}

    public static void init() {
        try {
            File file = new File(ResourceUtils.getFile(System.getProperty("lordeTia.dataDir")), FILE_NAME);
            if (!file.isFile()) {
                FileSystemUtils.createDirIfDoesNotExist(file.getParentFile());
                Files.writeString(file.toPath(), UUID.randomUUID().toString());
            }
            logger.info("Installation id: {}", Files.readString(file.toPath()).trim());
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read or write the installation id", e);
        }
    }
}
