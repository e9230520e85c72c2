/*
 * Creates a directory and any missing parents; an existing directory is no error, and an
 * IOException is rethrown unchecked, naming the path.
 */
package com.lordeTia.util;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

public class FileSystemUtils {

    private FileSystemUtils() {}

    public static void createDirIfDoesNotExist(File dir) {
        try {
            Files.createDirectories(dir.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot create directory " + dir, e);
        }
    }
}
